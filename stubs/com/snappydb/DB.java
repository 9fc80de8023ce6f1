// Stands in for SnappyDB's com.snappydb.DB (its served AAR holds only native code no JVM loads):
// a persistent key-value store, one file per key in its folder, values written with kryo.
package com.snappydb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DB {

    private final File mDir;
    private final Kryo mKryo = new Kryo();
    private boolean mOpen = true;

    DB(File dir) throws SnappydbException {
        mDir = dir;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Could not create the database folder " + dir);
        }
        mKryo.setRegistrationRequired(false);
        mKryo.setReferences(true);
        mKryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    }

    public synchronized void put(String key, Object value) throws SnappydbException {
        File file = fileOf(key);
        if (value == null) {
            throw new SnappydbException("Value must not be null");
        }
        File tmp = new File(mDir, file.getName() + ".tmp");
        try (Output out = new Output(new FileOutputStream(tmp))) {
            mKryo.writeClassAndObject(out, value);
        } catch (IOException | RuntimeException e) {
            throw new SnappydbException("Could not write " + key, e);
        }
        if (!tmp.renameTo(file)) {
            throw new SnappydbException("Could not store " + key);
        }
    }

    public void putInt(String key, int value) throws SnappydbException {
        put(key, value);
    }

    public String get(String key) throws SnappydbException {
        return get(key, String.class);
    }

    public int getInt(String key) throws SnappydbException {
        return get(key, Integer.class);
    }

    public boolean getBoolean(String key) throws SnappydbException {
        return get(key, Boolean.class);
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        return get(key, className);
    }

    public synchronized <T> T get(String key, Class<T> className) throws SnappydbException {
        File file = fileOf(key);
        if (!file.isFile()) {
            throw new SnappydbException("Key not found: " + key);
        }
        Object value;
        try (Input in = new Input(new FileInputStream(file))) {
            value = mKryo.readClassAndObject(in);
        } catch (IOException | RuntimeException e) {
            throw new SnappydbException("Could not read " + key, e);
        }
        if (!className.isInstance(value)) {
            throw new SnappydbException("Value of " + key + " is not a " + className.getName());
        }
        return className.cast(value);
    }

    public synchronized boolean exists(String key) throws SnappydbException {
        return fileOf(key).isFile();
    }

    public synchronized void del(String key) throws SnappydbException {
        File file = fileOf(key);
        if (file.exists() && !file.delete()) {
            throw new SnappydbException("Could not delete " + key);
        }
    }

    /**
     * Unlike SnappyDB, which closes its LevelDB store here, this stub keeps no handle open between
     * calls, so closing only makes later calls on this instance throw, and the data stays in the
     * folder.
     */
    public synchronized void close() throws SnappydbException {
        mOpen = false;
    }

    /** Deletes the store and all its data. */
    public synchronized void destroy() throws SnappydbException {
        mOpen = false;
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        if (mDir.exists() && !mDir.delete()) {
            throw new SnappydbException("Could not destroy " + mDir);
        }
    }

    private File fileOf(String key) throws SnappydbException {
        if (!mOpen) {
            throw new SnappydbException("Database is closed");
        }
        if (key == null || key.isEmpty()) {
            throw new SnappydbException("Key must not be empty");
        }
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            name.append(String.format("%02x", b));
        }
        return new File(mDir, name.toString());
    }
}
