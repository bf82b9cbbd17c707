/*
 * Plays an RTSP stream with RTP interleaved on one TCP connection, or through an HTTP tunnel made
 * of a GET connection for replies and a POST connection for requests. start makes a decoder for
 * the Surface and runs stream on its own thread: connect, then play sends OPTIONS, DESCRIBE, SETUP
 * and PLAY, then readNext loops, handing RTP packets to RTPFrame, which feeds MediaDecoder.
 * Requests are numbered by CSeq and parked in pending until readNext matches their reply. The
 * reader thread and the single sender thread used by pause and resume share cSeq, session, auth
 * and the output stream through the synchronized request. stop clears running and closes the
 * sockets so a blocked read ends.
 */
package com.lanvirel.sfx100;

import android.util.Log;
import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.Buffer;

public class RTSPClient {

    private static final String TAG = RTSPClient.class.getSimpleName();

    /**
     * Case-insensitive and multi-line, so it matches the header at the start of any line of the
     * collected head.
     */
    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)");
    private static final Pattern CSEQ = Pattern.compile("(?im)^CSeq:\\s*(\\d+)");

    /**
     * Milliseconds allowed for each TCP connect.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    // Interleaved channels (RTP; RTCP on the next one).
    private static final int VIDEO_CHANNEL = 0;
    /**
     * Audio uses channels 2 and 3 so that video keeps 0 and 1; SETUP asks for these numbers in its
     * Transport header, and readNext checks them again.
     */
    private static final int AUDIO_CHANNEL = 2;

    public interface Listener {
        void onVideoSize(int width, int height);
        void onTick(long tick);
        void onError(String message);
    }

    private RTSPUrl url;

    private boolean useHTTP;

    private int port;

    /**
     * Written by stop on the caller's thread and read by the streaming thread.
     */
    private volatile boolean running;

    private Listener listener;

    private MediaDecoder decoder;

    // Sends pause / resume off the caller's thread.
    private ExecutorService sender;

    // RTSP connection, or the tunnel's GET connection.
    private volatile Socket socket;

    // The tunnel's POST connection.
    private volatile Socket postSocket;

    private DataInputStream in;

    private OutputStream out;

    /**
     * Last sequence number used; it is reset to 0 on each connect, so the first request is 1.
     */
    private int cSeq;

    private Auth auth;

    /**
     * Session id from the last SETUP reply, attached to every later request.
     */
    private String session;

    /**
     * Stays null until play builds it; send uses that to hold back pause and resume.
     */
    private volatile RTSPTime rtspTime;

    private RTPFrame rtpFrame;

    // Commands waiting for their response, by CSeq.
    private Map<Integer, RTSPCommand> pending = new ConcurrentHashMap<Integer, RTSPCommand>();

    /**
     * Set by readNext when a REDIRECT arrives; stream then reconnects to it instead of reporting
     * an error.
     */
    private RTSPUrl redirect;

    public RTSPClient(String url, boolean useHTTP, int port){
        this.url = new RTSPUrl(url);
        this.useHTTP = useHTTP;
        this.port = port;
    }

    public void start(Surface surface, Listener listener){
        this.listener = listener;
        // The decoder and sender exist only after start; pause and resume do nothing until PLAY
        // has set rtspTime.
        decoder = new MediaDecoder(surface, listener);
        sender = Executors.newSingleThreadExecutor();
        running = true;
        new Thread(new Runnable() {
            public void run() {
                stream();
            }
        }, TAG).start();
    }

    public void pause(){
        // Takes the current RTSPTime, then is queued for the sender thread.
        RTSPPause pause = new RTSPPause();
        pause.setRtspTime(rtspTime);
        send(pause);
    }

    public void resume(){
        RTSPPlay play = new RTSPPlay();
        play.setRtspTime(rtspTime);
        send(play);
    }

    public void stop(){
        running = false;
        // shutdownNow drops queued pause and resume requests; closing the sockets makes the
        // reader's blocked read throw, so it sees that running is false.
        if (sender != null) sender.shutdownNow();
        close();
    }

    /**
     * Play until stopped or an error; a REDIRECT plays its location instead.
     */
    private void stream(){

        while (running){

            try {
                connect();
                play();
                while (running) readNext();
            } catch (Exception e) {
                // Errors after stop and the exception thrown for a redirect are not reported; any
                // other error ends the loop and reaches the listener once.
                if (running && redirect == null){
                    running = false;
                    Log.v(TAG, "Stopped on error: " + e);
                    listener.onError(e.toString());
                }
            }

            // The sockets are closed on every pass, whether the session ended by error, stop or
            // redirect.
            close();

            if (redirect != null){
                Log.v(TAG, "Redirected to " + redirect.getUrl());
                url = redirect;
                // The port follows the redirect target, replacing the one given to the
                // constructor.
                port = url.getPort();
                redirect = null;
            }

        }

        // Reached only once running is false, so the decoder is released on the same thread that
        // fed it frames.
        sender.shutdown();
        decoder.release();

    }

    private void close(){
        try {
            if (socket != null) socket.close();
            if (postSocket != null) postSocket.close();
        } catch (IOException e) {
            Log.v(TAG, "Close: " + e);
        }
    }

    /**
     * Connect to host:port, through the HTTP tunnel (GET for replies, POST for requests) with useHTTP.
     */
    private void connect() throws IOException {

        // Per-connection state is reset so a redirected session starts again at CSeq 1 without the
        // old auth, session or RTP state.
        cSeq = 0;
        auth = null;
        session = null;
        rtspTime = null;
        pending.clear();
        rtpFrame = new RTPFrame();
        // RTP packets from this connection go through a fresh RTPFrame to the decoder.
        rtpFrame.delegate = decoder;

        socket = new Socket();
        socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();

        if (useHTTP){

            // Both tunnel requests use the URL's raw path, or / when it has none.
            String path = URI.create(url.getUrl()).getRawPath();
            if (path.isEmpty()) path = "/";
            // A 22-character hex cookie, sent on both the GET and POST connections, lets the
            // server pair them.
            String cookie = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

            out.write(String.format("GET %s HTTP/1.0\r\nx-sessioncookie: %s\r\nAccept: application/x-rtsp-tunnelled\r\n"
                    + "Pragma: no-cache\r\nCache-Control: no-cache\r\n\r\n", path, cookie).getBytes());
            out.flush();

            // Only an HTTP/1.0 or 1.1 200 status opens the tunnel; the headers are then skipped up
            // to the blank line, leaving in at the first tunnelled reply.
            String status = readLine();
            if (!status.matches("HTTP/1\\.[01] 200.*")) throw new IOException("Tunnel refused: " + status);
            while (!readLine().isEmpty());

            postSocket = new Socket();
            postSocket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT);
            // From here on, requests go out on the POST connection, while replies and RTP still
            // arrive on the GET one.
            out = postSocket.getOutputStream();
            // The large Content-Length announces a body big enough to carry all later requests on
            // this connection.
            out.write(String.format("POST %s HTTP/1.0\r\nx-sessioncookie: %s\r\nContent-Type: application/x-rtsp-tunnelled\r\n"
                    + "Pragma: no-cache\r\nCache-Control: no-cache\r\nContent-Length: 32767\r\n"
                    + "Expires: Sun, 9 Jan 1972 00:00:00 GMT\r\n\r\n", path, cookie).getBytes());
            out.flush();

        }

    }

    /**
     * OPTIONS, DESCRIBE (again with Auth on a 401), SETUP per subsession, PLAY.
     */
    private void play() throws IOException {

        // Each exchange blocks until its reply is read; RTP that arrives in the meantime is
        // decoded as usual.
        exchange(new RTSPOptions(), url);

        RTSPDescribe describe = new RTSPDescribe();
        exchange(describe, url);
        // When DESCRIBE asks for credentials and the URL has a user, the same command is sent
        // again with a new CSeq and an Authorization header built from the challenge; auth then
        // stays set for every later request.
        if (describe.isNeedAuth() && url.getUser() != null){
            auth = new Auth(describe.getAuthHeader(), url.getUser(), url.getPassword());
            exchange(describe, url);
        }
        // check runs after the retry, so a failed retry ends the session with the final reply's
        // code.
        check(describe, "DESCRIBE");

        MediaSession mediaSession = describe.getMediaSession();
        rtpFrame.setSession(mediaSession);

        // Video is set up before audio, sections missing from the SDP are skipped, and the session
        // id of the last SETUP is kept.
        for (String media : new String[]{"video", "audio"}){
            MediaSubsession subsession = mediaSession.getSubsessions().get(media);
            if (subsession == null) continue;
            RTSPSetup setup = new RTSPSetup(media.equals("video") ? VIDEO_CHANNEL : AUDIO_CHANNEL);
            exchange(setup, controlUrl(subsession.getControl()));
            check(setup, "SETUP");
            session = setup.getSession();
        }

        // Play starts at npt 0 with an open end; the video clock rate, when present, sets the RTP
        // ticks per ms.
        RTSPTime time = new RTSPTime("npt", "0.000", "");
        MediaSubsession video = mediaSession.getSubsessions().get("video");
        if (video != null) time.setRtpClock(video.getClockRate());
        // Published before PLAY so that packets read during the exchange already get the time.
        rtspTime = time;

        RTSPPlay play = new RTSPPlay();
        play.setRtspTime(time);
        exchange(play, url);
        check(play, "PLAY");

        Log.v(TAG, "Playing " + url.getUrl());

    }

    private void check(RTSPCommand command, String method) throws IOException {
        if (!command.getTransaction().checkTransaction())
            throw new IOException(method + " failed: " + command.getTransaction().getResponse().getCode());
    }

    private RTSPUrl controlUrl(String control){
        if (control == null || control.equals("*")) return url;
        if (control.startsWith("rtsp://")) return new RTSPUrl(control);
        return new RTSPUrl(url.getUrl() + (url.getUrl().endsWith("/") ? "" : "/") + control);
    }

    /**
     * Send a command and read until its response came.
     */
    private void exchange(RTSPCommand command, RTSPUrl target) throws IOException {
        request(command, target);
        while (pending.containsKey(command.getcSeq())) readNext();
    }

    /**
     * Synchronized because the streaming thread and the sender thread both call it; numbering and
     * writing happen together, so CSeq order matches the order on the wire.
     */
    private synchronized void request(RTSPCommand command, RTSPUrl target) throws IOException {

        command.setcSeq(++cSeq);
        command.setSession(session);
        command.setAuth(auth);
        command.setUseHTTP(useHTTP);
        command.startWithURL(target);

        // Registered before writing, so a fast reply finds its command.
        pending.put(cSeq, command);
        out.write(command.getTransaction().getRequest().getData());
        out.flush();

    }

    private void send(final RTSPCommand command){
        // Dropped before PLAY has set rtspTime, or after stop.
        if (rtspTime == null || !running) return;
        sender.execute(new Runnable() {
            public void run() {
                try {
                    // Always targets the base URL, and an IO failure is only logged.
                    request(command, url);
                } catch (IOException e) {
                    Log.v(TAG, "Request failed: " + e);
                }
            }
        });
    }

    /**
     * Read one interleaved frame (to RTPFrame) or one RTSP message (a response, REDIRECT or ANNOUNCE).
     */
    private void readNext() throws IOException {

        int b = in.read();
        if (b < 0) throw new EOFException("Connection closed");

        if (b == '$'){
            // An interleaved frame is one channel byte, a 16-bit big-endian length, then the
            // packet.
            int channel = in.readUnsignedByte();
            byte[] data = new byte[in.readUnsignedShort()];
            in.readFully(data);
            // RTCP on channels 1 and 3 is read to keep the stream aligned, then discarded.
            if (channel == VIDEO_CHANNEL || channel == AUDIO_CHANNEL){
                RTP rtp = new RTP(new Buffer().write(data));
                // Each packet gets the current RTSPTime before RTPFrame processes it.
                rtp.setRtspTime(rtspTime);
                rtpFrame.processRTP(rtp);
            }
            return;
        }

        // Header up to the blank line, then Content-Length bytes of body.
        StringBuilder head = new StringBuilder();
        // The first byte was already read to test for '$', so it is put back at the front of the
        // first line.
        for (String line = (char) b + readLine(); !line.isEmpty(); line = readLine()){
            head.append(line).append("\r\n");
        }
        // Header lines are rebuilt with CRLF endings, without the closing blank line.
        byte[] headerBytes = head.toString().getBytes();

        byte[] body = null;
        Matcher m = CONTENT_LENGTH.matcher(head);
        if (m.find()){
            // Without Content-Length, the body stays null.
            body = new byte[Integer.parseInt(m.group(1))];
            in.readFully(body);
        }

        if (head.indexOf("RTSP/") == 0){
            m = CSEQ.matcher(head);
            // A reply that has no CSeq, or whose CSeq has no pending command, is read and dropped.
            RTSPCommand command = m.find() ? pending.remove(Integer.parseInt(m.group(1))) : null;
            if (command != null) command.receivedResponse(headerBytes, body);
        } else if (head.indexOf("REDIRECT") == 0){
            RTSPRedirect redirectCommand = new RTSPRedirect();
            redirectCommand.receivedResponse(headerBytes, body);
            // The exception unwinds play or the read loop; stream then sees redirect set and
            // reconnects.
            redirect = new RTSPUrl(redirectCommand.getLocation().trim());
            throw new IOException("Redirected");
        } else if (head.indexOf("ANNOUNCE") == 0){
            RTSPAnnounce announce = new RTSPAnnounce();
            announce.receivedResponse(headerBytes, body);
            // A new description replaces the session RTPFrame uses; an ANNOUNCE without one
            // changes nothing.
            if (announce.getMediaSession() != null) rtpFrame.setSession(announce.getMediaSession());
        }

    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        // Reads bytes up to LF and drops every CR; each byte becomes one char.
        for (int c = in.read(); c != '\n'; c = in.read()){
            if (c < 0) throw new EOFException("Connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

}
