package com.cyvelio.android.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
* VoiceRecorder will record data with the predefined settings. 
*/
public class VoiceRecorder {
	private int m_SampleRate = -1;
	private int m_ChannelsCount = -1;
	private RecordingTask m_RecordingTask = null;
	private CountDownTimer m_RecordingTimer = null;
	
	public VoiceRecorder() {		
	}
	
	public void release() {
		GEMLog.info(this, "[release] Release voice recorder");
		if(m_RecordingTask != null && m_RecordingTask.getStatus() == AsyncTask.Status.RUNNING) {
			m_RecordingTask.cancel(true);
			m_RecordingTask = null;
		}
		
		if(m_RecordingTimer != null) {
			m_RecordingTimer.cancel();
		}
		m_RecordingTimer = null;
	}
	
	/**
	 * Start the recorder with the given settings; recording stops after maxRecordingTime seconds.
	 */
	public void startRecorder(int sampleRate, int channelsCount, final int maxRecordingTime) {	
		String errMessage = null;
		// Bad input and a second start are both reported through the native error notification
		// rather than by throwing.
		if(channelsCount != 1 && channelsCount != 2) {
			errMessage = "Invalid channel: " + channelsCount;
		}
		else if(m_RecordingTask != null && 
				m_RecordingTask.getStatus() != AsyncTask.Status.FINISHED) {
			errMessage = "Recorder already running";
		}
		
		if(errMessage != null) {
			GEMLog.debug(this, "[startRecorder] " + errMessage);
			Native.voiceRecorderNotifyError();	
			return;
		}
		
		// Setup the recording task and configuration
		m_RecordingTask = new RecordingTask();
		
		if(m_RecordingTimer != null) {
			m_RecordingTimer.cancel();
		}
		// The duration is given in seconds and CountDownTimer counts in milliseconds, so 10
		// seconds becomes 10000 ms; onFinish stops the recording through stopRecorder.
		m_RecordingTimer = new CountDownTimer(maxRecordingTime * 1000, 1000) {

	        public void onTick(long millisUntilFinished) {
	        }

	        public void onFinish() {
	        	GEMLog.debug(this, "[CountDownTimer] Timer expired, notify finished");
	        	// stop recording and create the buffer
	        	stopRecorder();
	        }
	     };
		
		// Set the local settings
		m_SampleRate = sampleRate;
		// These must be set before execute(), because doInBackground reads them on the worker
		// thread.
		m_ChannelsCount = channelsCount;
		
		// Start it
		m_RecordingTask.execute();
	}
	
	/**
	 * Stop the recording.
	 */
	public void stopRecorder() {
		// cancel(true) only sets the cancelled flag and interrupts the worker; the read loop sees
		// isCancelled() and leaves, and the result then arrives through onCancelled.
		if(m_RecordingTask != null && m_RecordingTask.getStatus() == AsyncTask.Status.RUNNING) {
			m_RecordingTask.cancel(true);
		}	
		
		if(m_RecordingTimer != null) {
			m_RecordingTimer.cancel();
		}
	}
	
	/**
	 * Records PCM audio on a background thread.
	 */
	private class RecordingTask extends AsyncTask<Void, Void, ByteArrayOutputStream>
	{
		/**
		 * Called first in the chain - notify the start and start the timer.
		 */
		@Override
		protected void onPreExecute()
		{
			// Broadcast that we are started
			Native.voiceRecorderNotifyStart();
			
			// Start the timer
			m_RecordingTimer.start();
		}
		
		/** 
		* Do the actual recording on the background thread
        */
		@Override
		protected ByteArrayOutputStream doInBackground(Void... params) {
		    AudioRecord recorder = null;
		    ByteArrayOutputStream pcmData = null;
		    boolean recording = true;
		    
		    try {
				int bufferSizeMin = AudioRecord.getMinBufferSize(m_SampleRate, 
										m_ChannelsCount == 1 ? AudioFormat.CHANNEL_IN_MONO : 
										AudioFormat.CHANNEL_IN_STEREO, 
										AudioFormat.ENCODING_PCM_16BIT);

				// If we are unable to obtain the buffer size fall back to sampleRate * 2 bytes
				if(bufferSizeMin == AudioRecord.ERROR || bufferSizeMin == AudioRecord.ERROR_BAD_VALUE)
					bufferSizeMin = 2 * m_SampleRate;
				
				byte recordingBuffer[] = new byte[bufferSizeMin];
				
		        // Create the audio recorder
		        recorder = new AudioRecord(AudioSource.MIC, m_SampleRate,
		        							m_ChannelsCount == 1 ? AudioFormat.CHANNEL_IN_MONO : 
		        							AudioFormat.CHANNEL_IN_STEREO,                                              
		        							AudioFormat.ENCODING_PCM_16BIT, 
											bufferSizeMin);
		        
		        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
		        	pcmData = new ByteArrayOutputStream();
		        	
			        recorder.startRecording();
			
			        long bytesRecorded = 0;
			        int currentByte = 0;
			        
			        // Load the data in our buffer if we are listening
			        while (recording && !isCancelled()) {	             	        		        	
			            // The buffer is reused on every pass, so only the first numberOfBytes
			            // bytes of each read are new data.
			            int numberOfBytes = recorder.read(recordingBuffer, 0, bufferSizeMin);

			            // Cap the recorded data at 4294967295 bytes, then stop recording
			            if ((bytesRecorded + numberOfBytes) > 4294967295L) {
			                for (int x = 0; x < numberOfBytes && bytesRecorded <= 4294967295L; x++, bytesRecorded++) {
			                    pcmData.write(recordingBuffer[currentByte]);
			                    currentByte++;
			                }
		                    recording = false;
			            }
			            else {
		                    pcmData.write(recordingBuffer, 0, numberOfBytes);
		        		    bytesRecorded += numberOfBytes; 
			            }
			        }
		        }
		        else {
		        	// Returning null makes onPostExecute report an error instead of a finished
		        	// recording.
		        	GEMLog.error(this, "[RecordingTask] Audio recorder not initialized !");
		        	return null; // failed to init, exit
		        }
		    } 
		    catch (Exception e) {
		    	// Return whatever was recorded so far
		    	return pcmData;
		    } 
		    finally {
		    	if(recorder != null) {
	        		try {
	        			// stop() is attempted only while recording, and its IllegalStateException
	        			// is ignored so release() below still runs.
	        			if(recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
	        				recorder.stop();
	        			}
					} catch (IllegalStateException e) {
					}
	        		recorder.release();
        		}
            } 
		    
		    // Propagate the result
		    return pcmData;
		}

		/** 
		* called in ui thread on cancel
		*/
		@Override
		protected void onCancelled(ByteArrayOutputStream result) {
			// AsyncTask calls onCancelled instead of onPostExecute after cancel(), so forwarding
			// here makes a stop or timeout still deliver the data recorded so far.
			onPostExecute(result);
		}

		/** 
		* called in ui thread when result is ready
		*/
		@Override
		protected void onPostExecute(ByteArrayOutputStream result) {
			// Notify finished
			if(result != null) {		
				GEMLog.debug(this, "[onPostExecute] Notify finish(" + result.size() + " bytes)");
				Native.voiceRecorderNotifyFinished(result.toByteArray());				
				try {
					result.close();
				} catch (IOException e) {
				}
			}
			else {
				GEMLog.debug(this, "[onPostExecute] Invalid result");
				Native.voiceRecorderNotifyError();
			}	
		}
	}  
}
