/*
 * Background thread that streams the player's PCM buffer into a new AudioTrack until the player's
 * stop() sets the track to null. Each pass writes the current buffer, starts playback only after
 * the first write so the track is primed, then asks the player to rebuild the buffer so frequency
 * or volume changes reach the next write.
 */
package app.emf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class PlaybackThread extends Thread {
   public final SineWavePlayer player;  // reference to the outer class generator

   public PlaybackThread(SineWavePlayer generator) {
      this.player = generator;
   }

   @Override
   public void run() {
      int i = 0;
      try
      {
         player.track = new AudioTrack(AudioManager.STREAM_MUSIC,
                                   player.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                                   AudioFormat.ENCODING_PCM_16BIT,
                                   player.bufferSize, AudioTrack.MODE_STREAM);
         player.track.flush();

         while ((player.track != null)) {
             
            player.track.write(player.pcmBuffer, 0, player.pcmBuffer.length);

             if(i == 0)
                player.track.play();

            player.generateBuffer();
            i++;
         }
      }
      catch(Exception ex)
      {
         // Errors are only logged, and the thread then ends.
         Log.e("YOUR_APP_LOG_TAG", "I got an error", ex);
      }
      catch(OutOfMemoryError e2)
      {
         Log.e("YOUR_APP_LOG_TAG", "I got an error2", e2);
      }
   }
}
