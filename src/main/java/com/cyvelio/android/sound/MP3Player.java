/*
 * Plays one audio source per decoder thread. play() starts a thread that runs run(), where
 * MediaExtractor reads samples from track 0, MediaCodec decodes them and a streaming AudioTrack
 * plays the PCM. stop() and cancel() set volatile flags that the decode loop polls. Progress,
 * error and end events are posted through a Handler to PlayerEvents, which forwards the outcome to
 * Native notifications. A delayed check in stop() reports the outcome itself if the thread has not
 * reported it within 1.5 s. PlayerStates and m_Thread together keep a second decoder thread from
 * starting while one is live.
 */
package com.cyvelio.android.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;

import java.nio.ByteBuffer;

//
// This player uses Android's MediaCodec class for decoding and playback.
// The goal is to offset the load from the Native thread to a separate
// thread dedicated for audio decoding and playback.
//

public class MP3Player implements Runnable
{
    // audio decoder and playback
    private MediaCodec m_Codec;
    /**
     * Written by the decoder thread and read by stop() from the calling thread, which is why
     * stop() copies it into a local before using it.
     */
    private AudioTrack m_AudioTrack;
    private MediaExtractor m_Extractor;

    // listener for events
    private PlayerEvents m_Events = new PlayerEvents();

    // player state
    private PlayerStates m_State = new PlayerStates();
    
    // message handler for UI thread
    Handler m_MessageHandler = new Handler();
    
    // current input
    private String m_SourcePath = null;
    /**
     * Volatile because these flags are set on the caller's thread and polled by the decoder loop
     * and by callbacks posted to the handler thread.
     */
    private volatile boolean m_bStop = false;
    private volatile boolean m_bCancel = false;    

    // decoder thread started by the last play()
    private Thread m_Thread = null;

    // media data
    private String m_StrMime = null;
    /**
     * Passed unchanged to the AudioTrack constructor as its stream type.
     */
    private int m_nStreamType = -1;
    private int m_nSampleRate = 0;
    private int m_nChannels = 0;
    private int m_nBitrate = 0;
    private long m_nPresentationTimeUs = 0;
    private long m_nDuration = 0;
    
    // constants
    private static final long DEQUEUE_BUFFER_TIMEOUT = 1000; // in microseconds    
    /**
     * Counts loop iterations since the last output buffer that held data; reaching 100 ends the
     * loop, which is then reported as an error.
     */
    private static final int DECODER_RETRY_LIMIT = 100; // number of loop iterations without decoded data
    /**
     * Delay before stop()'s fallback notification, long enough for the decoder thread to usually
     * report first.
     */
    private static final int CANCEL_STOP_STATUS_CHECK_TIME = 1500; // in milliseconds
    private float m_Volume = 0; // player volume

    public void play(int streamType, String source, float volume)
    {
        m_SourcePath = source;
        
        if (volume > 0.0) {
            m_Volume = volume / 10.0f;
        }
        else 
        {
            m_Volume = 0;    
        }

        // calculate volume percent
        volume = volume * 10.f;
        // The incoming value is treated as a 0–10 scale: for volume = 5, the value becomes 50, and
        // m_Volume = max × 50 / 100, which is half of the maximum track gain.
        m_Volume = AudioTrack.getMaxVolume() * volume / 100.0f;
                
        // set stream type
        m_nStreamType = streamType;
        
        GEMLog.info(this, "[play]: Source: " + m_SourcePath + " ; streamType: " + m_nStreamType + " ; volume: " + m_Volume);
        
        // Only a stopped player with no live decoder thread starts a new one. Early failures in
        // run() return before the state becomes PLAYING, so a later play() can start again.
        if (m_State.get() == PlayerStates.STOPPED && (m_Thread == null || !m_Thread.isAlive()))
        {
            m_bStop = false;
            m_bCancel = false;

            Thread thread = new Thread(this);
            m_Thread = thread;
            thread.start();
        }
        
        // Only a player in READY_TO_PLAY moves to PLAYING here, and syncNotify wakes a decoder
        // thread blocked in waitPlay().
        if (m_State.get() == PlayerStates.READY_TO_PLAY)
        {
            m_State.set(PlayerStates.PLAYING);
            syncNotify();
        }
    }

