/*
 * Writes readings, a value plus three axis components, to tab-separated text part files in a
 * per-day folder on external storage, while driving a record button and two side buttons. Two
 * flags split the state: recording follows the UI toggle, and writing is true only while a file is
 * open and gates every row. toggleRecording arms the buttons and startRecording opens the first
 * part; appendSample rolls over to a new part every 2500 rows. saveAndClose, called from the
 * toggle or from a SessionTimer, closes and scans the file, and stopRecording then resets flags,
 * timer and buttons.
 */
package app.emf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Toast;

import com.quaroNix.onlineEMFFinder.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SessionRecorder {  
	
	public Context context;
	public AnimationDrawable recordAnim;  
    /**
     * Set only by toggleRecording when the session is switched on, and cleared only in
     * stopRecording.
     */
    public boolean recording = false;	
    /**
     * True while outputFile is open with its header written; appendSample and saveAndClose do
     * nothing while it is false.
     */
    public boolean writing = false;
    public boolean magBMode;	
    public int unitMode;

	/**
	 * Number of the next row within the current part, 1 to 2500.
	 */
	public int sampleCount = 1;
    public int partNumber = 1;
	
	public Calendar calendar;	
	public String dateString, timeString;
	public Button recordButton;
	public Button firstButton;
	public Button secondButton;
	
	public FileWriter writer;
	public File outputFile;

	public SharedPreferences prefs;	  
	public boolean timerEnabled;
	public int timeoutMinutes;
	public CountDownTimer timer;
	
    public SessionRecorder(Context ctx, Button recordBtn, Button firstBtn, Button secondBtn) {  
      	context = ctx;
      	recordButton = recordBtn;
      	secondButton = secondBtn;
      	firstButton = firstBtn;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);          
        // Read here and again in reloadPreferences; timeoutMinutes keeps its previous value while
        // the timer is switched off.
        timerEnabled = prefs.getBoolean("timer", false);
        if(timerEnabled)
            timeoutMinutes = prefs.getInt("timeout", 1);
    } 

	/**
	 * bMode false writes the ampere-per-meter header whatever the mode. Returns false when
	 * external storage is not mounted.
	 */
	public boolean startRecording(int mode, boolean bMode) {
       	Calendar now = Calendar.getInstance();
       	System.out.println("Current time => " + now.getTime());		
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
		// Set once per session, so all parts share one dated folder.
		dateString = formatter.format(now.getTime());
		
      	unitMode = mode;
      	magBMode = bMode;
      	sampleCount = 1;
      	partNumber = 1;
        // On the unmounted path no file is opened and the buttons are reset through stopRecording.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {   	
        	
         	createFile();   
			if(timerEnabled) {
	        	// Minutes become milliseconds, e.g. 2 minutes gives 120000 ms; the timer that
	        	// start returns is kept so stopRecording can cancel it before it calls
	        	// saveAndClose.
	        	timer = new SessionTimer(this, timeoutMinutes * 60000, 1000L).start();   
	            
	        	// Hours are timeoutMinutes/60 and minutes the remainder, e.g. 125 shows 2 hours
	        	// and 5 minutes.
	        	Toast.makeText(context,
	        		context.getString(R.string.duration) +" "+ Integer.toString(timeoutMinutes/60) +" "+ 
	        		context.getString(R.string.hour) +" "+ context.getString(R.string.and) +" "+ 
	        		String.valueOf(timeoutMinutes % 60) +" "+ context.getString(R.string.minutes) , Toast.LENGTH_LONG).show();
		        
			}			
        	return true;
        } else {
        	Toast.makeText(context,"SD card not available", Toast.LENGTH_LONG).show();   
           	stopRecording();
           	return false;
        }
	} 	

    public void stopRecording() {
       	// Clears both flags and cancels any pending timer so its onFinish does not fire later.
       	recording = false;
       	writing = false;
       	if(timer != null)
       		timer.cancel();
       	enableSideButtons();
      	// Removes the animated background set by toggleRecording; the animation object itself is
      	// stopped only in toggleRecording.
      	recordButton.setBackgroundResource(R.drawable.blank_btn);
    } 	
    
    /**
     * Undoes the dimming from toggleRecording: normal background, white text, clickable again.
     */
    public void enableSideButtons() {
       	firstButton.setBackgroundResource(R.drawable.blank_btn);
  		firstButton.setTextColor(Color.parseColor("#ffffff"));
  		firstButton.setClickable(true);
  		secondButton.setBackgroundResource(R.drawable.blank_btn);
  		secondButton.setTextColor(Color.parseColor("#ffffff"));
  		secondButton.setClickable(true);
 	} 
    
    public void createFile() {
		calendar = Calendar.getInstance(Locale.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
      	// Name from local time without zero padding, e.g. 23:40:09 in part 1 gives "h23m40s9 Part
      	// 1.txt".
      	String fileName = "h" + (String.valueOf(hour)) + "m" + (String.valueOf(minutes)) + "s" + (String.valueOf(seconds)) + " Part "+ String.valueOf(partNumber)+ ".txt";
		
		try {
		    File root = new File(Environment.getExternalStorageDirectory() + "/EMF Radiation Detector/" + dateString);
		    root.mkdirs();
		    outputFile = new File(root, fileName);	
		    outputFile.createNewFile();
			writer = new FileWriter(outputFile);	
			// magBMode false takes precedence over unitMode; otherwise modes 0, 1 and 2 each get a
			// unit line and any other value gets none.
			if(magBMode == false) writer.append("Unit is Amprere per meter (e-11)\n\n");
			else if(unitMode == 0) writer.append("Unit is microTesla\n\n");	
			else if(unitMode == 1) writer.append("Unit is Gauss\n\n");	
			else if(unitMode == 2) writer.append("Unit is milliGauss\n\n");
			writer.append("#\tValue \tX \tY \tZ \tTime\n\n");
        	Toast.makeText(context,"Recording...", Toast.LENGTH_LONG).show();   	
        	// Set only after the header lines are written; a failed create leaves it false and
        	// stops the session.
        	writing = true;
		} catch (IOException e) {
			e.printStackTrace();
        	Toast.makeText(context,"Error creating file", Toast.LENGTH_SHORT).show();   
        	stopRecording();
		}
    }	
	
	/**
	 * Returns the new on state. Switching on changes only the buttons and the recording flag; no
	 * file is opened here and writing keeps its value.
	 */
	public boolean toggleRecording() {
		if(recording == false) {
        	recordButton.setBackgroundResource(R.drawable.rec_anim);
    		// The animation is read back from the background just set, so rec_anim must be an
    		// animation drawable for this cast to hold.
    		recordAnim = (AnimationDrawable) recordButton.getBackground();  
    		recordAnim.start();  
    		// Side buttons are greyed and made unclickable for the whole session.
    		firstButton.setBackgroundResource(R.drawable.blank_dark_btn);
    		firstButton.setTextColor(Color.parseColor("#555555"));
    		firstButton.setClickable(false);
    		secondButton.setBackgroundResource(R.drawable.blank_dark_btn);
    		secondButton.setTextColor(Color.parseColor("#555555"));
    		secondButton.setClickable(false);
    		recording = true;
    		return true;
		} else {
			recordButton.setBackgroundResource(R.drawable.blank_btn);
    		// recordAnim is always set here, because this branch runs only when recording is true,
    		// which only the on branch sets.
    		if(recordAnim.isRunning()) 
    		recordAnim.stop();	
    		// Closes the file only if one is open; on that path stopRecording resets the flags and
    		// buttons.
    		saveAndClose();
    		return false;
		}
	}
    
	public void saveAndClose() {
        // Without an open file nothing happens, including no change to the flags.
        if (writing) {
    		try {
				writer.flush();
				writer.close();
	            outputFile.setExecutable(true); 
	            outputFile.setReadable(true); 
	            outputFile.setWritable(true); 
            	// The scan makes the closed file visible to the media store; its callback is
            	// empty.
            	MediaScannerConnection.scanFile(context, new String[] { outputFile.toString() }, null,  
                        new MediaScannerConnection.OnScanCompletedListener() {  
                            @Override
                            public void onScanCompleted(String path, Uri uri) {  
                               
                            }  
            	});  		
            	Toast.makeText(context,"Saved to /EMF Radiation Detector/" + dateString, Toast.LENGTH_SHORT).show();   
            	stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
	        	Toast.makeText(context,"Error saving file", Toast.LENGTH_SHORT).show();   
	        	stopRecording();
			}				
	  		enableSideButtons();
        }              	
	}   
	
	/**
	 * Re-reads the timer settings for the next startRecording; a timer already running keeps its
	 * original length.
	 */
	public void reloadPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);          
        timerEnabled = prefs.getBoolean("timer", false);
        if(timerEnabled)
            timeoutMinutes = prefs.getInt("timeout", 1);
	}
    
    public void appendSample(double magVal,float X_axis,float Y_axis,float Z_axis) {   
    	if(writing== true) {
	    	try {
		    	calendar = Calendar.getInstance(Locale.getDefault());
		    	timeString = (String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+":"+String.valueOf(calendar.get(Calendar.MINUTE))+":"+
		    			String.valueOf(calendar.get(Calendar.SECOND) + ":" + String.valueOf(calendar.get(Calendar.MILLISECOND))));				
	  			// Tab-separated row: sample number, value narrowed to float, X, Y, Z, then the
	  			// unpadded H:M:S:ms time, e.g. 14:3:7:45.
	  			writer.append(String.valueOf(sampleCount) + "	" + String.valueOf((float)magVal) + "	" + 
	  					String.valueOf(X_axis) + "	" + String.valueOf(Y_axis) + "	" + String.valueOf(Z_axis) + "	"
	  					+ timeString + "\n");
	    	} catch (IOException e) {
				e.printStackTrace();
	        	Toast.makeText(context,"Error appending data", Toast.LENGTH_SHORT).show();  
	        } 	
	    	// Counted even after a failed write, so the numbering still advances.
	    	sampleCount++;
	    	
	    	// Start a new part file after 2500 samples
	    	if(sampleCount > (250 * 10)) {
	    		// Reached right after row 2500, so each full part holds rows 1 to 2500.
	    		sampleCount = 1;
               	// Cleared before closing so no row reaches the closed writer until createFile
               	// reopens and sets it again.
               	writing = false;
               	partNumber ++;
	    		
               	try {
    				writer.flush();
    				writer.close();
    	            outputFile.setExecutable(true); 
    	            outputFile.setReadable(true); 
    	            outputFile.setWritable(true); 
                	MediaScannerConnection.scanFile(context, new String[] { outputFile.toString() }, null,  
                            new SessionScanListener(SessionRecorder.this));    
                	Toast.makeText(context,"Saved to /EMF Radiation Detector/" + dateString,
                			Toast.LENGTH_SHORT).show();   
                	// The next part keeps dateString and the increased partNumber but takes a
                	// fresh time-based name.
                	createFile();
    			} catch (IOException e) {
    				e.printStackTrace();
    	        	Toast.makeText(context,"Error saving file", Toast.LENGTH_SHORT).show();   
    	        	// A failed close ends the session instead of opening a new part.
    	        	stopRecording();
    			}		
	    	}
    	}    		
    }  
}
