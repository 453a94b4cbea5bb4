/*
 * Singleton file cache for images, with one subfolder per Type under a base path. Each source path
 * is turned into a file name by keeping only its letters and digits, cut to 255 characters.
 * setBasePath must be called first, because it creates the folders and every lookup resolves
 * against basePath. clear empties each type folder but keeps the folders.
 */
package com.dalnoro.android.data;

import com.dalnoro.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageCache {
    private static ImageCache ourInstance = new ImageCache();
    private static final int MAX_FILE_NAME = 255;
    private File basePath;

    public static ImageCache getInstance() {
        return ourInstance;
    }

    public void setBasePath(File path) {
        this.basePath = path;
        createFolders();
    }

    /**
     * Deletes only the direct children of each folder. File.delete fails on a non-empty subfolder,
     * so such a folder would stay.
     */
    public void clear() {
        for (Type type : Type.values()) {
            File dir = getFileForType(type);
            if (dir.exists()) {
                File[] containingFiles = dir.listFiles();
                if (containingFiles != null) {
                    for (File file : containingFiles) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Each constant's toString gives its subfolder name under basePath.
     */
    public enum Type {
        EFFECT_ICON("effect_icon"),
        PREVIEWS("preview"),
        EXAMPLE_PREVIEW("example_preview"),
        RADIOS("radio"),
        EXAMPLE("example");

        private final String text;

        Type(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private void createFolders() {
        for (Type type : Type.values()) {
            getFileForType(type).mkdirs();
        }
    }

    public void saveDataFromPath(InputStream inputStream, Type type, String path) throws IOException {
        File file = getFileForPath(path, type);
        Util.saveInputStreamToFile(inputStream, file);
    }

    /**
     * Returns null when no cached file exists for the path. The caller owns the returned stream
     * and must close it.
     */
    public InputStream getStreamForPath(String path, Type type) {
        File file = getFileForPath(path, type);
        InputStream ip;
        try {
            ip = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        return ip;
    }

    private File getFileForPath(String path, Type type) {
        String filename = getFilenameForPath(path);
        File typeFile = getFileForType(type);

        return new File(typeFile, filename);
    }

    private File getFileForType(Type type) {
        return new File(basePath, type.toString());
    }

    private static String getFilenameForPath(String path) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                builder.append(path.charAt(i));
            }
        }

        String fileName = builder.toString();
        // 255 characters is the usual limit for one file name component.
        if (fileName.length() > MAX_FILE_NAME) {
            fileName = fileName.substring(0, MAX_FILE_NAME);
        }

        return fileName;
    }
}
