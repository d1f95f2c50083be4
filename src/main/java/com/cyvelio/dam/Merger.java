/*
 * Joins a list of recorded MP4 segments into one MPEG-4 file and carries along a block of sensor
 * records that each segment stores after its media. Merge walks the segments in order. For each
 * one, generateValues reads the segment's trailer and appends its records, shifted onto the merged
 * timeline, to a shared list. Two MediaExtractor instances then copy the video and AAC audio
 * samples into one MediaMuxer using running time offsets. After the muxer is stopped, EncodeText
 * appends the collected records and a new trailer to the output, and on failure
 * releaseAfterFailure frees the media objects and deletes the partial output.
 */
package com.cyvelio.dam;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class Merger {

    private static final String TAG = "Merger";

    /**
     * Returns true only when at least one sample was written and the records were appended.
     * Missing paths are skipped, as are segments without an MPEG-4 or AVC video track or, once
     * audio is expected, without an AAC track. Any exception inside the main try, including the
     * unchecked one EncodeText throws, ends in releaseAfterFailure and false, and the sources are
     * then kept.
     */
    public static boolean Merge(ArrayList<String> arrayList, String output) {
        ArrayList<SensorValues> tempValues = new ArrayList<SensorValues>();
        boolean merged;
        MediaMuxer mediaMuxer = null;
        MediaExtractor videoExtractorSrc = null, audioExtractorSrc = null;
        try {
            File dstFile = new File(output);
            // The muxer writes a fresh file, so an old output is removed first; dstFile is deleted
            // again later if nothing was written.
            if (dstFile.exists()) {
                dstFile.delete();
            }
            mediaMuxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int vTrackIndexDst = -1, aTrackIndexDst = -1;

            long presentationTimeUsOffsetA = 0;
            long presentationTimeVideoOffset = 0;

            boolean cont = false, muxerStarted = false, hasAudio = false;
            boolean wroteData = false;

            // These hold the presentation time, relative to its own segment, of the last sample
            // written from the previous segment; they are added into the offsets once the next
            // segment is accepted.
            long lastVideoTime=0;
            long lastAudioTime=0;
            for (String src : arrayList) {
                File srcFile = new File(src);
                if (!srcFile.exists())
                    continue;

                // offset sensor values by the earlier of the audio and video offsets, each taken
                // with the previous segment's length added (as done below for the samples)
                boolean syncAudio = true;
                // Example: video offset 10,000,000 plus last 9,966,000 gives 19,966,000 µs, while
                // audio 10,000,000 plus 9,950,000 gives the smaller 19,950,000, so the audio sum
                // is used. hasAudio is still false for the first segment that exists, so that one
                // uses the video sum, 0. Records are gathered before the tracks are checked, so a
                // segment skipped below still contributes its records.
                if (hasAudio) {
                    if (presentationTimeUsOffsetA + lastAudioTime < presentationTimeVideoOffset + lastVideoTime) {
                        syncAudio = false;
                        cont = generateValues(src, presentationTimeUsOffsetA + lastAudioTime, tempValues);
                    }
                }

                if (syncAudio) {
                    cont = generateValues(src, presentationTimeVideoOffset + lastVideoTime, tempValues);
                }

                // a segment without a sensor trailer is joined without records

                videoExtractorSrc = new MediaExtractor();
                videoExtractorSrc.setDataSource(src);

                // Tracks are added once, from the first segment that exists, taking track 0 as
                // video and track 1 as audio; addTrack has to come before start. Later segments'
                // formats are never added, and hasAudio is fixed here for the whole merge.
                if (!muxerStarted) {
                    vTrackIndexDst = mediaMuxer.addTrack(videoExtractorSrc.getTrackFormat(0));
                    hasAudio = (videoExtractorSrc.getTrackCount() > 1);
                    if (hasAudio) {
                        aTrackIndexDst = mediaMuxer.addTrack(videoExtractorSrc.getTrackFormat(1));
                    }
                    mediaMuxer.start();
                    muxerStarted = true;
                }

                audioExtractorSrc = null;
                if (hasAudio) {
                    audioExtractorSrc = new MediaExtractor();
                    audioExtractorSrc.setDataSource(src);
                }

                MediaFormat videoFormatSrc = null;
                // Unlike the muxer setup, each segment's tracks are chosen here by MIME type, so
                // the selected index can differ from the track added to the muxer.
                for (int i = 0; i < videoExtractorSrc.getTrackCount(); i++) {
                    MediaFormat mediaFormatSrc = videoExtractorSrc.getTrackFormat(i);
                    if (Objects.equals(mediaFormatSrc.getString(MediaFormat.KEY_MIME), MediaFormat.MIMETYPE_VIDEO_MPEG4)
                        || Objects.equals(mediaFormatSrc.getString(MediaFormat.KEY_MIME), MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        videoExtractorSrc.selectTrack(i);
                        videoFormatSrc = videoExtractorSrc.getTrackFormat(i);
                        break;
                    }
                }

                MediaFormat audioFormatSrc = null;
                if (audioExtractorSrc != null) {
                    for (int i = 0; i < audioExtractorSrc.getTrackCount(); i++) {
                        MediaFormat mediaFormatSrc = audioExtractorSrc.getTrackFormat(i);
                        if (Objects.equals(mediaFormatSrc.getString(MediaFormat.KEY_MIME), MediaFormat.MIMETYPE_AUDIO_AAC)) {
                            audioExtractorSrc.selectTrack(i);
                            audioFormatSrc = audioExtractorSrc.getTrackFormat(i);
                            break;
                        }
                    }
                }

                // Since lastVideoTime and lastAudioTime are untouched by a skip, the previous
                // segment's length is added by the next accepted segment instead.
                if (videoFormatSrc == null || (hasAudio && audioFormatSrc == null)) {
                    releaseExtractors(videoExtractorSrc, audioExtractorSrc);
                    videoExtractorSrc = null;
                    audioExtractorSrc = null;
                    continue;// skip segments that have missing data
                }

                // The offset moves forward by the previous segment's last video sample time before
                // lastVideoTime is reset below; doing these steps in the other order would lose
                // that length.
                presentationTimeVideoOffset += lastVideoTime;

                // Both buffers grow after a read failure, doubling each time: 1 MiB,
                // then 2 MiB, then 4 MiB.
                ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 1024);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                videoExtractorSrc.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                ByteBuffer inputBuffer_a = null;
                MediaCodec.BufferInfo bufferInfo_a = null;

                lastVideoTime = 0;
                if (hasAudio) {
                    presentationTimeUsOffsetA += lastAudioTime;
                    inputBuffer_a = ByteBuffer.allocate(1024 * 1024);
                    bufferInfo_a = new MediaCodec.BufferInfo();
                    audioExtractorSrc.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    lastAudioTime = 0;
                }

                boolean done = false;
                // size tracks the current buffer capacity and restarts at 1 MiB for each segment.
                int size = 1024*1024;
                while (!done) {
                    // fill inputBuffer with valid data

                    try {
                        bufferInfo.offset = 0;
                        bufferInfo.size = videoExtractorSrc.readSampleData(inputBuffer, 0);

                        if (audioExtractorSrc != null && inputBuffer_a != null) {
                            bufferInfo_a.offset = 0;
                            bufferInfo_a.size = audioExtractorSrc.readSampleData(inputBuffer_a, 0);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Merger Exception reading sample data. Attempt resize. Message: " + e.getMessage());
                        e.printStackTrace();
                        // Retrying stops once the buffer is at least as large as the source file,
                        // and the exception goes to the outer catch. Example for a 3 MiB file:
                        // failures at 1 MiB and 2 MiB grow the buffers to 2 and 4 MiB; a failure
                        // at 4 MiB is rethrown.
                        if (size >= srcFile.length())
                            throw e;
                        size *= 2;
                        inputBuffer = ByteBuffer.allocate(size);
                        if (inputBuffer_a != null)
                            inputBuffer_a = ByteBuffer.allocate(size);
                        // No extractor was advanced, so the next pass reads the same video and
                        // audio samples again into the larger buffers.
                        continue;
                    }
                    // readSampleData gives a negative size once a track is exhausted; the loop
                    // keeps going while either track still yields data and ends only when both are
                    // empty.
                    boolean wait = hasAudio && (bufferInfo_a.size > 0);

                    if (wait || (bufferInfo.size > 0)) {
                        if (bufferInfo.size > 0) {
                            try {
                                // shift by 1us when a later segment starts at time 0
                                if ((arrayList.indexOf(src) > 0) && (videoExtractorSrc.getSampleTime() == 0))
                                    presentationTimeVideoOffset++;
                                // Example: if the previous segment's last video sample sat at
                                // 9,966,000 µs, the offset is 9,966,000, and a next segment
                                // starting at 0 first bumps it to 9,966,001. Its first sample then
                                // lands 1 µs after that last one rather than at the same time, and
                                // the increment stays in the offset for the rest of the segment.
                                bufferInfo.presentationTimeUs = videoExtractorSrc.getSampleTime() + presentationTimeVideoOffset;
                                // This equals the raw sample time being non-negative;
                                // getSampleTime returns -1 when no sample is available, so only
                                // real times update lastVideoTime.
                                if(bufferInfo.presentationTimeUs-presentationTimeVideoOffset > -1) {
                                    lastVideoTime=bufferInfo.presentationTimeUs-presentationTimeVideoOffset;
                                }

                                bufferInfo.flags = videoExtractorSrc.getSampleFlags();
                                mediaMuxer.writeSampleData(vTrackIndexDst, inputBuffer, bufferInfo);
                                videoExtractorSrc.advance();
                                wroteData = true;
                            } catch (Exception e) {
                                Log.e(TAG, "Merger Exception writing video sample data. Message: " + e.getMessage());
                                e.printStackTrace();
                                // A sample that fails to write is dropped by advancing past it, so
                                // the loop cannot stall on it; the audio branch below does the
                                // same.
                                videoExtractorSrc.advance();
                            }
                        }

                        if (wait) {
                            try {
                                // Audio uses its own offset and the same 1 µs rule, so the two
                                // tracks keep separate running timelines.
                                if ((arrayList.indexOf(src) > 0) && (audioExtractorSrc.getSampleTime() == 0))
                                        presentationTimeUsOffsetA++;
                                bufferInfo_a.presentationTimeUs = audioExtractorSrc.getSampleTime() + presentationTimeUsOffsetA;
                                if (bufferInfo_a.presentationTimeUs-presentationTimeUsOffsetA > -1) {
                                    lastAudioTime=bufferInfo_a.presentationTimeUs-presentationTimeUsOffsetA;
                                }
                                bufferInfo_a.flags = audioExtractorSrc.getSampleFlags();
                                mediaMuxer.writeSampleData(aTrackIndexDst, inputBuffer_a, bufferInfo_a);
                                audioExtractorSrc.advance();
                                wroteData = true;
                                continue;
                            } catch (Exception e) {
                                Log.e(TAG, "Merger Exception writing audio sample data. Message: " + e.getMessage());
                                e.printStackTrace();
                                audioExtractorSrc.advance();
                            }
                        }
                    } else {
                        // Both reads returned no data here; a sample time of -1 leaves the last
                        // written time from the loop in place for the next segment's offset.
                        if (videoExtractorSrc.getSampleTime() > -1) {
                            lastVideoTime = videoExtractorSrc.getSampleTime();
                        }
                        if(audioExtractorSrc!=null && (audioExtractorSrc.getSampleTime()>-1)){
                            lastAudioTime = audioExtractorSrc.getSampleTime();
                        }
                        bufferInfo.size = 0;
                        if (bufferInfo_a != null)
                            bufferInfo_a.size = 0;
                        done = true;
                    }

                }
                // The variables are nulled after release so releaseAfterFailure does not release
                // these extractors a second time.
                releaseExtractors(videoExtractorSrc, audioExtractorSrc);
                videoExtractorSrc = null;
                audioExtractorSrc = null;
            }
            // The muxer is released without stop when no sample reached it, and the empty output
            // is deleted.
            if (!wroteData) {
                mediaMuxer.release();
                dstFile.delete();
                Log.e(TAG, "[DASHCAM] Merger Exception: no data to write");
                merged = false;
            }
            else {
                mediaMuxer.stop();
                mediaMuxer.release();
                // Records are appended only after stop and release have finished the MP4 file, so
                // the sensor block and trailer follow the container data.
                EncodeText(tempValues,output);
                merged = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "[DASHCAM] Merger IOException: " + e.getMessage());
            e.printStackTrace();
            releaseAfterFailure(mediaMuxer, videoExtractorSrc, audioExtractorSrc, output);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[DASHCAM] Merger Exception: " + e.getMessage());
            e.printStackTrace();
            releaseAfterFailure(mediaMuxer, videoExtractorSrc, audioExtractorSrc, output);
            return false;
        }

        // Reached whenever the main try completed, including when merged is false because nothing
        // was written, so the sources are deleted in both cases. A failure here is only logged and
        // does not change the result.
        try {
            for (String src : arrayList){
                File srcFile = new File(src);
                if (srcFile.exists()) {
                    srcFile.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[DASHCAM] Merger Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return merged;
    }

    /**
     * Returns false when the segment has no trailer ending in 66 or an IOException occurs, and
     * true otherwise, even if record parsing stopped early. Records are appended to tempValues, so
     * entries from earlier segments stay in front.
     */
    private static boolean generateValues(String src, long firstVideoTime,  ArrayList<SensorValues> tempValues)
    {
        boolean ret = true;
        // The offset comes in µs; the records hold ms.
        long presentationTimeVideoOffset = TimeUnit.MICROSECONDS.toMillis(firstVideoTime);
        File fileToRead = new File(src);
        MovieEncoderNativeDataInputStream inputNative = null;
        try
        {
            inputNative = new MovieEncoderNativeDataInputStream(new FileInputStream(fileToRead));
            inputNative.mark(0);

            // The last 8 bytes hold two ints: the byte position where the records begin, then the
            // identifier 66.
            inputNative.skip(fileToRead.length() - 8);
            int offset = inputNative.readInt();
            int identifier = inputNative.readInt();

            if (identifier != 66) {
                inputNative.close();
                return false;
            }
            inputNative.close();

            // The first stream is already past the records, so a second stream is opened to read
            // from the start of the file.
            inputNative = new MovieEncoderNativeDataInputStream(new FileInputStream(fileToRead));

            // An offset past the end leaves the stream at 0, but the loop check below then stops
            // at once, since offset is not below length minus 8.
            if (fileToRead.length() > offset)
                inputNative.skip(offset);

            while (true)
            {
                // offset follows the byte position reached; the records end where the 8-byte
                // trailer begins.
                if (offset >= fileToRead.length() - 8)
                    break;

                try
                {
                    int timestamp = inputNative.readInt();
                    int sensorTimestamp = inputNative.readInt();
                    int sensorTypeLength = inputNative.readInt();
                    byte[] sensorType = inputNative.readBytes(sensorTypeLength);

                    int valuesLength = inputNative.readInt();
                    // Each record costs 16 bytes of ints plus the type and value lengths. Example:
                    // a 3-byte type and a 20-byte value text advance offset by 39.
                    offset += (4 + 4 + 4 + sensorTypeLength + 4);
                    byte[] values = inputNative.readBytes(valuesLength);
                    offset += valuesLength;

                    // Stored timestamps are in ms relative to the segment; adding the offset in ms
                    // and dividing by 1000 gives seconds on the merged timeline. Example: 1500 ms
                    // with a 10,000,000 µs offset gives (1500 + 10000) / 1000 = 11.5.
                    double fTimestamp = (double) timestamp + (double) presentationTimeVideoOffset;
                    fTimestamp /= 1000;
                    double fSensorTimestamp = (double) sensorTimestamp + (double) presentationTimeVideoOffset;
                    fSensorTimestamp /= 1000;

                    // Bytes are decoded with the platform default charset, the same one getBytes
                    // uses in EncodeText. A record is added only after all its fields were read;
                    // an empty type or value, or any exception, ends reading.
                    String sValues = new String(values);
                    String sSensorType = new String(sensorType);
                    if ((sValues.isEmpty()) || (sSensorType.isEmpty()))
                        break;
                    tempValues.add(new SensorValues(sValues, fSensorTimestamp, fTimestamp, sSensorType));
                }
                catch (Exception e)
                {
                    break;
                }
            }
        }
        catch (IOException e)
        {
            ret = false;
        }
        try
        {
            if (inputNative != null)
                inputNative.close();
        }
        catch (IOException e)
        {
        }
        return ret;
    }

    /**
     * Appends all records, then the starting offset and identifier 66, matching what
     * generateValues reads. Any exception closes the stream and is rethrown unchecked.
     */
    private static void EncodeText(ArrayList<SensorValues> tempValues, String output)
    {
        FileOutputStream fos = null;
        try
        {
            File outputFile = new File(output);
            // The output length before appending is where the records will start, which is the
            // offset the trailer must carry. It has to be read before the append stream writes
            // anything.
            int globalOffset = (int) outputFile.length();
            fos = new FileOutputStream(outputFile, true);
            MovieEncoderNativeDataOutputStream outputNative = new MovieEncoderNativeDataOutputStream(fos);
            for (int i = 0; i < tempValues.size(); i++)
            {
                // The multiplication by 1000 is rounded to the nearest integer.
                outputNative.writeInt((int) Math.round(tempValues.get(i).getTimestamp() * 1000));
                // Example: 11.5 s becomes 11500 again, so reading the merged file back through
                // generateValues with a zero offset yields the same seconds.
                outputNative.writeInt((int) Math.round(tempValues.get(i).getSensorTimestamp() * 1000));
                outputNative.writeInt(tempValues.get(i).getSensorType().getBytes().length);
                outputNative.writeBytes(tempValues.get(i).getSensorType().getBytes());
                outputNative.writeInt(tempValues.get(i).getValues().getBytes().length);
                outputNative.writeBytes(tempValues.get(i).getValues().getBytes());
            }
            // This gives the same 8-byte trailer layout generateValues expects: record start
            // position, then 66.
            outputNative.writeInt(globalOffset);
            outputNative.writeInt(66);
            outputNative.flush();
            outputNative.close();
        }
        catch (Exception e)
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException ignored)
                {
                }
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Either argument may be null, as when no audio extractor was opened.
     */
    private static void releaseExtractors(MediaExtractor video, MediaExtractor audio)
    {
        if (video != null)
            video.release();
        if (audio != null)
            audio.release();
    }

    /**
     * Called from both catch blocks of Merge; an error releasing the muxer is logged, so the
     * output file is still deleted afterwards.
     */
    private static void releaseAfterFailure(MediaMuxer muxer, MediaExtractor video, MediaExtractor audio, String output)
    {
        releaseExtractors(video, audio);
        if (muxer != null)
        {
            try
            {
                muxer.release();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Merger Exception releasing muxer. Message: " + e.getMessage());
            }
        }
        new File(output).delete();
    }
}
