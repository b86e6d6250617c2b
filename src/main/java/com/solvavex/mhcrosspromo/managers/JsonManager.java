/*
 * Keeps one JSON document as mhxp/data.json in the app's files directory: save overwrites it and
 * get reads it back whole. Both convert text with the platform default charset and log errors
 * instead of throwing.
 */
package com.solvavex.mhcrosspromo.managers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class JsonManager {
    Context context;

    public JsonManager(Context _context) {
        this.context = _context;
    }

    public void save(String jsonDataContent) {
        try {
            FileOutputStream outputStream = new FileOutputStream(getFileDir().getAbsoluteFile() + "/data.json");
            try {
                outputStream.write(jsonDataContent.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            Log.e("MHXP", e.getMessage());
        }
    }

    /**
     * Returns null when the file is missing or unreadable, and "" when it exists but is empty; the
     * file length sets the buffer size.
     */
    public String get() {
        try {
            File file = new File(getFileDir().getAbsoluteFile() + "/data.json");
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            try {
                inputStream.read(bytes);
            } finally {
                inputStream.close();
            }

            return new String(bytes);
        } catch (Exception e) {
            Log.e("MHXP", e.getMessage());
            return null;
        }
    }

    private File getFileDir() {
        File cache = new File(this.context.getFilesDir(), "mhxp");
        // Returns null when the directory can't be made; save and get then fail inside their try
        // blocks and log.
        if (!cache.exists()) {
            if (!cache.mkdirs()) {
                Log.d("MHXP", "failed to create directory " + cache.getAbsolutePath());
                return null;
            }
        }
        return cache;
    }
}
