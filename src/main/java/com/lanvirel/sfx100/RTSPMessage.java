/*
 * Holds one RTSP message in either direction. The byte-array constructor takes a server reply and
 * keeps the body as text; when headers are present, it parses the status code and CSeq out of
 * them. The other constructor assembles a request line, CSeq and headers into the text that
 * getData returns, base64-encoded on one line when useHTTP is set. Both constructors print the
 * message to standard output.
 */
package com.lanvirel.sfx100;

import android.util.Base64;

import java.util.ArrayList;

class RTSPMessage {

    private int cSeq;

    private String method;

    private String url;

    private String session;

    private boolean useHTTP;

    private int code;

    private String messageBody;

    private ArrayList<String> messageHeaders;

    private String message;

    public RTSPMessage(byte[] headerBytes, byte[] bodyBytes, boolean useHttp) {

        if (headerBytes != null)
            message = new String(headerBytes);

        if (bodyBytes != null)
            messageBody = new String(bodyBytes);

        useHTTP = useHttp;

        System.out.println("RTSPMessage = " + message);

        if (messageBody != null)
            System.out.println("RTSPMessage = " + messageBody);

        // With null header bytes nothing is parsed, leaving code 0 and messageHeaders null.
        if (message != null) parseMessage();

    }

    /**
     * Parse headers and body.
     */
    private void parseMessage(){

        // Splitting on runs of CR and LF drops blank lines; a leading line break can still yield
        // one empty string, which the length check skips.
        String[] strings = message.split("[\\r\\n]+");

        messageHeaders = new ArrayList<String>(4);

        String line;

        for (int i = 0; i < strings.length; i++){

            line = strings[i];

            if (line.length() > 0){

                if (line.startsWith("RTSP")){

                    String[] codes = line.split(" ");

                    // The code is the second space-separated token, e.g. "RTSP/1.0 401
                    // Unauthorized" gives 401.
                    code = Integer.parseInt(codes[1]);

                } else {

                    // Every line other than the status line is kept whole, so callers match
                    // headers by prefix and strip the name themselves.
                    messageHeaders.add(line);

                    if (line.startsWith("CSeq")){

                        String[] cSeqs = line.split(" ");

                        // "CSeq: 7" gives 7; the value must follow a single space.
                        cSeq = Integer.parseInt(cSeqs[1]);

                    }

                }

            }

        }

    }

    public int getCode() {
        return code;
    }

    public byte[] getData(){
        // Returns the encoded text for requests built with useHTTP, using the platform default
        // charset.
        return message.getBytes();
    }

    public String getMessageBody() {
        return messageBody;
    }

    public ArrayList<String> getMessageHeaders() {
        return messageHeaders;
    }

    public String getMethod() {
        return method;
    }

    public String getSession() {
        return session;
    }

    public String getUrl() {
        return url;
    }

    public int getcSeq() {
        return cSeq;
    }

    public boolean isUseHTTP() {
        return useHTTP;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageHeaders(ArrayList<String> messageHeaders) {
        this.messageHeaders = messageHeaders;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseHTTP(boolean useHTTP) {
        this.useHTTP = useHTTP;
    }

    public void setcSeq(int cSeq) {
        this.cSeq = cSeq;
    }

    public RTSPMessage(String method, String url, int cSeq, ArrayList<String> messageHeaders,
                       boolean useHTTP){

        this.method = method;

        this.url = url;

        this.cSeq = cSeq;

        this.useHTTP = useHTTP;

        // The request line and CSeq always come first, e.g. "PLAY <url> RTSP/1.0" then "CSeq: 2".
        StringBuilder builder = new StringBuilder(String.format("%s %s RTSP/1.0\r\nCSeq: %d\r\n", method, url, cSeq));

        if (messageHeaders != null){
            for (String header : messageHeaders){
                builder.append(String.format("%s\r\n", header));
            }
        }

        // The empty line ends the header block; this constructor adds no body.
        builder.append("\r\n");

        // Credentials are masked in the log output.
        System.out.println("RTSPMessage = "
                + builder.toString().replaceAll("(?im)^(Authorization:).*$", "$1 <redacted>"));

        if (useHTTP){
            message = Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);
        } else {
            message = builder.toString();
        }

    }

}
