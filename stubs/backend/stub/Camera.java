/*
 * Starts camera.py with the fixed credentials on a port taken from a closed loopback socket, then
 * tries to connect every 100 ms for up to 20 seconds, and kills the process and throws if it exits
 * or times out.
 */
package stub;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for the camera (an RTSP device): runs stubs/camera.py (GStreamer RTSP server, Digest auth, H.264 + AAC
 * at /live, RTSP-over-HTTP on the same port) on a free loopback port until close().
 */
public class Camera implements Closeable {

    private static final String USER = "admin";
    private static final String PASSWORD = "secret";

    private final int port;
    private final Process process;

    public Camera() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        process = new ProcessBuilder("/usr/bin/python3", new File("stubs/camera.py").getAbsolutePath(),
                String.valueOf(port), USER, PASSWORD).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    close();
                    throw new IOException("camera.py did not start", e);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    public String getUrl() {
        return "rtsp://" + USER + ":" + PASSWORD + "@127.0.0.1:" + port + "/live";
    }

    public String getUser() {
        return USER;
    }

    public String getPassword() {
        return PASSWORD;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
