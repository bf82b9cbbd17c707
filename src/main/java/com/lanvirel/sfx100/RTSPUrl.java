package com.lanvirel.sfx100;

class RTSPUrl {

    private String url;

    private String host;

    private int port = 554;

    private String user;

    private String password;

    /**
     * Parse rtsp://user:pass@host:port/path; the credentials are kept apart from the URL.
     */
    public RTSPUrl(String u){

        String rest = u.substring(u.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash);

        int at = authority.lastIndexOf('@');
        if (at >= 0){
            String credentials = authority.substring(0, at);
            int colon = credentials.indexOf(':');
            user = colon < 0 ? credentials : credentials.substring(0, colon);
            password = colon < 0 ? "" : credentials.substring(colon + 1);
            authority = authority.substring(at + 1);
        }

        int colon = authority.lastIndexOf(':');
        host = colon < 0 ? authority : authority.substring(0, colon);
        if (colon >= 0) port = Integer.parseInt(authority.substring(colon + 1));

        url = "rtsp://" + authority + path;

    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getUri() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

}
