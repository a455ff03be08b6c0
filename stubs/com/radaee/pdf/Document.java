/*
 * Stand-in for the RadaeePDF SDK's Document (com.radaee.pdf.Document), a commercial PDF renderer that no registry
 * serves. h(path, password) opens a file with the SDK's result codes (0 open, -10 access denied or invalid path,
 * -3 damaged or not a PDF); b() closes it. Nothing is rendered.
 */
package com.radaee.pdf;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Document {
    private File file;

    /**
     * The password is ignored here, unlike the SDK, which needs it to open an encrypted PDF.
     */
    public int h(String path, String password) {
        if (path == null) {
            return -10;
        }
        Uri uri = Uri.parse(path);
        File f = new File("file".equals(uri.getScheme()) ? uri.getPath() : path);
        if (!f.canRead()) {
            return -10;
        }
        byte[] head = new byte[5];
        try (InputStream in = new FileInputStream(f)) {
            if (in.read(head) != 5 || !"%PDF-".equals(new String(head, "US-ASCII"))) {
                return -3;
            }
        } catch (IOException e) {
            return -10;
        }
        file = f;
        return 0;
    }

    public void b() {
        file = null;
    }
}
