/*
 * Downloads images into the app's files directory under mhxp/images, naming each file by the hash
 * the caller supplies, and can later delete files this instance never requested. Each download
 * runs on its own new thread and reports success through a callback. downloadedImages records
 * every requested hash so that cleanup keeps those files. exists and expandImageHash map a hash to
 * the same path that download writes.
 */
package com.solvavex.mhcrosspromo.managers;

import android.content.Context;
import android.util.Log;

import com.solvavex.mhcrosspromo.helpers.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class ImageManager {
    public interface ImageManagerCallback {
        void onSuccess();
    }

    public Context context;

    /**
     * Filled by download on the calling thread before its worker thread starts, so a cleanup run
     * right after a batch of download calls already keeps files still being fetched.
     */
    public ArrayList<String> downloadedImages = new ArrayList<>();

    public ImageManager(Context _context) {
        context = _context;
    }

    public void download(final String imageURL, final String fileHash, final ImageManagerCallback callback) {
        downloadedImages.add(fileHash);
        // The callback runs on this background thread, both after a download and when the file was
        // already present; on any exception it is not called and the error is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imageURL);
                    File file = new File(getFileDir().getAbsoluteFile() + "/" + fileHash);

                    if (!file.exists()) {
                        URLConnection ucon = url.openConnection();
                        InputStream is = ucon.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        // The buffer starts at 50 bytes and grows as bytes are appended one at a
                        // time until the stream ends.
                        ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();

                        if (callback != null) {
                            callback.onSuccess();
                        }

                        Log.d("MHXP", "File downloaded: " + file.getAbsolutePath());
                    } else {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        Log.d("MHXP", "File exists: " + file.getAbsolutePath());
                    }

                } catch (Exception e) {
                    Log.d("MHXP", "Error: " + e);
                }
            }
        }).start();
    }

    /**
     * Deletes each file in the image directory that Utils.arrayListHas doesn't find in
     * downloadedImages; on a fresh instance with no download calls, that is every file.
     */
    public void cleanup() {
        File dir = new File(String.valueOf(getFileDir().getAbsoluteFile()));
        if (dir.isDirectory()) {
            String[] children = dir.list();

            for (int i = 0; i < children.length; i++) {
                if (!Utils.arrayListHas(downloadedImages, children[i])) {
                    new File(dir, children[i]).delete();
                    Log.d("MHXP", "Deleted file: " + children[i]);
                }
            }
        }
    }

    public String expandImageHash(String imageHash) {
        File file = new File(getFileDir().getAbsoluteFile() + "/" + imageHash);
        return file.getAbsolutePath();
    }

    public boolean exists(String imageHash) {
        File file = new File(getFileDir().getAbsoluteFile() + "/" + imageHash);
        return file.exists();
    }

    private File getFileDir() {
        File cache = new File(this.context.getFilesDir(), "mhxp/images");
        if (!cache.exists()) {
            // mkdirs can fail when the directory has appeared in the meantime, for example from
            // another download thread; the isDirectory check accepts it then.
            if (!cache.mkdirs() && !cache.isDirectory()) {
                Log.d("MHXP", "failed to create directory " + cache.getAbsolutePath());
                // Inside download, a null here leads into its catch, which only logs.
                return null;
            }
        }
        return cache;
    }
}
