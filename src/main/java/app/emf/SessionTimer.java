/*
 * Countdown that ignores its ticks and, once the full time has passed, closes the session
 * recorder's current file through saveAndClose.
 */
package app.emf;

import android.os.CountDownTimer;

public class SessionTimer extends CountDownTimer {
	public final SessionRecorder recorder;

	public SessionTimer(SessionRecorder recorder, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.recorder = recorder;
	}

	 @Override
	 public void onTick(long millisUntilFinished) {  
		 
	 }  
	 @Override
	 public void onFinish() { 
   	   recorder.saveAndClose();
	 }  
}
