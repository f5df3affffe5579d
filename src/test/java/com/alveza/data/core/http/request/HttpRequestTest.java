/*
 * Checks where HttpRequest puts the parameters added to it. GET and DELETE append them
 * form-encoded to the URL's query, joined with & when the URL already has a query, and have no
 * body. POST and PUT leave the URL unchanged and return the parameters as a UTF-8 form body. The
 * requests are only built and read, never sent.
 */
package com.alveza.data.core.http.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alveza.data.core.http.response.HttpMethod;
import com.alveza.morning.controller.listener.HttpBaseListener;
import com.alveza.data.core.http.response.HttpError;

import org.junit.Test;

import java.util.HashMap;

public class HttpRequestTest {

    /**
     * The header map starts empty and the listener ignores both outcomes, because these tests read
     * only the URL and the body.
     */
    private static HttpRequest request(String url, HttpMethod method) {
        return new HttpRequest(url, method, new HashMap<String, String>(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
            }

            @Override
            public void fail(HttpError httpError) {
            }
        });
    }

    @Test
    public void urlMethodsCarryParamsInTheQuery() throws Exception {
        HttpRequest get = request("http://h/p", HttpMethod.GET);
        get.addParam("q", "a b&c");
        // A space becomes + and & becomes %26, so one value cannot split into two parameters.
        assertEquals("http://h/p?q=a+b%26c", get.getUrl());
        assertNull(get.getRequestBody());

        HttpRequest delete = request("http://h/p?x=1", HttpMethod.DELETE);
        delete.addParam("name", "早安");
        // The existing x=1 stays first, and the non-ASCII value is percent-encoded as its UTF-8
        // bytes.
        assertEquals("http://h/p?x=1&name=%E6%97%A9%E5%AE%89", delete.getUrl());

        HttpRequest indexed = request("http://h/p", HttpMethod.GET);
        indexed.addParam("ids", new String[]{"7"});
        // An array value is sent as name[index]=value, and the brackets are percent-encoded too.
        assertEquals("http://h/p?ids%5B0%5D=7", indexed.getUrl());
    }

    @Test
    public void bodyMethodsCarryParamsFormEncoded() throws Exception {
        HttpRequest post = request("http://h/p", HttpMethod.POST);
        post.addParam("name", "早安 1");
        assertEquals("http://h/p", post.getUrl());
        assertArrayEquals("name=%E6%97%A9%E5%AE%89+1".getBytes("UTF-8"), post.getRequestBody());

        HttpRequest put = request("http://h/p", HttpMethod.PUT);
        put.addParam("city", (String) null);
        // A null value is kept as an empty value, not dropped.
        assertArrayEquals("city=".getBytes("UTF-8"), put.getRequestBody());

        // With no parameters, a body method returns null rather than an empty array.
        assertNull(request("http://h/p", HttpMethod.POST).getRequestBody());
    }

    @Test
    public void aUrlReadTwiceCarriesItsQueryOnce() {
        // Reading getUrl must not append the query a second time.
        HttpRequest get = request("http://h/p", HttpMethod.GET);
        get.addParam("q", "1");
        get.getUrl();
        assertEquals("http://h/p?q=1", get.getUrl());
    }
}
