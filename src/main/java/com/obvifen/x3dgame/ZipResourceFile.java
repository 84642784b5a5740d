package com.obvifen.x3dgame;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of an APK expansion (obb) file, which is a zip.
 */
public class ZipResourceFile
{
    /** The opened expansion files by path. */
    public HashMap<String, ZipFile> mZipFiles = new HashMap<String, ZipFile>();

    public ZipResourceFile(String zipFileName) throws IOException
    {
        // The file is opened here, so a missing or unreadable obb throws IOException from the
        // constructor rather than on the first read.
        mZipFiles.put(zipFileName, new ZipFile(zipFileName));
    }

    /** Throws FileNotFoundException when no expansion file has the entry. */
    public InputStream getInputStream(String assetPath) throws IOException
    {
        // The first opened file holding the entry wins; this is a HashMap, so with several files
        // the search order is not fixed.
        for (ZipFile zip : mZipFiles.values())
        {
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry != null)
            {
                return zip.getInputStream(entry);
            }
        }
        throw new FileNotFoundException("no obb entry " + assetPath);
    }
}
