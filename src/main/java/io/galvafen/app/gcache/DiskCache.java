/*
 * Stores each entry as one file in dir, named by the lowercase hex MD5 of the key, holding an
 * 8-byte expiry time followed by the data bytes. get reads a file back and deletes it when it has
 * expired or cannot be read. put writes a file and then calls trim, which deletes files with the
 * oldest modification time until the directory's total size is within maxBytes. Reads do not
 * change a file's modification time, so eviction follows write order, not use.
 */
package io.galvafen.app.gcache;

import io.galvafen.app.gcache.interfaces.Cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Desp: 磁盘缓存，每个 key 一个文件（文件名为 key 的 MD5），内容为过期时间 + 数据；超出容量时删除最旧的文件
 */
class DiskCache implements Cache {

    private final File dir;
    private final long maxBytes;

    DiskCache(File dir, long maxBytes) {
        this.dir = dir;
        this.maxBytes = maxBytes;
        dir.mkdirs();
    }

    @Override
    public Entry get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expireTime = in.readLong();
            // The file length minus the 8-byte long header gives the data length, e.g. a 108-byte
            // file holds 100 data bytes.
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            // The Entry constructor adds its ttl to the current time, so passing the remaining
            // time rebuilds about the same expiry; it is capped at Integer.MAX_VALUE because Entry
            // takes an int.
            long ttl = expireTime - System.currentTimeMillis();
            if (ttl <= 0) {
                file.delete();
                return null;
            }
            return new Entry(data, (int) Math.min(ttl, Integer.MAX_VALUE));
        } catch (IOException e) {
            // A file that is too short for its header or data fails readLong or readFully, is
            // deleted and counts as a miss.
            file.delete();
            return null;
        }
    }

    @Override
    public void put(String key, Entry entry) {
        // The directory is created again here in case it was removed after construction.
        dir.mkdirs();
        File file = fileOf(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(entry.getExpireTime());
            out.write(entry.getData());
        } catch (IOException e) {
            // A write that fails part way leaves a partial file, which is deleted; trim is skipped
            // because nothing was added.
            file.delete();
            return;
        }
        trim();
    }

    @Override
    public void remove(String key) {
        fileOf(key).delete();
    }

    @Override
    public void clear() {
        // Deletes every entry in dir, including files this cache did not write; delete fails on a
        // subdirectory that is not empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Sizes are summed over every file on each call, so the check needs no stored size.
        if (total <= maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example with maxBytes 100 and files of 40 (oldest), 50 and 70 bytes (total 160):
        // deleting the 40 leaves 120, deleting the 50 leaves 70, then the loop stops. A new file
        // larger than maxBytes is deleted as well.
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileOf(String key) {
        try {
            // Hashing gives every key a fixed 32-character file name, whatever characters the key
            // holds; b & 0xff keeps the hex of negative bytes at two digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, sb.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 are required on every Java platform, so this path is not expected to
            // run.
            throw new RuntimeException(e);
        }
    }
}
