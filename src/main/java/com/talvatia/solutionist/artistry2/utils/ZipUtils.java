package com.talvatia.solutionist.artistry2.utils;

import com.talvatia.solutionist.artistry2.activity.ConnectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Folder helpers for the product images: unpacking a downloaded archive and removing a folder.
 */
public class ZipUtils {

    /**
     * Unpacks the archive into the folder, each picture under the name it is kept under there
     * (ConnectActivity.getProductRename), without the thumbnail of the picture it replaces.
     */
    public static void unzip(InputStream in, String targetDir) throws IOException {
        File root = new File(targetDir);
        root.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                File file = new File(root, ConnectActivity.getProductRename(entry.getName()));
                new File(file.getPath() + ".thumb").delete();
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int len; (len = zis.read(buffer)) > 0; ) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteFolder(String path) {
        FileManager.deleteDir(new File(path), true);
    }
}
