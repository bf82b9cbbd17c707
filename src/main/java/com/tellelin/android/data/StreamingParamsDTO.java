/*
 * Picks the port for RTSP streaming. Over HTTP the constructors force the port to 443; otherwise
 * it is 554 or a port the caller gives.
 */
package com.tellelin.android.data;

import java.io.Serializable;

public class StreamingParamsDTO implements Serializable {

    private static final int DEFAULT_RTSP_OVER_HTTPS_PORT = 443;
    private static final int DEFAULT_RTSP_OVER_HTTP_PORT = 80;
    private static final int DEFAULT_RTSP_PORT = 554;

    private boolean rtspOverHttp;
    private int port;

    public StreamingParamsDTO(boolean rtspOverHttp) {
        this.rtspOverHttp = rtspOverHttp;
        if (rtspOverHttp) {
            port = DEFAULT_RTSP_OVER_HTTPS_PORT;
        }else {
            port = DEFAULT_RTSP_PORT;
        }
    }

    /**
     * The port argument is ignored when rtspOverHttp is true: (true, 8554) yields port 443, while
     * (false, 8554) keeps 8554.
     */
    public StreamingParamsDTO(boolean rtspOverHttp, int port) {
        this.rtspOverHttp = rtspOverHttp;
        if (rtspOverHttp) {
            this.port = DEFAULT_RTSP_OVER_HTTPS_PORT;
        }else {
            this.port = port;
        }
    }

    public int getPort() {
        return port;
    }

    public boolean isRtspOverHttp() {
        return rtspOverHttp;
    }

    /**
     * Neither setter recomputes the other field, so changing rtspOverHttp later leaves the earlier
     * port in place.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public void setRtspOverHttp(boolean rtspOverHttp) {
        this.rtspOverHttp = rtspOverHttp;
    }
}
