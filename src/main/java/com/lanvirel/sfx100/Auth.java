/*
 * Builds RTSP Authorization header lines from a server's WWW-Authenticate challenge. The
 * constructor records whether the scheme is Digest and stores every key=value pair of the
 * challenge under a lower-cased key. isDigest tells the caller whether to use encodeBasic or
 * encodeDigest, and encodeDigest reads the stored realm and nonce.
 */
package com.lanvirel.sfx100;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Auth {

    private boolean digest;

    private Map<String, String> challenge = new HashMap<String, String>();

    private String user;

    private String password;

    /**
     * Create from a WWW-Authenticate value (Digest realm="...", nonce="..." or Basic realm="...").
     */
    public Auth(String header, String user, String password){

        this.user = user;
        this.password = password;

        // Compares the first six characters after trimming without regard to case, so "digest
        // realm=..." also counts as Digest.
        digest = header.trim().regionMatches(true, 0, "Digest", 0, 6);

        // Quotes are optional and a value stops at a quote or comma; for realm="home",
        // nonce="ab12" this stores realm→home and nonce→ab12, and a repeated key keeps its last
        // value.
        Matcher m = Pattern.compile("(\\w+)=\"?([^\",]*)\"?").matcher(header);
        while (m.find()){
            challenge.put(m.group(1).toLowerCase(), m.group(2));
        }

    }

    public boolean isDigest() {
        return digest;
    }

    public String encodeBasic(){
        String credentials = user + ":" + password;
        // NO_WRAP keeps the Base64 text on one line so the header line is not split.
        return "Authorization: Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * RFC 2617 MD5 digest without qop; params hold "method" and "uri".
     */
    public String encodeDigest(Map<String, String> params){

        String realm = challenge.get("realm");
        String nonce = challenge.get("nonce");
        String uri = params.get("uri");

        // HA1 and HA2 are lowercase hex MD5 strings, and the response hashes HA1:nonce:HA2 joined
        // by colons.
        String ha1 = md5(user + ":" + realm + ":" + password);
        String ha2 = md5(params.get("method") + ":" + uri);
        String response = md5(ha1 + ":" + nonce + ":" + ha2);

        return String.format("Authorization: Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\"",
                user, realm, nonce, uri, response);

    }

    private static String md5(String s){
        try {
            StringBuilder hex = new StringBuilder();
            // Uses the platform default charset for the bytes; each of the 16 digest bytes becomes
            // two lowercase hex digits, giving 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())){
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
