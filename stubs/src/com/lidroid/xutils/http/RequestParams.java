// Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams: headers and multipart body parts.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<String[]>();
    // each part is {name, String value} or {name, File}
    private final List<Object[]> bodyParts = new ArrayList<Object[]>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParts.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParts.add(new Object[]{name, file});
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public List<Object[]> getBodyParts() {
        return bodyParts;
    }
}
