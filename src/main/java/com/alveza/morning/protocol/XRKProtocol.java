package com.alveza.morning.protocol;

public class XRKProtocol {
    private String path;
    private String originalUrl;

    public final static String PROTOCOL_FLAG = "xrk://";

    public String getPath () {
        return path;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public XRKProtocol(String url) {
        originalUrl = url;
    }

    public static XRKProtocol parse(String url) {
        XRKProtocol xrkUrl = new XRKProtocol(url);

        // The prefix test ignores case but the kept path does not, and without the prefix the path
        // stays null.
        if(url.toLowerCase().startsWith(PROTOCOL_FLAG)) {
            xrkUrl.path = url.substring(PROTOCOL_FLAG.length());
        }

        return xrkUrl;
    }

}
