/*
 * Keeps a local log of named events in checkEvent.log, one JSON line per event. The static
 * initializer picks the directory once: a folder on external storage when write permission is
 * granted, otherwise an app-private directory. addEvent appends, getAllEvents parses each line
 * back through EventEntity.getInstance, and clearEvents deletes the file. I/O errors are printed,
 * not thrown.
 */
package cc.sylerel.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import cc.sylerel.framework.bean.EventEntity;
import cc.sylerel.framework.utils.x;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * 关键事件的本地记录，保存在 checkEvent.log 中，每行一条
 */
public class CheckEventUtils {
    private static File BASE_PATH = null;
    private static File CHECK_EVENT_FILE = null;

    static {
        checkInit();
    }

    private static void checkInit() {
        // Checked only at class load, so a permission granted later does not move the file.
        if (ContextCompat.checkSelfPermission(x.app(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            BASE_PATH = new File(Environment.getExternalStorageDirectory(), "/raltato");
        } else {
            BASE_PATH = x.app().getDir("raltato", Context.MODE_PRIVATE);
        }
        BASE_PATH.mkdirs();
        CHECK_EVENT_FILE = new File(BASE_PATH, "checkEvent.log");
    }

    public static ArrayList<EventEntity> getAllEvents() {
        ArrayList<EventEntity> ret = new ArrayList<>();
        // A missing file yields an empty list.
        if (CHECK_EVENT_FILE.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(CHECK_EVENT_FILE));
                String content;
                // An exception stops reading, and the events parsed before it are still returned.
                while ((content = reader.readLine()) != null) {
                    EventEntity eventEntity = EventEntity.getInstance(content);
                    ret.add(eventEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(reader);
            }
        }
        return ret;
    }

    public static void addEvent(String name) {
        // Stamps the event with the current wall-clock time in milliseconds.
        addEvent(name, System.currentTimeMillis());
    }

    public static void addEvent(String name, long time) {
        EventEntity eventEntity = new EventEntity();
        eventEntity.setName(name);
        eventEntity.setTime(time);
        BufferedWriter writer = null;
        try {
            // Append mode, so events pile up until clearEvents removes the file.
            writer = new BufferedWriter(new FileWriter(CHECK_EVENT_FILE, true));
            writer.write(eventEntity.toJson());
            writer.newLine();
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(writer);
        }
    }

    public static void clearEvents() {
        CHECK_EVENT_FILE.delete();
    }

    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
