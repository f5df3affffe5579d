/*
 * Converts any object to a cache entry by Java serialization into an in-memory buffer and back
 * again, with keys passed through unchanged. Failures are printed to the error stream rather than
 * thrown.
 */
package io.galvafen.app.gcache.transcoder;

import io.galvafen.app.gcache.interfaces.Cache;
import io.galvafen.app.gcache.interfaces.Transcoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Desp: Object编码解码器
 */
public class ObjectTranscoder implements Transcoder<String, Object> {

    @Override
    public Cache.Entry encode(Object value, int ttl) {
        ObjectOutputStream out = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // If writing fails, the stack trace is printed and the entry still gets whatever bytes had
        // reached the buffer, possibly none.
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(value);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Errors while closing are ignored, since the serialized bytes already sit in bos.
                out.close();
            } catch (IOException ex) {
            }
        }

        return new Cache.Entry(bos.toByteArray(), ttl);
    }

    @Override
    public Object decode(Cache.Entry entry) {
        // Stays null, and is returned as null, when the data cannot be read or its class cannot be
        // found.
        Object object = null;
        ObjectInputStream in = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(entry.getData());

        try {
            in = new ObjectInputStream(bis);
            object = in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        return object;
    }

    @Override
    public String decodeKey(String key) {
        return key;
    }
}
