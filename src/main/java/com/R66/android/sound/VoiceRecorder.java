package com.R66.android.sound;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Records raw 16-bit PCM from the microphone on an AsyncTask and hands the whole recording to
 * native when it ends, whether through stopRecorder, timer expiry or the size limit. Only one
 * recording runs at a time.
 */
public class VoiceRecorder
{
    /**
     * Read by the background task, so these are set before execute and must not change while
     * recording.
     */
    private int m_SampleRate = -1;
    private int m_ChannelsCount = -1;
    private RecordingTask m_RecordingTask = null;
    private CountDownTimer m_RecordingTimer = null;
    
    // Public methods -------------------------------------------------------------------------------------------------

    // 
    // Init and release methods
    // ------------------------
    
    public void release()
    {
        R66Log.info(this, "[release] Release voice recorder");
        
        // Cancels the task the same way stopRecorder does, so a running recording still reaches
        // native through onCancelled.
        if(m_RecordingTask != null && m_RecordingTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            m_RecordingTask.cancel(true);
            m_RecordingTask = null;
        }
        
        if(m_RecordingTimer != null) m_RecordingTimer.cancel();
        m_RecordingTimer = null;
    }
    
    // 
    // Command handling methods
    // ------------------------
    public void startRecorder(int sampleRate, int channelsCount, int maxDurationSec)
    {
        // If channels count is not allowed, directly notify error
        if(channelsCount != 1 && channelsCount != 2)
        {
            R66Log.debug(this, "[startRecorder] Invalid channel: " + channelsCount);
            Native.voiceRecorderNotifyError();
            return;
        }
        
        // If a recording is already running, directly notify error
        if(m_RecordingTask != null && m_RecordingTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            // A pending task also counts as running. A task can only execute once, so a finished
            // one is replaced rather than restarted.
            R66Log.debug(this, "[startRecorder] Recorder already running");
            Native.voiceRecorderNotifyError();
        }
        else
        {
            // Re-initialize the recording task
            m_RecordingTask = new RecordingTask();

            // Init the timer
            if(m_RecordingTimer != null) m_RecordingTimer.cancel();
            m_RecordingTimer = new CountDownTimer(maxDurationSec * 1000, 0L)
            {
                // The interval is 0 and onTick is empty, so only expiry matters. Expiry goes
                // through stopRecorder, so it ends like a user stop and delivers the bytes.
                public void onTick(long millisUntilFinished) 
                {
                    
                }

                public void onFinish() 
                {
                    // Timer expired, notify finished
                    R66Log.debug(this, "[CountDownTimer] Timer expired, notify finished");
                    
                    // Stop the recorder
                    stopRecorder();
                }
             };
            
            // Save parameters
            m_SampleRate = sampleRate;
            // Both fields and the timer must be set before execute, because onPreExecute starts
            // the timer and doInBackground reads the fields.
            m_ChannelsCount = channelsCount;

            // Start actual recording
            m_RecordingTask.execute();
        } 
    }
    
    /**
     * Cancelling does not discard data. The loop sees isCancelled, the task returns what it has,
     * and onCancelled forwards it to onPostExecute. With nothing running, this only cancels the
     * timer, if there is one.
     */
    public void stopRecorder()
    {
        // If a recording is running
        if(m_RecordingTask != null && 
           m_RecordingTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            // Ask for recording stop
            m_RecordingTask.cancel(true);
        }
        
        // In case the timer is also running, stop it
        if(m_RecordingTimer != null)
        {
            m_RecordingTimer.cancel();
        }
    }
    
    // Private object -------------------------------------------------------------------------------------------------
    
    @SuppressLint("StaticFieldLeak") // Ignore memory leack warning (due to nested class)
    private class RecordingTask extends AsyncTask<Void, Void, ByteArrayOutputStream>
    {
        /**
         * Runs on the UI thread before doInBackground, so the timer counts from the start
         * notification.
         */
        protected void onPreExecute()
        {
            // Notify native from async task start
            Native.voiceRecorderNotifyStart();

            // Start the timer so that recording automatically stops when timer expires
            m_RecordingTimer.start();
        }
        
