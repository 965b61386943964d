/*
 * Thin static wrappers over Environment, Context.getExternalFilesDir, File and FileOutputStream,
 * so callers build storage paths and open output files through one class. No state is kept, and
 * each method returns exactly what the wrapped call returns.
 */
package com.solmetor.app.android.core.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The files and folders the app reads and writes: shared external storage and the app's own
 * external files folder.
 */
public class FileAccessHelper {

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getExternalStoragePublicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    public static String getEnvironmentDocuments() {
        return Environment.DIRECTORY_DOCUMENTS;
    }

    /**
     * The file under the app's external files folder of that type (null: its root).
     */
    public static File getExternalFile(Context context, String type, String path) {
        // getExternalFilesDir returns null when the shared storage is not available; new
        // File(null, path) then holds just path on its own.
        return new File(context.getExternalFilesDir(type), path);
    }

    public static File getFile(File directory, String name) {
        return new File(directory, name);
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public static FileOutputStream getFileOutputStream(String path, boolean append) throws FileNotFoundException {
        // With append false an existing file is truncated on opening; a missing file is created,
        // but a missing folder gives FileNotFoundException.
        return new FileOutputStream(path, append);
    }

    public static FileOutputStream getFileOutputStream(File file) throws FileNotFoundException {
        // Always truncates, since this overload has no append flag.
        return new FileOutputStream(file);
    }
}
