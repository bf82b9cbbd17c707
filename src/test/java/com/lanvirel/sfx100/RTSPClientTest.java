/*
 * Plays streams from a local stub camera through RTSPClient under Robolectric, with MediaCodec
 * shadowed so that frames are counted rather than decoded. It covers three cases: HTTP tunnelling
 * with pause and resume, a wrong password that must end in a 401 error, and a REDIRECT from a
 * throwaway server socket to the stub camera. The listener records the reported size and the first
 * error; await polls the counters.
 */
package com.lanvirel.sfx100;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

import stub.Camera;

@RunWith(RobolectricTestRunner.class)
public class RTSPClientTest {

    /**
     * Shared by every test and started once for the class.
     */
    private static Camera camera;

    /**
     * JUnit makes a new instance for each test, so these counters start at zero in every test.
     */
    private final AtomicInteger video = new AtomicInteger();
    private final AtomicInteger keys = new AtomicInteger();
    private final AtomicInteger audio = new AtomicInteger();
    private volatile String size;
    private volatile String error;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = new Camera();
    }

    @AfterClass
    public static void stopCamera() {
        camera.close();
    }

    @Before
    public void fakeDecoders() {
        // The shadow codecs hand each queued frame to these.
        ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            // Byte 3 is 1 when a frame opens with the four-byte start code; NAL type 5 in byte 4
            // is an H.264 IDR slice, counted as a key frame.
            if (in.get(3) == 1) video.incrementAndGet();
            if ((in.get(4) & 0x1f) == 5) keys.incrementAndGet();
        }));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new CodecConfig(1 << 16, 1 << 16, (in, out) -> {
            audio.incrementAndGet();
            out.put(in);
        }));
    }

    private RTSPClient start(String url, boolean http, int port) {
        RTSPClient client = new RTSPClient(url, http, port);
        // A null surface lets decoding run with nothing displayed.
        client.start(null, new RTSPClient.Listener() {
            public void onVideoSize(int width, int height) {
                size = width + "x" + height;
            }
            public void onTick(long tick) {
            }
            public void onError(String message) {
                // A second error turns the value into "twice", so assertions on the text fail if
                // errors repeat.
                error = error == null ? message : "twice";
            }
        });
        return client;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 150 polls of 100 ms each, 15 seconds in all; the failure message carries any
        // error that was seen.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue("error: " + error, done.getAsBoolean());
    }

    private void awaitPlaying() throws InterruptedException {
        // Playing means a key frame, more than 5 video and more than 5 audio frames, and a
        // reported size of 320x240.
        await(() -> keys.get() > 0 && video.get() > 5 && audio.get() > 5);
        assertEquals("320x240", size);
    }

    @Test
    public void playsThroughHttpTunnelPausesAndResumes() throws Exception {
        RTSPClient client = start(camera.getUrl(), true, camera.getPort());
        awaitPlaying();
        client.pause();
        // The first second lets frames already in flight drain; the second must add no video
        // frames.
        Thread.sleep(1000);
        int frames = video.get();
        Thread.sleep(1000);
        assertEquals(frames, video.get());
        client.resume();
        await(() -> video.get() > frames + 5);
        client.stop();
        assertEquals(null, error);
    }

    @Test
    public void wrongPasswordEndsInError() throws Exception {
        start(camera.getUrl().replace(camera.getPassword() + "@", "wrong@"), false, camera.getPort());
        await(() -> error != null);
        // Waits so that a late second error would turn the value into "twice" and fail the
        // contains check.
        Thread.sleep(300);
        assertTrue(error, error.contains("DESCRIBE failed: 401"));
    }

    @Test
    public void followsRedirectAndPlaysDirectly() throws Exception {
        // Port 0 picks any free port; the backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RTSPClient client = start("rtsp://127.0.0.1/old", false, server.getLocalPort());
            try (Socket s = server.accept()) {
                // The client's first request is read and ignored.
                s.getInputStream().read(new byte[512]);
                // Answers with a server REDIRECT whose Location is the stub camera, so the client
                // must reconnect there and play.
                s.getOutputStream().write(("REDIRECT rtsp://127.0.0.1/old RTSP/1.0\r\nCSeq: 1\r\nLocation: "
                        + camera.getUrl() + "\r\n\r\n").getBytes());
                awaitPlaying();
            }
            client.stop();
        }
    }

}
