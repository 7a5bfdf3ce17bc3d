/*
 * Builds paths inside one fixed folder under the external storage root, creating the folder when
 * needed, and writes the profile bitmap there under one fixed name. createFile only names a path;
 * saveImageFile creates the folder first and then overwrites the same file on every save.
 */
package com.jalrenex.activities.imagePicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files for the profile photo, kept in one folder on external storage where the camera app can
 * write too.
 */
public class FileUtils {
    private static final String FOLDER_NAME = "jalrenex";
    private static final String SAVED_IMAGE_NAME = "profile_image_square.jpg";

    private static File getFolder() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
    }

    /**
     * Returns true when the folder exists afterwards.
     */
    public static boolean createDefaultFolder(Context context) {
        File folder = getFolder();
        // mkdirs returns false when the folder already exists, so isDirectory supplies true for
        // that case.
        return folder.mkdirs() || folder.isDirectory();
    }

    /**
     * The file is not created here; the camera writes it.
     */
    public static File createFile(String name) {
        return new File(getFolder(), name);
    }

    /**
     * Writes the bitmap as a JPEG into the folder, replacing the previous one, and returns the
     * file.
     */
    public static File saveImageFile(Context context, Bitmap bitmap) throws IOException {
        createDefaultFolder(context);
        File file = createFile(SAVED_IMAGE_NAME);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG quality is 90 of 100; the finally block closes the stream even when compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }
}
