/*
 * Logs readings, a value plus three axis components, to tab-separated text files in a per-day
 * folder on external storage. startRecording resets the counters and opens part 1 through
 * createFile; appendSample writes one row per call and rolls over to a new part every 2500 rows;
 * saveAndClose flushes, closes and media-scans the current file, then stopRecording resets the
 * flags, timer and indicator. The recording flag gates every write and is set only once a file and
 * its header are written. An optional countdown, configured from preferences at construction, ends
 * the session through saveAndClose.
 */
package app.emf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaroNix.onlineEMFFinder.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Recorder {  
	
	public AnimationDrawable recordAnim;  
	public Context context;
	public Calendar calendar;	
	public String dateString, timeString;
	public FileWriter writer;	
	public File outputFile;
	public ImageView recIndicator;
	public SharedPreferences prefs;	  
	public boolean timerEnabled;
	public int timeoutMinutes;
	public CountDownTimer timer;

	public int unitMode;
	public boolean active = false;
	public boolean recording = false;	// Whether a file is open for writing
	/**
	 * Number written in the next row; starts at 1 and runs to 2500 within one part.
	 */
	public int sampleCount = 1;
	/**
	 * Part suffix in the file name; grows by one at each rollover and resets to 1 per session.
	 */
	public int partNumber = 1;
	
    public Recorder(Context ctx, ImageView imageBtn) {  
      	context = ctx;
      	recIndicator = imageBtn;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);          
        // Timer settings are read only here, so later preference changes do not reach this
        // instance.
        timerEnabled = prefs.getBoolean("timer_cl", false);
        if(timerEnabled)
            timeoutMinutes = prefs.getInt("timeout_cl", 1);
    } 

	public boolean startRecording(int mode) {
       	Calendar now = Calendar.getInstance();
       	System.out.println("Current time => " + now.getTime());		
		// dateString is set only here, so every part of a session goes to the same dd-MMM-yyyy
		// folder, even after midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
		dateString = formatter.format(now.getTime());
		
      	unitMode = mode;
      	sampleCount = 1;
      	partNumber = 1;
        // Only mounted external storage lets a file be created; otherwise the session is torn down
        // and false returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {   	
         	createFile();   
			if(timerEnabled) {
		        	startTimer();
		        	// Minutes are split into hours and remainder, e.g. 90 shows 1 hour and 30
		        	// minutes.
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
    
	public void saveAndClose() {
        if (recording == true) {
    		try {
				writer.flush();
				writer.close();
	            outputFile.setExecutable(true); 
	            outputFile.setReadable(true); 
	            outputFile.setWritable(true); 
            	// Scanning makes the closed file visible to the media store; the callback does
            	// nothing with the result.
            	MediaScannerConnection.scanFile(context, new String[] { outputFile.toString() }, null,  
                        new MediaScannerConnection.OnScanCompletedListener() {  
                            @Override
                            public void onScanCompleted(String path, Uri uri) {  
                               
                            }  
            	});  		
            	Toast.makeText(context,"Saved to /EMF Radiation Detector/" + dateString, Toast.LENGTH_SHORT).show();   
            	// Resets the flags, cancels the timer and switches the indicator off, on success
            	// and on failure alike.
            	stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
	        	Toast.makeText(context,"Error saving file", Toast.LENGTH_SHORT).show();   
	        	stopRecording();
			}		
        }              	
	}     		    			
    
	public final void startTimer() {  
        // Minutes become milliseconds with one-second ticks, e.g. 5 minutes gives 300000 ms; only
        // onFinish acts, closing the session through saveAndClose.
        timer = new CountDownTimer(timeoutMinutes * 60000, 1000L) {  
           @Override
           public void onTick(long millisUntilFinished) {     
           }  
           @Override
           public void onFinish() { 
        	   saveAndClose();
           }  
        }.start();   		
	} 		
    
    public void stopRecording() {
       	active = false;
       	recording = false;
       	// The null check covers sessions started without the timer.
       	if(timer != null)
       		timer.cancel();
      	recIndicator.setBackgroundResource(R.drawable.dhanvine_rec_off_xml);
      	if(recordAnim.isRunning()) 
      		recordAnim.stop();    	
    } 	
    
    public void createFile() {
		calendar = Calendar.getInstance(Locale.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
      	// Name from local time without zero padding, e.g. 9:05:03 in part 2 gives "h9m5s3 Part
      	// 2.txt".
      	String fileName = "h" + (String.valueOf(hour)) + "m" + (String.valueOf(minutes)) + "s" + (String.valueOf(seconds)) + " Part "+ String.valueOf(partNumber)+ ".txt";
		
		try {
		    File root = new File(Environment.getExternalStorageDirectory() + "/EMF Radiation Detector/" + dateString);
		    // Creates the dated folder and any missing parents; an existing folder is fine.
		    root.mkdirs();
		    outputFile = new File(root, fileName);	
		    outputFile.createNewFile();
			writer = new FileWriter(outputFile);	
			// A unit line is written only for modes 0 and 1; any other mode gets just the column
			// header.
			if(unitMode == 0) writer.append("Unit is microTesla\n\n");	
			else if(unitMode == 1) writer.append("Unit is Gauss\n\n");	
			writer.append("#\tValue \tX \tY \tZ \tTime\n\n");
        	Toast.makeText(context,"Recording...", Toast.LENGTH_LONG).show();   	
        	// Set only after the header lines are written, so appendSample writes only into a file
        	// that already has them.
        	recording = true;
		} catch (IOException e) {
			e.printStackTrace();
        	Toast.makeText(context,"Error creating file", Toast.LENGTH_SHORT).show();   
        	stopRecording();
		}
    }	
    
    public void appendSample(double magVal,float X_axis,float Y_axis,float Z_axis) {   
    	if(recording== true) {
	    	try {
		    	calendar = Calendar.getInstance(Locale.getDefault());
		    	// Time as H:M:S:ms without padding, e.g. 14:3:7:45.
		    	timeString = (String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+":"+String.valueOf(calendar.get(Calendar.MINUTE))+":"+
		    			String.valueOf(calendar.get(Calendar.SECOND) + ":" + String.valueOf(calendar.get(Calendar.MILLISECOND))));				
	  			// Row layout: sample number, value narrowed to float, the three axes and the time,
	  			// tab-separated.
	  			writer.append(String.valueOf(sampleCount) + "	" + String.valueOf((float)magVal) + "	" + 
	  					String.valueOf(X_axis) + "	" + String.valueOf(Y_axis) + "	" + String.valueOf(Z_axis) + "	"
	  					+ timeString + "\n");
	    	} catch (IOException e) {
				// A failed write is reported but still counted, so the numbering moves on.
				e.printStackTrace();
	        	Toast.makeText(context,"Error appending data", Toast.LENGTH_SHORT).show();  
	        } 	
	    	sampleCount++;
	    	
	    	// Start a new part file after 2500 samples
	    	if(sampleCount > (250 * 10)) {
	    		// The check passes right after row 2500 is written, so each full part holds rows 1
	    		// to 2500.
	    		sampleCount = 1;
               	// Cleared before closing so no row reaches the closed writer; createFile sets it
               	// again once the next part is open, and a failure there stops the session.
               	recording = false;
               	partNumber ++;
	    		
               	try {
    				writer.flush();
    				writer.close();
    	            outputFile.setExecutable(true); 
    	            outputFile.setReadable(true); 
    	            outputFile.setWritable(true); 
                	MediaScannerConnection.scanFile(context, new String[] { outputFile.toString() }, null,  
                            new FileScanListener(Recorder.this));    
                	Toast.makeText(context,"Saved to /EMF Radiation Detector/" + dateString,
                			Toast.LENGTH_SHORT).show();   
                	// Opens the next part in the same dated folder under a fresh time-based name.
                	createFile();
    			} catch (IOException e) {
    				e.printStackTrace();
    	        	Toast.makeText(context,"Error saving file", Toast.LENGTH_SHORT).show();   
    	        	stopRecording();
    			}		
	    	}
    	}    		
    }
}