    public void stop()
    {
        // Setting the flag first makes the decode loop exit on its next check and stops it from
        // writing further chunks.
        m_bStop = true;

        AudioTrack track = m_AudioTrack;
        if (null != track) {
            try {
                // Stopping the track silences output at once, without waiting for the decoder
                // thread to notice the flag.
                track.stop();
            }
            catch (IllegalStateException e) {
                GEMLog.error(this, "[stop]: Cannot stop AudioTrack, exception: " + e.getMessage());
            }
        }
        
        // Delayed check of the decoder state.
        // Callbacks may be called before the decoder thread loop has finished.
        // This poses a problem for the navigation engine because a call to next playback
        // may be performed before the decoder thread has been stopped.
        if (m_State.isPlaying()) {
            
            // If run()'s final callback has already cleared both flags, this check does nothing.
            // Otherwise native is told here, and cancel takes precedence over stop.
            AppUtils.runDelayedOnUIThread(new Runnable() {
                
                @Override
                public void run() {    
                    
                    if (m_bCancel) {
                        
                        GEMLog.error(this, "[stop]: Timer expired, notify cancel.");
                        
                        m_bCancel = false;
                        Native.mp3PlayerNotifyCancel();            
                    }
                    else if (m_bStop) {
                        
                        GEMLog.error(this, "[stop]: Timer expired, notify finished.");
                        
                        m_bStop = false;
                        Native.mp3PlayerNotifyFinished();            
                    }
                }
            }, CANCEL_STOP_STATUS_CHECK_TIME);     
        }          
    }

    public void cancel()
    {
        // Set before stop() so both the delayed check and run()'s final callback report a cancel
        // rather than a finish.
        m_bCancel = true;
        stop();
    }

    /**
     * Stops playback first, then, once no decoder thread runs, releases codec, track and extractor.
     * The finally block nulls all three whether or not a release threw.
     */
    public void release()
    {
        // While decoding, the thread releases its own objects when it leaves the loop.
        Thread thread = m_Thread;
        // With a live thread, only the stop flag is set, and run() releases codec, track and
        // extractor after its loop.
        if (thread != null && thread.isAlive())
        {
            stop();
            return;
        }
        try
        {
            stop();
        
            if (m_Codec != null) {
                
                // The codec is stopped before release, and the track is flushed before release, in
                // the same order as run()'s own cleanup.
                m_Codec.stop();
                m_Codec.release();
                m_Codec = null;            
            }
            
            if (m_AudioTrack != null) {
            
                m_AudioTrack.flush();
                m_AudioTrack.release();
                m_AudioTrack = null;    
            }        
        
            m_Extractor.release();
            m_Extractor = null;
                
            GEMLog.error(this, "[close] Media closed !");
            
        }
        catch (Exception e)
        {
            GEMLog.error(this, "[close]: Cannot close, exception: " + e.getMessage());
            m_Codec = null;
            m_AudioTrack = null;
            m_Extractor = null;
        }
        finally
        {
            m_Codec = null;
            m_AudioTrack = null;
            m_Extractor = null;            
        }        
    }
    
    /**
     * Locks the player instance, while isPlaying on the state holder locks the holder itself.
     */
    public synchronized boolean isPlaying()
    {
        return m_State.isPlaying();
    }
    
    public synchronized void syncNotify()
    {
        notify();
    }
    
    /**
     * Blocks the decoder thread on this object's monitor for as long as the state is
     * READY_TO_PLAY; play() ends the wait through syncNotify(). An interrupt is only logged, and
     * the loop checks the state again.
     */
    public synchronized void waitPlay()
    {
        while (m_State.get() == PlayerStates.READY_TO_PLAY)
        {
            try
            {                
                wait();
            }
            catch (InterruptedException e)
            {
                GEMLog.error(this, "[waitPlay]: Cannot wait, exception: " + e.getMessage());
            }
        }
    }    
    