        @Override
        protected ByteArrayOutputStream doInBackground(Void... params) 
        {
            ByteArrayOutputStream bytes = null;
            AudioRecord audioRecord = null;
            long nbrSamples = 0;
            
            try
            {
                // Determine buffer size
                int bufferSize = AudioRecord.getMinBufferSize(m_SampleRate,
                                                              m_ChannelsCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, 
                                                              AudioFormat.ENCODING_PCM_16BIT);
                
                // If size cannot be determined, default to 1s buffer
                if(bufferSize == AudioRecord.ERROR || 
                   bufferSize == AudioRecord.ERROR_BAD_VALUE)
                {
                    // The fallback covers one second of mono 16-bit audio at 2 bytes per sample,
                    // e.g. 16000 Hz gives 32000 bytes. For stereo it covers half a second.
                    bufferSize = m_SampleRate * 2;
                }
                
                // Allocate buffer
                byte buffer[] = new byte[bufferSize];
                
                // Create the audio record object used to record sound
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
                                              m_SampleRate,
                                              m_ChannelsCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, 
                                              AudioFormat.ENCODING_PCM_16BIT, 
                                              bufferSize);
                
                // Init recording
                if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                {
                    // An AudioRecord that failed to initialize, e.g. from an unsupported sample
                    // rate, ends here with bytes null, which onPostExecute reports as an error.
                    R66Log.error(this, "[RecordingTask] Audio recorder not initialized !");
                }
                else
                {
                    // Allocate object for streamed acquisition
                    bytes = new ByteArrayOutputStream();
    
                    // Start recording
                    audioRecord.startRecording();
                    
                    // read returns a count of bytes, not samples, so nbrSamples counts bytes and
                    // is capped at 4294967295, the largest unsigned 32-bit value. A negative error
                    // code from read makes write throw, which ends recording and keeps the bytes
                    // captured so far.
                    boolean continueRecording = true;
                    
                    // Record forever until recording is stopped by the user
                    while(continueRecording && !isCancelled())
                    {
                        // Record from audio buffers
                        int samplesRead = audioRecord.read(buffer, 0, buffer.length);
                        
                        // If maximum samples remaining can be read in one time
                        if(nbrSamples + samplesRead <= 4294967295L)
                        {
                            // Write what was recorded in the buffer
                            bytes.write(buffer, 0, samplesRead);
                            
                            // Sample count verification control
                            nbrSamples += samplesRead;
                        }
                        else
                        {
                            // Write only up to the maximum sample count
                            for(int i = 0; i < samplesRead && nbrSamples <= 4294967295L; i++, nbrSamples++)
                            {
                                bytes.write(buffer[i]);
                            }
                            
                            // Force recording to stop
                            continueRecording = false;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Keep what was recorded so far
            }
            finally
            {
                // Release everything used for recording
                if(audioRecord != null)
                {
                    // stop throws IllegalStateException on a record that was never initialized.
                    // The exception is ignored so release still runs.
                    try                                   
                    {
                        // Stop is recording was started
                        if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                        {
                            // Stop recorder immediately
                            audioRecord.stop();
                        }
                    }
                    catch(IllegalStateException e)
                    {
                    } 
                    
                    // Release the audio record object
                    audioRecord.release();
                }
            }
            
            // Null when the recorder was never set up. Otherwise a stream, possibly empty.
            return bytes;
        }
        
        @Override
        protected void onCancelled(ByteArrayOutputStream bytes) 
        {
            // Cancelling is how recordings normally end, so it reports the same way as a normal
            // finish.
            onPostExecute(bytes);
        }
        
        @Override
        protected void onPostExecute(ByteArrayOutputStream bytes) 
        {
            // Validate result
            if(bytes != null)
            {
                // An empty recording still counts as finished.
                R66Log.debug(this, "[onPostExecute] Notify finish(" + bytes.size() + " bytes)");
                
                // Notify native with the recorded bytes
                Native.voiceRecorderNotifyFinished(bytes.toByteArray());
             
                // Release memory
                try                                                
                {
                    bytes.close();
                }
                catch (IOException e)
                {
                }
            } 
            else
            {
                R66Log.debug(this, "[onPostExecute] Invalid result");
                Native.voiceRecorderNotifyError();
            }
        }
    }
}
