package app.log.util;

import java.io.File;

/**
 * File steps of the file logger.
 */
public class FileUtils {

    public static boolean fileExists(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * The length in bytes, or -1 when the file is missing or cannot be read.
     */
    public static long getFileSize(File file) {
        if (!fileExists(file)) {
            return -1;
        }
        try {
            return file.length();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Creates the folders and the empty file dirPath/fileName if they are missing. Returns the file,
     * or null when it could not be created.
     */
    public static File createFile(String dirPath, String fileName) {
        if (dirPath == null || fileName == null) {
            return null;
        }
        try {
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, fileName);
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
