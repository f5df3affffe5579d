// Stand-in for the pomelo Java client (com.netease.pomelo.PomeloClient): requests, notifies and pushes as one JSON object per line over TCP.
package com.netease.pomelo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wire format, one JSON object per line (UTF-8):
 * request {"id":N,"route":R,"body":{...}} answered by {"id":N,"body":{...}};
 * notify {"route":R,"body":{...}} (no answer); push from the server {"route":R,"body":{...}}.
 * When the connection drops, the listeners of route "disconnect" receive {"route":"disconnect","body":{"reason":...}}.
 */
public class PomeloClient {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 10000;

    private final String host;
    private final int port;
    private Socket socket;
    private OutputStream out;
    private int nextId = 1;
    private final Map<Integer, DataCallBack> callbacks = new HashMap<>();
    private final Map<String, List<DataListener>> listeners = new HashMap<>();
    private volatile boolean connected;
    private volatile boolean closing;
    private boolean disconnectEmitted;

    public PomeloClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * This connects over a raw TCP socket and exchanges newline-delimited JSON. The pomelo Java
     * client instead speaks socket.io, so a real pomelo server does not understand this stub.
     */
    public void connect() throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        socket = s;
        out = s.getOutputStream();
        connected = true;
        final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(in);
            }
        }, "pomelo-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        return connected;
    }

    public void request(String route, JSONObject msg, DataCallBack callback) {
        int id;
        synchronized (this) {
            id = nextId++;
            callbacks.put(id, callback);
        }
        try {
            JSONObject packet = new JSONObject();
            packet.put("id", id);
            packet.put("route", route);
            packet.put("body", msg == null ? new JSONObject() : msg);
            write(packet);
        } catch (JSONException | IOException e) {
            DataCallBack cb;
            synchronized (this) {
                cb = callbacks.remove(id);
            }
            if (cb != null) {
                cb.responseData(error(e.toString()));
            }
        }
    }

    public void notify(String route, JSONObject msg) {
        try {
            JSONObject packet = new JSONObject();
            packet.put("route", route);
            packet.put("body", msg == null ? new JSONObject() : msg);
            write(packet);
        } catch (JSONException | IOException ignored) {
            // like pomelo: a notify has no answer
        }
    }

    public synchronized void on(String route, DataListener listener) {
        List<DataListener> list = listeners.get(route);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(route, list);
        }
        list.add(listener);
    }

    public void disconnect() {
        closing = true;
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void write(JSONObject packet) throws IOException {
        if (!connected) {
            throw new IOException("not connected");
        }
        byte[] line = (packet.toString() + "\n").getBytes(UTF8);
        synchronized (out) {
            out.write(line);
            out.flush();
        }
    }

    private void read(BufferedReader in) {
        String reason = "closed";
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                dispatch(new JSONObject(line));
            }
        } catch (IOException | JSONException e) {
            reason = e.toString();
        }
        connected = false;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        List<DataCallBack> pending;
        synchronized (this) {
            pending = new ArrayList<>(callbacks.values());
            callbacks.clear();
        }
        for (DataCallBack cb : pending) {
            cb.responseData(error("disconnected"));
        }
        if (!closing) {
            try {
                JSONObject body = new JSONObject();
                body.put("reason", reason);
                JSONObject msg = new JSONObject();
                msg.put("route", "disconnect");
                msg.put("body", body);
                emit("disconnect", msg);
            } catch (JSONException ignored) {
                // cannot happen with plain strings
            }
        }
    }

    private void dispatch(JSONObject packet) {
        if (packet.has("id") && !packet.has("route")) {
            DataCallBack cb;
            synchronized (this) {
                cb = callbacks.remove(packet.optInt("id"));
            }
            if (cb != null) {
                JSONObject body = packet.optJSONObject("body");
                cb.responseData(body == null ? new JSONObject() : body);
            }
        } else {
            emit(packet.optString("route"), packet);
        }
    }

    private void emit(String route, JSONObject msg) {
        List<DataListener> list;
        synchronized (this) {
            if ("disconnect".equals(route)) {
                if (disconnectEmitted) {
                    return;
                }
                disconnectEmitted = true;
            }
            List<DataListener> l = listeners.get(route);
            list = l == null ? new ArrayList<DataListener>() : new ArrayList<>(l);
        }
        DataEvent event = new DataEvent(this, msg);
        for (DataListener listener : list) {
            listener.receiveData(event);
        }
    }

    private static JSONObject error(String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", 500);
            body.put("message", message);
        } catch (JSONException ignored) {
            // cannot happen with plain strings
        }
        return body;
    }
}
