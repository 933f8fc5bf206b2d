/*
 * Builds a 16-bit mono PCM buffer holding one cycle of a sine wave and hands playback to a
 * PlaybackThread, which reads pcmBuffer, bufferSize, sampleRate and track directly. setFrequency
 * and setVolume only store values; generateBuffer copies them and rebuilds both buffers, so
 * changes take effect on the thread's next write. stop releases the track and sets it to null,
 * which also ends the thread's loop.
 */
package app.emf;

import android.media.AudioTrack;

public class SineWavePlayer {  
	   public double frequency = 100;
	   public double activeFrequency;  
	   
	   public double amplitude; 
	    
	   public double period = 1; // duration of one wave cycle in seconds  
	   public double pi;
	   public double angularStep;
	   public int sampleRate = 192000;  
	    
	   public int bufferSize;  
	   public double[] samples;  
	   public byte[] pcmBuffer;  
	    
	   public double volume = 0.25;  
	      
	   public AudioTrack track;  
	   public Thread playbackThread;  
	      
	   public void setFrequency(int freq) {  
	      this.frequency = freq;
	   }  
	   
	   public SineWavePlayer() {
		   pi = Math.PI;
	   }
	      
	   public void start() {  
	               generateBuffer();  
	           
	         playbackThread = new PlaybackThread(this);  
	         playbackThread.start();  
	   }  
	      
	   public void stop() {  
	         if(track != null) {  
	            track.stop();  
	            track.release();  
	            track = null;  
	         }  
	   }  
	    
	   public void setVolume(double value) {
	         volume = value;
	   }  
	      
	   public void generateBuffer() { 
		   activeFrequency = frequency;
		   amplitude = volume;
	    
	         this.period = (1 / activeFrequency);  
	         // At 100 Hz and 192000 Hz sampling the period is 0.01 s, giving 1920 samples; an odd
	         // count is raised by one, e.g. 27 becomes 28, so samples fill in pairs.
	         this.bufferSize = (int) Math.round(this.period * this.sampleRate);
	          
	         if(this.bufferSize % 2 != 0) this.bufferSize++; 
	         this.samples = new double[this.bufferSize];  
	         this.pcmBuffer = new byte[this.bufferSize*2];  
	      
	         // Step in radians per sample: 2π divided by samples per cycle, e.g. 2π/1920 at 100
	         // Hz.
	         angularStep = (2.0 * pi) / (this.sampleRate / (activeFrequency));  
	          
	         // Each even index gets the sine value and the following index repeats it.
	         for(int i = 0; i < this.bufferSize; i+=2) {  
	            samples[i] = amplitude * Math.sin(angularStep * i);  
	            samples[i+1] = samples[i]; 
	         }  
	          
	         int idx = 0;  
	          
	         for (double sample : samples) {  
	               // scale to maximum amplitude  
	               short val = (short) (sample * Short.MAX_VALUE);                                        
	               // in 16 bit wav PCM, first byte is the low order byte  
	               pcmBuffer[idx++] = (byte) (val & 0x00ff);                                                    
	               pcmBuffer[idx++] = (byte) ((val & 0xff00) >>> 8);  
	         }	          
	   }  
	}
