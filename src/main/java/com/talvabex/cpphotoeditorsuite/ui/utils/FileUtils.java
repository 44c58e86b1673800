package com.talvabex.cpphotoeditorsuite.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File helpers for the saved pictures. Paths may be plain or "file://" URIs.
 */
public class FileUtils {

    private static final String FILE_SCHEME = "file://";

    /**
     * Writes the bitmap to &lt;external storage&gt;/folderName/fileName.png (.jpg for JPEG).
     *
     * @return the absolute path of the written file, or null on failure
     */
    public static String saveFileInSDCard(Context context, Bitmap bitmap, String folderName, String fileName,
                                          Bitmap.CompressFormat format) {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Last path segment, e.g. "a.png" for "file:///sdcard/x/a.png".
     */
    public static String getFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getFileNameWithoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Extension in lower case without the dot; "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = getFileNameFromURL(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    public static boolean deleteFileFromPath(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path.startsWith(FILE_SCHEME) ? path.substring(FILE_SCHEME.length()) : path);
        return file.exists() && file.delete();
    }

    /**
     * Adds a "file://" URI for each png, jpg or jpeg file in dirPath, newest first.
     */
    public static void listAllFiles(String dirPath, ArrayList<String> out) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            String ext = getFileExtension(file.getName());
            if (file.isFile() && (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg"))) {
                out.add(FILE_SCHEME + file.getAbsolutePath());
            }
        }
    }

    /**
     * Gives a plain path the "file://" scheme that Universal Image Loader needs.
     */
    public static String validateFileUrl(String path) {
        return path == null || path.contains("://") ? path : FILE_SCHEME + path;
    }
}
