/*
 * Keeps objects by string key in memory and also serializes each one with Java object streams to a
 * file of that name under an "obj_cache" folder in the app's files directory. Loading the class
 * lists the files already on disk, so values saved in an earlier run can still be found. setObject
 * writes the file first and then the in-memory copy. getObject looks in memory first and falls
 * back to reading the file, keeping the result in memory. Both methods synchronize on the class.
 */
package com.valrelia.client.app.utils.cache;

import com.valrelia.client.app.EDJApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ObjectCache {
    private static File rootFolder;
    /**
     * File names known to be on disk, seeded from the folder at class load. getObject reads a file
     * only for a key listed here.
     */
    private static List<String> keys = new ArrayList<String>();
    private static Hashtable<String, Object> objs;
    static {
        // Runs when the class is first used, so the EDJApp instance must already exist at that
        // point.
        init();
        objs = new Hashtable<String, Object>();
    }

    private static void init() {
        rootFolder = new File(EDJApp.getInstance().getFilesDir(), "obj_cache");
        if (!rootFolder.exists()) {
            rootFolder.mkdir();
        } else {
            String[] files = rootFolder.list();
            for (int i = 0; i < files.length; i++) {
                keys.add(files[i]);
            }
        }
    }

    public synchronized static void setObject(String key, Object obj) {
        try {
            File file = new File(rootFolder, key);
            if (file.exists()) {
                file.delete();
            }
            // A null value deletes the file and both entries, so a later getObject returns null.
            if (obj == null) {
                keys.remove(key);
                objs.remove(key);
                return;
            }
            file.createNewFile();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(obj);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even if writing the file threw, so the value is still served from memory
        // during this run.
        objs.put(key, obj);
        keys.add(key);
    }

    public synchronized static <T>T getObject(String key) {
        if (objs.containsKey(key)) {
            return (T)objs.get(key);
        } else if (keys.contains(key)) {
            // A listed key whose file has since gone yields null.
            File file = new File(rootFolder, key);
            if(!file.exists()) {
                return null;
            }
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                Object object;
                try {
                    object = in.readObject();
                } finally {
                    in.close();
                }
                objs.put(key, object);
                return (T)object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    return null;
    }
}
