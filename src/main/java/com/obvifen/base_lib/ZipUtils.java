/*
 * Packs a file or a whole directory tree into one zip archive: ZipFolder opens the output stream
 * and ZipFiles walks the tree depth-first, writing one entry per file and per directory into that
 * shared stream.
 */
package com.obvifen.base_lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
    /**
     * Zips a folder (or a single file) to zipFileString. Entries keep the folder's own name as
     * their first path part, e.g. "logs/a.txt" for folder .../logs.
     */
    public static void ZipFolder(String srcFileString, String zipFileString) throws Exception
    {
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
        try
        {
            File file = new File(srcFileString);
            ZipFiles(file, file.getName(), outZip);
        }
        finally
        {
            // Closing the stream also writes the zip's central directory, so it runs even when
            // zipping fails partway.
            outZip.close();
        }
    }

    private static void ZipFiles(File file, String entryName, ZipOutputStream outZip) throws Exception
    {
        if (file.isFile())
        {
            outZip.putNextEntry(new ZipEntry(entryName));
            FileInputStream in = new FileInputStream(file);
            try
            {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1)
                {
                    outZip.write(buf, 0, len);
                }
            }
            finally
            {
                in.close();
            }
            outZip.closeEntry();
            return;
        }
        String[] children = file.list();
        // A directory gets its own entry ending in "/", so empty folders still appear in the
        // archive.
        outZip.putNextEntry(new ZipEntry(entryName + "/"));
        outZip.closeEntry();
        for (String child : children)
        {
            // Child names are joined with "/" whatever the platform separator, e.g. entry
            // "logs/sub/b.txt".
            ZipFiles(new File(file, child), entryName + "/" + child, outZip);
        }
    }
}
