/*
 * Media-scan completion callback; it ignores the session recorder passed in and does nothing on
 * completion.
 */
package app.emf;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class SessionScanListener  implements MediaScannerConnection.OnScanCompletedListener{
	
	public SessionScanListener(SessionRecorder recorder) {
	}

	@Override
	public void onScanCompleted(String path, Uri uri){
		
	}
	


}
