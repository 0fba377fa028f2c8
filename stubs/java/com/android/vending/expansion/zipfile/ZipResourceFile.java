// Stand-in for the APK expansion zip library (see APKExpansionSupport): the expansion files read
// as zips, a later file's entry hiding an earlier one's.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile[] zips;

    ZipResourceFile(File... files) throws IOException {
        zips = new ZipFile[files.length];
        for (int i = 0; i < files.length; i++) {
            zips[i] = new ZipFile(files[i]);
        }
    }

    public InputStream getInputStream(String name) throws IOException {
        for (int i = zips.length - 1; i >= 0; i--) {
            ZipEntry entry = zips[i].getEntry(name);
            if (entry != null) {
                return zips[i].getInputStream(entry);
            }
        }
        throw new FileNotFoundException(name);
    }
}
