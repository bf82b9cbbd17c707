/*
 * Decodes incoming video and audio frames with platform MediaCodec instances, rendering video to
 * the given Surface and writing decoded PCM to an AudioTrack. As the frame listener that RTPFrame
 * calls, it first receives a format through mediaFormatReady or audioMediaFormatReady, which
 * replaces any earlier decoder of that kind. Frames that arrive before their decoder exists, or
 * after its creation failed, are dropped. Each frame is queued and all ready output is drained in
 * the same call, so decoding runs on the caller's thread.
 */
package com.lanvirel.sfx100;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

class MediaDecoder implements RTPFrame.OnRTSPFrameListener {

    private static final String TAG = MediaDecoder.class.getSimpleName();

    // Longest wait for an input buffer (us).
    private static final long INPUT_TIMEOUT = 10000;

    private Surface surface;

    private RTSPClient.Listener listener;

    private MediaCodec video;

    private MediaCodec audio;

    private AudioTrack audioTrack;

    private int sampleRate;

    /**
     * Shared by both codecs' output loops and refilled by each dequeueOutputBuffer call.
     */
    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public MediaDecoder(Surface surface, RTSPClient.Listener listener){
        this.surface = surface;
        this.listener = listener;
    }

    public void mediaFormatReady(MediaFormat mediaFormat, StreamInfo streamInfo){
        // The old decoder is stopped before the new one is made; if creation fails, video becomes
        // null and later frames are dropped.
        release(video);
        listener.onVideoSize(streamInfo.getWidth(), streamInfo.getHeight());
        video = createDecoder(mediaFormat, surface);
    }

    public void audioMediaFormatReady(MediaFormat mediaFormat){

        release(audio);
        if (audioTrack != null) audioTrack.release();
        audioTrack = null;

        // A channel count of 1 selects mono output; any other count is played as stereo.
        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

        try {
            // The track buffer is twice the platform minimum for this rate and layout; if the
            // track can't be built, audio is still decoded but its PCM is discarded in decode.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT) * 2,
                    AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch (RuntimeException e) {
            Log.v(TAG, "No audio track: " + e);
            audioTrack = null;
        }

        // The audio decoder gets no surface because its output is copied out as bytes.
        audio = createDecoder(mediaFormat, null);

    }

    public void newNALUnit(VideoFrameBuffer frameBuffer, boolean isKeyframe, long timestamp){

        // Frames before the format are dropped.
        if (video == null) return;

        // The tick reaches the listener before decoding, even if decoding then fails.
        listener.onTick(frameBuffer.getTick());
        // The presentation time in microseconds is the tick times 1000, so tick 40 gives 40000 us;
        // the keyframe flag marks sync frames for the codec.
        decode(video, frameBuffer.getData(), frameBuffer.getTick() * 1000,
                isKeyframe ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);

    }

    public void newAudioNALUnit(AudioFrameBuffer audioFrameBuffer, long timestamp){
        if (audio == null) return;
        // The timestamp counts samples at the audio rate: 88200 at 44100 Hz gives
        // 88200*1000000/44100 = 2000000 us, and multiplying first keeps whole-sample precision.
        decode(audio, audioFrameBuffer.getData(), timestamp * 1000000 / sampleRate, 0);
    }

    /**
     * Release codecs and audio track.
     */
    public void release(){
        release(video);
        release(audio);
        // The fields are nulled so later frames hit the early returns instead of reaching a
        // released codec.
        video = null;
        audio = null;
        if (audioTrack != null) audioTrack.release();
        audioTrack = null;
    }

    private MediaCodec createDecoder(MediaFormat format, Surface s){
        try {
            // Any failure to create, configure or start the codec is logged and yields null, which
            // the frame methods treat as no decoder.
            MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, s, null, 0);
            codec.start();
            return codec;
        } catch (Exception e) {
            Log.v(TAG, "No decoder for " + format + ": " + e);
            return null;
        }
    }

    private void decode(MediaCodec codec, byte[] data, long presentationUs, int flags){

        try {

            // Waits up to INPUT_TIMEOUT for a free input buffer; if none frees up, the frame is
            // lost, but pending output is still drained below.
            int index = codec.dequeueInputBuffer(INPUT_TIMEOUT);
            if (index >= 0){
                ByteBuffer input = codec.getInputBuffer(index);
                // clear resets position and limit so the frame is written from offset 0; a frame
                // larger than the buffer throws and is logged by the catch.
                input.clear();
                input.put(data);
                codec.queueInputBuffer(index, 0, data.length, presentationUs, flags);
            }

            // Video goes to the surface, audio to the track.
            while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER){
                // Negative values other than INFO_TRY_AGAIN_LATER, such as format or buffer change
                // notices, carry no data and are skipped.
                if (index < 0) continue;
                if (codec == audio && audioTrack != null){
                    // Copies info.size bytes, starting at info.offset, into a fresh array for the
                    // track.
                    byte[] pcm = new byte[info.size];
                    ByteBuffer output = codec.getOutputBuffer(index);
                    output.position(info.offset);
                    output.get(pcm);
                    audioTrack.write(pcm, 0, pcm.length);
                }
                // Passing true renders a video buffer to the surface; audio buffers are just
                // handed back to the codec.
                codec.releaseOutputBuffer(index, codec == video);
            }

        } catch (RuntimeException e) {
            Log.v(TAG, "Frame not decoded: " + e);
        }

    }

    /**
     * Errors from stopping or releasing a codec are logged rather than thrown, so callers can go
     * on to create a new one.
     */
    private static void release(MediaCodec codec){
        if (codec == null) return;
        try {
            codec.stop();
            codec.release();
        } catch (RuntimeException e) {
            Log.v(TAG, "Decoder release: " + e);
        }
    }

}
