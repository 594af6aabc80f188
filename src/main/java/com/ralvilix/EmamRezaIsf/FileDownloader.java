/*
 * Copies what a URL serves into a file, as MainActivity.DownloadFile asks. A failure is printed
 * and leaves what was written so far.
 */
package com.ralvilix.EmamRezaIsf;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloader {
    public static void downloadFile(String fileUrl, File file, String fileName, Context context) {
        try (InputStream in = new URL(fileUrl).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
