/*
 * Writes files and folders into a zip archive. zipFiles opens the output, then for each listed
 * file passes its parent directory and name to addToZip, which recurses into folders so entry
 * names stay relative to that parent. Empty folders get a directory entry of their own.
 */
package com.ym.ecpark.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private static void addToZip(String path, String srcFile, ZipOutputStream zip) throws Exception {
        if (zip == null) {
            return;
        }

        // path is the fixed parent prefix and srcFile the relative name that becomes the entry
        // name, so zipping /data/logs with path "/data/" yields entries such as "logs/a.txt".
        File folder = new File(path + srcFile);
        int length;
        if (folder.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream inputStream = new FileInputStream(folder);
            try {
                zip.putNextEntry(zipEntry);
                byte[] buffer = new byte[4096];

                while ((length = inputStream.read(buffer)) != -1) {
                    zip.write(buffer, 0, length);
                }
            } finally {
                // The input stream is closed before closeEntry, even when reading or writing
                // fails.
                inputStream.close();
            }

            zip.closeEntry();
        } else {
            String[] fileNames = folder.list();
            // An empty folder still gets an entry whose name ends in a separator, so it is kept in
            // the archive.
            if (fileNames.length <= 0) {
                zip.putNextEntry(new ZipEntry(srcFile + File.separator));
                zip.closeEntry();
            }

            for (String file : fileNames) {
                addToZip(path, srcFile + File.separator + file, zip);
            }
        }

    }

    public static void zipFiles(List<File> fileList, String zipPath) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));

        try {
            for (int i = 0; i < fileList.size(); ++i) {
                File file = fileList.get(i);
                addToZip(file.getParent() + File.separator, file.getName(), zip);
            }

            // finish writes the archive's central directory; close in finally releases the file
            // even when adding an entry throws, though a partial zip then stays on disk.
            zip.finish();
        } finally {
            zip.close();
        }
    }
}