    @Override
    public void run()
    {
        GEMLog.error(this, "[run]: START");

        // set the thread priority to high
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        int emptyDecoderRetry = 0;
        int sampleSize = -1;
        
        // create media extractor
        m_Extractor = new MediaExtractor();
        
        try
        {
            // set data source, it can be URL or file path
            if (m_SourcePath != null) {
                // With a null source no data source is set, and the failure shows up later when
                // the track format is read.
                m_Extractor.setDataSource(m_SourcePath);    
            }
        }
        catch (Exception e)
        {
            GEMLog.error(this, "[run]: Cannot set data source, exception: " + e.getMessage());
            
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_Events.onError();    
                    }
                });            
            }
            // Returning here leaves the state at STOPPED, so a later play() can start a new
            // thread.
            return;
        }
        
        MediaFormat format = null;

        try
        {
            // get track information                    
            format = m_Extractor.getTrackFormat(0);
            // Any missing key throws and skips the keys after it; format itself is already
            // assigned, so decoding may still go on.
            m_StrMime = format.getString(MediaFormat.KEY_MIME);
            m_nSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            m_nChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            m_nDuration = format.getLong(MediaFormat.KEY_DURATION);
            m_nBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);        
        }
        catch (Exception e)
        {
            GEMLog.error(this, "[run]: Reading format parameters, exception: " + e.getMessage());
        }

        GEMLog.debug(this, "[run]: "
                        + "Track info: mime:" + m_StrMime
                        + " sampleRate:" + m_nSampleRate
                        + " channels:" + m_nChannels
                        + " bitrate:" + m_nBitrate
                        + " duration:" + m_nDuration);

        // Anything other than an audio track in slot 0 is reported as an error before a codec is
        // created.
        if (format == null || !m_StrMime.startsWith("audio/")) {
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_Events.onError();    
                    }
                });            
            }
            return;
        }

        try
        {
            // create decoder
            m_Codec = MediaCodec.createDecoderByType(m_StrMime);
        }
        catch (Exception e) {
            GEMLog.error(this, "[run]: Cannot create decoder, execption: " + e.getMessage());
            
            // pass the error event
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {                    
                    @Override
                    public void run() {
                        m_Events.onError();    
                    }
                });            
            }
            return;
        }
            
        if (m_Codec == null)
        {
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_Events.onError();    
                    }
                });            
            }            
            return;
        }
        
        if (m_Events != null) {
            m_MessageHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Posted before the codec is configured, so onStart can run even when
                    // configuration later fails.
                    m_Events.onStart(m_StrMime, m_nSampleRate, m_nChannels, m_nDuration);    
                }
            });
        }     
        
        try
        {
            // configure decoder
            m_Codec.configure(format, null, null, 0);    
            m_Codec.start();
        }
        catch (Exception e)
        {
            // The second attempt uses the same format, with KEY_MAX_INPUT_SIZE forced to 0.
            GEMLog.error(this, "[run]: Configure failed. Retry with setting maximum size of a buffer of input data to 0");
            
            try
            {
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                m_Codec.configure(format, null, null, 0);    
                m_Codec.start();                
            }
            catch (Exception e2)
            {
                GEMLog.error(this, "[run]: Cannot configure decoder, exception: " + e2.getMessage());
                releaseCodecAndTrack();
                if (m_Events != null) {
                    m_MessageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_Events.onError();    
                        }
                    });            
                }
                return;
            }
        }
        
        GEMLog.info(this,"[run]: Configured & started codec with mime: " + m_StrMime);
        
        ByteBuffer[] codecInputBuffers;  
        ByteBuffer[] codecOutputBuffers;
        
        try
        {                        
            // get a list of ByteBuffers
            codecInputBuffers = m_Codec.getInputBuffers();
            // These arrays are indexed by the buffer indices that the dequeue calls return, and
            // the output array is replaced whenever the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
            codecOutputBuffers = m_Codec.getOutputBuffers();
        }
        catch (Exception e)
        {
            GEMLog.error(this, "[run]: Cannot get ByteBuffers from codec, exception: " + e.getMessage());
            releaseCodecAndTrack();
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_Events.onError();    
                    }
                });            
            }
            return;
        }

        // A channel count of 1 selects mono, and every other count selects stereo; the track takes
        // 16-bit PCM with the minimum buffer size for that configuration.
        try
        {
                                  
            // configure channels - mono or stereo
            int channelConfig = (m_nChannels == 1) 
                    ? AudioFormat.CHANNEL_OUT_MONO
                    : AudioFormat.CHANNEL_OUT_STEREO;
            
            // get minimum buffer size for the track
            int bufferSize =  AudioTrack.getMinBufferSize(
                    m_nSampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);        
                
            // Create audio track to write data into
            m_AudioTrack = new AudioTrack(
                    m_nStreamType,
                    m_nSampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);

            // set volume
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later a single gain is set; earlier versions set both channels
                // through setStereoVolume.
                m_AudioTrack.setVolume(m_Volume);
            }
            else {
                m_AudioTrack.setStereoVolume(m_Volume, m_Volume);    
            }            
            
            GEMLog.debug(this, "[run]: Volume set to: " + m_Volume);           

            // play
            m_AudioTrack.play();        
        
            // select first track
            m_Extractor.selectTrack(0);
        }
        catch (Exception e)
        {
            releaseCodecAndTrack();
            GEMLog.error(this, "[run]: Cannot configure/play AudioTrack, exception: " + e.getMessage());                    
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_Events.onError();    
                    }
                });            
            }
            return;            
        }
        
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();                    
               
        // mark as playing from this point
        m_State.set(PlayerStates.PLAYING);
        
        GEMLog.info(this,"[run]: Start playing...");
        
        try
        {        
            // decoding loop - this is the main thread which plays the audio
            while (!sawOutputEOS && emptyDecoderRetry < DECODER_RETRY_LIMIT && !m_bStop)
            {            
                // Called on every pass so the loop can pause if the state turns READY_TO_PLAY; in
                // any other state it returns at once.
                waitPlay();
                
                // Incremented on every pass and reset only by an output buffer that has data, so
                // passes that produce no audio count toward the limit.
                emptyDecoderRetry++;
                int bufIndex = 0;
            
                if (!sawInputEOS)
                {
                    // dequeue input buffer
                    bufIndex = m_Codec.dequeueInputBuffer(DEQUEUE_BUFFER_TIMEOUT);
                
                    if (bufIndex >= 0)
                    {
                        ByteBuffer dstBuf = codecInputBuffers[bufIndex];
                    
                        sampleSize = m_Extractor.readSampleData(dstBuf, 0);
                    
                        // At the end of input, an empty buffer flagged END_OF_STREAM is queued, so
                        // the codec flushes its remaining output and later sets the EOS flag on an
                        // output buffer.
                        if (sampleSize < 0)
                        {
                            GEMLog.debug(this, "[MP3Player][run]: Saw input EOS. Stopping playback");
                            sawInputEOS = true;
                            sampleSize = 0;
                        }
                        else
                        {
                            m_nPresentationTimeUs = m_Extractor.getSampleTime();
                        
                            // For example, a sample at 30,000,000 µs of a 120,000,000 µs track
                            // gives 25 percent; a duration of 0 gives 0 to avoid dividing by zero.
                            final int percent =  (m_nDuration == 0)
                                    ? 0 : (int) (m_nPresentationTimeUs * 100 / m_nDuration);

                            if (m_Events != null) {
                                m_MessageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Times are converted from microseconds to milliseconds
                                        // for the callback.
                                        m_Events.onPlayUpdate(percent, m_nPresentationTimeUs / 1000, m_nDuration / 1000);        
                                    }
                                });
                            }
                        }
                    
                        // queue input buffer for decoding
                        m_Codec.queueInputBuffer(
                                bufIndex, 
                                0, 
                                sampleSize, 
                                m_nPresentationTimeUs,
                                sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    
                        if (!sawInputEOS) 
                        {
                            // The extractor is advanced only after its sample has been queued, and
                            // never after end of input.
                            m_Extractor.advance();
                        }
                    }
                    else
                    {
                        GEMLog.debug(this, "[run]: InputBufIndex " + bufIndex);
                    }
                }
                    
                bufIndex = m_Codec.dequeueOutputBuffer(info, DEQUEUE_BUFFER_TIMEOUT);

                if (bufIndex >= 0)
                {
                    // not an empty buffer, reset retry value
                    if (info.size > 0) {
                        emptyDecoderRetry = 0;    
                    }
                                
                    // get output buffer
                    ByteBuffer buf = codecOutputBuffers[bufIndex];
                                
                    // read data into a byte array
                    final byte[] chunk = new byte[info.size];
                    // Copies exactly info.size bytes out of the codec buffer, so the buffer can be
                    // handed back before the blocking track write returns.
                    buf.get(chunk);
                    buf.clear();
                
                    // After stop() the decoded data is still taken from the codec but is no longer
                    // written to the track.
                    if (chunk.length > 0 && !m_bStop)
                    {
                        m_AudioTrack.write(chunk, 0, chunk.length);
                    }
                                
                    // The buffer is released without rendering, since output goes to the
                    // AudioTrack and not to a surface.
                    m_Codec.releaseOutputBuffer(bufIndex, false);
                
                    // check if it is end of stream buffer
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    {
                        GEMLog.debug(this, "[run]: Saw output EOS.");
                        sawOutputEOS = true;
                    }
                }
                else if (bufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                    GEMLog.debug(this, "[run]: Output buffers have changed.");
                    codecOutputBuffers = m_Codec.getOutputBuffers();
                }
                else if (bufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    // no need to get new format, we already have it
                    GEMLog.debug(this, "[run]: Output format has changed.");
                }
            }

        }
        catch (Exception e) 
        {                
            GEMLog.error(this, "[run]: Exception in audio processing: " + e.getMessage());
            releaseCodecAndTrack();
            // Resets the state and both flags so a failed run can be followed by a fresh play().
            m_State.set(PlayerStates.STOPPED);
            m_bStop = false;
            m_bCancel = false;
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_Events.onError();    
                    }
                });            
            }
            return;
        }
            
        GEMLog.debug(this,"[run]: Stopping...");
            
        if (sawInputEOS || sawOutputEOS) {
            // A natural end is turned into a stop, so the final callback reports finished rather
            // than nothing.
            m_bStop = true;    
        }        
            
        try
        {
            if (null != m_Codec)
            {
                m_Codec.stop();
                m_Codec.release();                
                m_Codec = null;            
            }
                
            if (null != m_AudioTrack) {
                m_AudioTrack.flush();
                m_AudioTrack.release();
                m_AudioTrack = null;                
            }                

            if (null != m_Extractor) {
                m_Extractor.release();
                m_Extractor = null;
            }
        }
        catch (Exception e)
        {
            GEMLog.error(this, "[run]: Cannot stop/release resources, exception: " + e.getMessage());
            // If a release throws, the references are still dropped; the extractor is left as it
            // was.
            m_Codec = null;
            m_AudioTrack = null;
        }        
            
        // nullify values
        m_SourcePath = null;                    
        m_nDuration = 0;
        m_StrMime = null;
        m_nSampleRate = 0;
        m_nChannels = 0;
        m_nBitrate = 0;
        m_nPresentationTimeUs = 0;
        m_nDuration = 0;
            
        // STOPPED is set before the callbacks are posted.
        m_State.set(PlayerStates.STOPPED);
                
        // notify listener
        if (emptyDecoderRetry >= DECODER_RETRY_LIMIT)
        {         
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_bStop = false;
                        m_bCancel = false;
                        m_Events.onError();
                    }
                });
            }
        }
        else
        {   
            if (m_Events != null) {
                m_MessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both flags are clear only if something else, such as stop()'s delayed
                        // check, reset them first; then nothing is reported here.
                        if (m_bCancel)
                        {         
                            m_bStop = false;
                            m_bCancel = false;
                            m_Events.onCancel();
                        }
                        else if (m_bStop)
                        {     
                            m_bStop = false;
                            m_bCancel = false;
                            m_Events.onStop();
                        }
                    }                            
                });
            }
        }
    }

    /**
     * Releases without stopping, for failure paths. Codec and track each have their own try, so a
     * failure in one does not skip the other, and all three references are nulled afterwards.
     */
    private void releaseCodecAndTrack()
    {
        try {
            if (m_Codec != null) {
                m_Codec.release();
            }
        }
        catch (Exception e) {
            GEMLog.error(this, "[run]: Cannot release codec, exception: " + e.getMessage());
        }
        try {
            if (m_AudioTrack != null) {
                m_AudioTrack.release();
            }
        }
        catch (Exception e) {
            GEMLog.error(this, "[run]: Cannot release AudioTrack, exception: " + e.getMessage());
        }
        if (m_Extractor != null) {
            m_Extractor.release();
        }
        m_Codec = null;
        m_AudioTrack = null;
        m_Extractor = null;
    }

    /**
     * Builds a numbered text list of every codec on the device with its supported MIME types, each
     * entry followed by a blank line, for example "1. name type1 type2".
     */
    public static String listCodecs()
    {
        String result = "";
        int numCodecs = MediaCodecList.getCodecCount();
    
        for (int i = 0; i < numCodecs; i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String name = codecInfo.getName();
            codecInfo.isEncoder();
        
            String typeList = "";
        
            String[] types = codecInfo.getSupportedTypes();
        
            for (String type : types)
            {
                typeList += type  + " ";
            }
        
            result += (i+1) + ". " + name + " " + typeList + "\n\n";
        }
     
        return result;
    }
    
    private class PlayerStates
    {
        /**
         * The state starts at STOPPED, so the first play() starts a decoder thread.
         */
        public static final int STOPPED = 4;
        public static final int READY_TO_PLAY = 2;
        public static final int PLAYING  = 3;
        
        public int m_PlayerState;
        
        public PlayerStates() {
            m_PlayerState = PlayerStates.STOPPED;
        }
        
        public int get() {
            return m_PlayerState;
        }
        
        public void set(int state) {
            m_PlayerState = state;
        }
        
        public synchronized boolean isReadyToPlay() {
            return m_PlayerState == READY_TO_PLAY;
        }
        
        public synchronized boolean isPlaying() {
            return m_PlayerState == PLAYING;
        }
        
        public synchronized boolean isStopped() {
            return m_PlayerState == STOPPED;
        }
    }

    /**
     * Maps player outcomes onto the two Native notifications: a stop and an error both report
     * finished, and only a cancel reports cancel.
     */
    private class PlayerEvents 
    {
        public void onStop()
        {
            GEMLog.info(this, "[PlayerEvents][onStop]: Notify finished.");
            Native.mp3PlayerNotifyFinished();     
        }
        
        public void onCancel()
        {
            GEMLog.info(this, "[PlayerEvents][onStop]: Notify canceled.");
            Native.mp3PlayerNotifyCancel();     
        }

        public void onError()
        {
            GEMLog.info(this, "[PlayerEvents][onError]: An error has been encountered !");
            Native.mp3PlayerNotifyFinished();     
        }
        
        public void onStart(String strMime, int sampleRate, int channels, long duration)
        {
            try 
            {
                // Logs the duration in whole seconds, from the microsecond value divided by 1000
                // in run() and again by 1000 here.
                GEMLog.info(this, "[PlayerEvents][onStart]: Playing content:" + strMime + " " + sampleRate + "Hz " + duration/1000 + "sec");    
            }
            catch (Exception e)
            {
                
            }
        }
        
        public void onPlay()
        {
            GEMLog.info(this, "[PlayerEvents][onPlay]: Start playing.");
        }
        
        /**
         * Receives the percentage and the millisecond times posted from the decode loop, and does
         * nothing with them.
         */
        public void onPlayUpdate(int percent, long current, long total)
        {
        }
    }
}
