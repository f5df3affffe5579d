// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: multipart POST and file download over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs each request on a shared pool of three daemon threads. send writes headers and any
 * multipart body, then reads the whole reply as UTF-8 text. download resumes a file with a Range
 * header, appends only on a 206 reply, and may rename it from Content-Disposition. Every callback
 * is posted to the main looper, so onStart, onLoading (at most once per second, plus a final call)
 * and one onSuccess or onFailure arrive in order. Unlike xUtils, both methods return nothing
 * instead of an HttpHandler, so a request cannot be cancelled, and send gives only String results.
 */
public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;
    private static final long RATE = 1000;
    private static final String COMPLETE_MSG = "maybe the file has downloaded completely";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                postStart(callBack);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        for (String[] h : params.getHeaders()) {
                            if (h[1] != null) conn.setRequestProperty(h[0], h[1]);
                        }
                        if (!params.getBodyParts().isEmpty()) {
                            writeMultipart(conn, params.getBodyParts(), callBack);
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        postFailure(callBack, new HttpException(code, reason(conn, code)));
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, conn.getContentLength(), 0, callBack);
                    in.close();
                    postSuccess(callBack, new String(out.toByteArray(), "UTF-8"));
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(e));
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                postStart(callBack);
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) dir.mkdirs();
                    long existing = autoResume && file.exists() ? file.length() : 0;

                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (existing > 0) conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    int code = conn.getResponseCode();
                    if (code == 416 && existing > 0) {
                        postFailure(callBack, new HttpException(code, COMPLETE_MSG));
                        return;
                    }
                    if (code >= 300) {
                        postFailure(callBack, new HttpException(code, reason(conn, code)));
                        return;
                    }
                    boolean append = code == 206;
                    long current = append ? existing : 0;
                    long length = conn.getContentLength();
                    long total = length < 0 ? -1 : length + current;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        copy(in, out, total, current, callBack);
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (autoRename) {
                        String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) file = renamed;
                        }
                    }
                    postSuccess(callBack, file);
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(e));
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private void writeMultipart(HttpURLConnection conn, List<Object[]> parts, RequestCallBack<?> callBack)
            throws IOException {
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        List<byte[]> heads = new ArrayList<byte[]>();
        long total = 0;
        for (Object[] part : parts) {
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
            if (part[1] instanceof File) {
                File f = (File) part[1];
                sb.append("; filename=\"").append(f.getName()).append("\"\r\n");
                sb.append("Content-Type: application/octet-stream\r\n\r\n");
                total += f.length();
            } else {
                sb.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
                sb.append(part[1] == null ? "" : part[1]);
            }
            sb.append("\r\n");
            byte[] head = sb.toString().getBytes("UTF-8");
            heads.add(head);
            total += head.length;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        total += end.length;

        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        long current = 0;
        long last = 0;
        for (int i = 0; i < parts.size(); i++) {
            byte[] head = heads.get(i);
            Object value = parts.get(i)[1];
            if (value instanceof File) {
                // head holds the part header followed by the trailing CRLF: split them around the file bytes
                out.write(head, 0, head.length - 2);
                InputStream in = new FileInputStream((File) value);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        if (now - last >= RATE) {
                            last = now;
                            postLoading(callBack, total, current, true);
                        }
                    }
                } finally {
                    in.close();
                }
                out.write(head, head.length - 2, 2);
                current += head.length;
            } else {
                out.write(head);
                current += head.length;
            }
        }
        out.write(end);
        out.flush();
        out.close();
        postLoading(callBack, total, total, true);
    }

    private void copy(InputStream in, OutputStream out, long total, long current, RequestCallBack<?> callBack)
            throws IOException {
        byte[] buf = new byte[8192];
        long last = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (now - last >= RATE) {
                last = now;
                postLoading(callBack, total, current, false);
            }
        }
        postLoading(callBack, total < 0 ? current : total, current, false);
    }

    private static String reason(HttpURLConnection conn, int code) throws IOException {
        String msg = conn.getResponseMessage();
        return msg == null ? String.valueOf(code) : msg;
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) return null;
        int i = disposition.indexOf("filename=");
        if (i < 0) return null;
        String name = disposition.substring(i + 9).trim();
        int semi = name.indexOf(';');
        if (semi >= 0) name = name.substring(0, semi).trim();
        name = new File(name.replace("\"", "")).getName();
        return name.length() == 0 ? null : name;
    }

    private void postStart(final RequestCallBack<?> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private void postLoading(final RequestCallBack<?> callBack, final long total, final long current,
                             final boolean isUploading) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, isUploading);
            }
        });
    }

    private <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void postFailure(final RequestCallBack<?> callBack, final HttpException e) {
        final String msg = e.getMessage() != null ? e.getMessage() : String.valueOf(e.getCause());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }
}
