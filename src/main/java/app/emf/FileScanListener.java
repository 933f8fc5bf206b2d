/*
 * Media-scan completion callback; it ignores the recorder passed in and does nothing on
 * completion.
 */
package app.emf;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class FileScanListener  implements MediaScannerConnection.OnScanCompletedListener{
	
	public FileScanListener(Recorder recorder) {
	}

	@Override
	public void onScanCompleted(String path, Uri uri){
		
	}
	


}
