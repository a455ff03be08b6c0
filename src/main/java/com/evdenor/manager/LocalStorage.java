/*
 * Adds private-file access to the preference store it extends. Each file method takes a
 * WeakReference rather than a Context, and a cleared reference gives null or false instead of an
 * error. I/O failures are swallowed the same way.
 */
package com.evdenor.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

/** The push SDK's preferences plus its files in the app's private storage (crash traces). */
class LocalStorage extends PreferenceStore {
    LocalStorage(Context context) {
        super(context);
    }

    String[] listFiles(WeakReference<Context> ref, FilenameFilter filter) {
        Context context = ref.get();
        // File.list may itself return null, so callers must handle null even when the context is
        // still alive.
        return context == null ? null : context.getFilesDir().list(filter);
    }

    String readFile(WeakReference<Context> ref, String name) {
        Context context = ref.get();
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), name);
        // The buffer is sized from the file's length. A missing file gives length 0 and then a
        // FileNotFoundException, so the method returns null.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked, hence the loop. A file that shrank stops the
            // loop at end of stream, and only the bytes read are decoded.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    boolean writeFile(WeakReference<Context> ref, String name, String content) {
        Context context = ref.get();
        if (context == null) {
            return false;
        }
        // MODE_PRIVATE replaces any existing content rather than appending.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    boolean deleteFile(WeakReference<Context> ref, String name) {
        Context context = ref.get();
        return context != null && context.deleteFile(name);
    }
}
