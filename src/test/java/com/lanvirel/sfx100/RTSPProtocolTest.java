/*
 * Checks RTSP request building, reply parsing and RTP depacketizing with no network involved.
 * request() gives a command the fixed CSeq 7 and session S1 and returns its request text,
 * base64-decoded when the command is set to use HTTP; reply() feeds it a header and a body as if
 * they had been received. The last test pushes hand-built RTP packets through a single RTPFrame
 * and compares the listener events, in order, against the expected Annex B units, formats and
 * audio units. rtp() and that test share the time and frame fields.
 */
package com.lanvirel.sfx100;

import static org.junit.Assert.*;

import android.media.MediaFormat;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.Buffer;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTSPProtocolTest {

    /**
     * Video on payload type 96 (H264 with a 90000 clock), audio on 97 (MPEG4-GENERIC at 44100 Hz,
     * one channel, control stream=1).
     */
    static final String SDP = "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
            + "a=fmtp:96 sprop-parameter-sets=Z0LAFdkBQfsBagwMDUoAAAMAAgAAAwApHixckA==,aMuMsg==\r\n"
            + "m=audio 0 RTP/AVP 97\r\na=rtpmap:97 MPEG4-GENERIC/44100/1\r\na=fmtp:97 mode=AAC-hbr;"
            + "config=1208;sizelength=13;indexlength=3;indexdeltalength=3\r\na=control:stream=1\r\n";

    /**
     * An npt range starting at 0.000, fed by the PLAY and PAUSE replies and read by rtp().
     */
    private final RTSPTime time = new RTSPTime("npt", "0.000", "");
    private final RTPFrame frame = new RTPFrame();

    private static String request(RTSPCommand c, String url, Auth auth, boolean http) {
        c.setcSeq(7);
        c.setSession("S1");
        c.setAuth(auth);
        c.setUseHTTP(http);
        c.startWithURL(new RTSPUrl(url));
        byte[] data = c.getTransaction().getRequest().getData();
        // Flag 0 is Base64.DEFAULT.
        return new String(http ? Base64.decode(data, 0) : data);
    }

    private static void reply(RTSPCommand c, String head, String body) {
        c.receivedResponse(head.getBytes(), body == null ? null : body.getBytes());
    }

    private static String hex(byte[] b) {
        return ByteString.of(b).hex();
    }

    @Test
    public void requestsCarryCSeqSessionUserAgentAndAuthorization() {
        // With no Auth, no Authorization header is written.
        assertFalse(request(new RTSPOptions(), "rtsp://c/l", null, false).contains("Authorization"));

        // A Digest challenge with realm r and nonce n, answered as user u with password p.
        Auth digest = new Auth("Digest realm=\"r\", nonce=\"n\"", "u", "p");
        RTSPPlay play = new RTSPPlay();
        play.setRtspTime(new RTSPTime("npt", "0.000", ""));
        String m = request(play, "rtsp://u:p@c:80/l", digest, false);
        // The credentials are stripped from the URL in both the request line and the digest uri,
        // and the Range header comes from the RTSPTime given to the command.
        assertTrue(m, m.startsWith("PLAY rtsp://c:80/l RTSP/1.0\r\nCSeq: 7\r\n")
                && m.contains("\r\nSession: S1\r\n") && m.contains("\r\nRange: npt=0.000-\r\n") && m.contains("User-Agent: ")
                && m.contains("\r\nAuthorization: Digest username=\"u\", realm=\"r\", nonce=\"n\", uri=\"rtsp://c:80/l\", "
                + "response=\"c0c899c10f8cd0a8fc1589d10baa3bba\"\r\n"));

        // Over HTTP the request is base64.
        m = request(new RTSPSetup(2), "rtsp://c/l/stream=0", digest, true);
        // RTSPSetup(2) asks for interleaved channels 2 and 3. The uri differs here, so the digest
        // response differs too.
        assertTrue(m, m.startsWith("SETUP rtsp://c/l/stream=0 RTSP/1.0\r\nCSeq: 7\r\n")
                && m.contains("\r\nTransport: RTP/AVP/TCP;unicast;interleaved=2-3\r\n")
                && m.contains("response=\"6dffb5b3e906b8e0f17c0242ab6c5339\""));

        // OPTIONS, DESCRIBE and PAUSE all carry the same Basic header.
        for (RTSPCommand c : new RTSPCommand[]{new RTSPOptions(), new RTSPDescribe(), new RTSPPause()}) {
            m = request(c, "rtsp://c/l", new Auth("Basic realm=\"r\"", "u", "p"), false);
            assertTrue(m, m.contains("\r\nCSeq: 7\r\n") && m.contains("\r\nSession: S1\r\n") && m.contains("User-Agent: ")
                    && m.contains("\r\nAuthorization: Basic dTpw\r\n"));
        }
    }

    @Test
    public void repliesFillDescribePlayPauseRedirectAndAnnounce() {
        RTSPDescribe describe = new RTSPDescribe();
        request(describe, "rtsp://c/l", null, false);
        reply(describe, "RTSP/1.0 401 Unauthorized\r\nCSeq: 7\r\nWWW-Authenticate: Digest realm=\"r\", nonce=\"n\"\r\n\r\n", null);
        // A 401 marks that authentication is needed and keeps the challenge text exactly as
        // received.
        assertEquals("true Digest realm=\"r\", nonce=\"n\"", describe.isNeedAuth() + " " + describe.getAuthHeader());
        // Another CSeq's 200 is not ours.
        reply(describe, "RTSP/1.0 200 OK\r\nCSeq: 6\r\n\r\n", SDP);
        assertNull(describe.getMediaSession());
        // With the matching CSeq, the SDP becomes a MediaSession whose subsessions are keyed by
        // media type, in SDP order.
        reply(describe, "RTSP/1.0 200 OK\r\nCSeq: 7\r\n\r\n", SDP);
        MediaSession session = describe.getMediaSession();
        assertEquals("[video, audio]", session.getSubsessions().keySet().toString());
        MediaSubsession audio = session.getSubsessions().get("audio");
        // fmtp keys are stored upper-cased, so sizelength=13 is read back as SIZELENGTH.
        assertEquals("stream=1 13", audio.getControl() + " " + audio.getAttributes().getFmtp().get("SIZELENGTH"));

        RTSPPlay play = new RTSPPlay();
        play.setRtspTime(time);
        request(play, "rtsp://c/l", null, false);
        reply(play, "RTSP/1.0 200 OK\r\nCSeq: 7\r\nRange: npt=12.500-\r\nScale: 2.0\r\nRTP-Info: url=rtsp://c/l/"
                + "stream=0;seq=1;rtptime=900000, url=rtsp://c/l/stream=1;seq=2;rtptime=5\r\n\r\n", null);
        // "npt=12.500-" gives rangeFrom "12.500", an empty rangeTo and from 12500 ms. The rtpTime
        // 900000 comes from the first RTP-Info entry, and the scale 2.0 from the Scale header.
        assertEquals("npt 12.500  12500 900000 2.0", time.getRangeType() + " " + time.getRangeFrom() + " "
                + time.getRangeTo() + " " + time.getFrom() + " " + time.getRtpTime() + " " + play.getScale());

        RTSPPause pause = new RTSPPause();
        pause.setRtspTime(time);
        reply(pause, "RTSP/1.0 200 OK\r\nCSeq: 8\r\n\r\n", null);
        // A reply with no Range leaves from at 12500.
        assertEquals(12500, time.getFrom());
        reply(pause, "RTSP/1.0 200 OK\r\nCSeq: 8\r\nRange: npt=20-30\r\n\r\n", null);
        // npt=20-30 moves from to 20000 ms.
        assertEquals(20000, time.getFrom());

        RTSPRedirect redirect = new RTSPRedirect();
        reply(redirect, "REDIRECT rtsp://c/l RTSP/1.0\r\nCSeq: 9\r\nLocation: rtsp://d/l\r\n"
                + "Range: npt=0.000000-3600.000000\r\n\r\n", null);
        // Only the start of the range is kept: "0.000000-3600.000000" gives "0.000000".
        assertEquals("rtsp://d/l 0.000000", redirect.getLocation() + " " + redirect.getRange());
        reply(redirect, "REDIRECT rtsp://c/l RTSP/1.0\r\nCSeq: 9\r\nRange: npt=now-\r\n\r\n", null);
        assertEquals("now", redirect.getRange());

        // The server's own request, with its own CSeq.
        RTSPAnnounce announce = new RTSPAnnounce();
        reply(announce, "ANNOUNCE rtsp://c/l RTSP/1.0\r\nCSeq: 3\r\nContent-Type: application/sdp\r\n\r\n", SDP);
        // Payload type 97 is found as the announced audio.
        assertTrue(announce.getMediaSession().checkAudio(97));
    }

    private void rtp(int pt, long timestamp, int... payload) {
        // A 12-byte RTP header (version 2, the payload type with marker clear, sequence 1, the
        // timestamp, SSRC 1) followed by the payload. Since every packet has sequence 1, ordering
        // can only come from the order of the calls.
        Buffer b = new Buffer().writeByte(0x80).writeByte(pt).writeShort(1).writeInt((int) timestamp).writeInt(1);
        for (int x : payload) b.writeByte(x);
        RTP rtp = new RTP(b);
        rtp.setRtspTime(time);
        frame.processRTP(rtp);
    }

    @Test
    public void rtpFramesBecomeAnnexBVideoAndAacAudio() {
        // The base rtptime is 900000, so a video timestamp becomes a tick of (ts - 900000) / 90
        // ms: 909000 gives 100, and 936000 gives 400.
        time.setRtpInfo("url=rtsp://c/l/stream=0;seq=1;rtptime=900000");
        time.parse();
        List<String> events = new ArrayList<>();
        frame.setSession(new MediaSession(SDP));
        frame.delegate = new RTPFrame.OnRTSPFrameListener() {
            public void newNALUnit(VideoFrameBuffer f, boolean key, long ts) {
                events.add("video " + hex(f.getData()) + " " + key + " " + f.getTick());
            }
            public void newAudioNALUnit(AudioFrameBuffer f, long ts) {
                events.add("audio " + hex(f.getData()) + " " + ts);
            }
            public void mediaFormatReady(MediaFormat m, StreamInfo info) {
                events.add(m.getString(MediaFormat.KEY_MIME) + " " + info.getWidth() + "x" + info.getHeight() + " "
                        + hex(m.getByteBuffer("csd-0").array()).substring(0, 10) + " " + hex(m.getByteBuffer("csd-1").array()));
            }
            public void audioMediaFormatReady(MediaFormat m) {
                events.add(m.getString(MediaFormat.KEY_MIME) + " " + m.getInteger(MediaFormat.KEY_SAMPLE_RATE) + " "
                        + hex(m.getByteBuffer("csd-0").array()));
            }
        };
        rtp(96, 909000, 0x7c, 0x45, 9); // FU-A end whose start was lost: dropped
        rtp(96, 909000, 0x67, 0x42); // SPS: not forwarded
        rtp(96, 909000, 0x41, 0x9a);
        // The three FU-A pieces are joined behind a single NAL header, giving 65 then 01 02, 03,
        // 04, with tick 200.
        rtp(96, 918000, 0x7c, 0x85, 1, 2); // FU-A start, IDR
        rtp(96, 918000, 0x7c, 0x05, 3);
        rtp(96, 918000, 0x7c, 0x45, 4);
        rtp(96, 927000, 0x5c, 0xc1, 5); // FU-A start and end, non-IDR
        rtp(96, 936000, 0x78, 0, 2, 0x67, 0x42, 0, 2, 0x65, 6, 0, 2, 0x41, 7); // STAP-A: SPS, IDR, non-IDR
        // Audio timestamps are reported raw (44100 and 45124). The first four payload bytes are
        // stripped, leaving 21 10.
        rtp(97, 44100, 0, 16, 0, 16, 0x21, 0x10);
        rtp(97, 45124, 0, 16, 0, 16, 0x21, 0x11);
        // The first non-IDR unit is emitted before the video format, which arrives just before the
        // first IDR. The format holds the start-coded SPS and PPS as csd-0 and csd-1. The audio
        // format comes before the first audio unit.
        assertEquals(Arrays.asList("video 00000001419a false 100", "video/avc 320x240 0000000167 0000000168cb8cb2",
                "video 000000016501020304 true 200", "video 000000014105 false 300", "video 000000016506 true 400",
                "video 000000014107 false 400", "audio/mp4a-latm 44100 1208",
                "audio 2110 44100", "audio 2111 45124"), events);
    }

}
