// Stand-in for the APK expansion zip library (see APKExpansionSupport): the expansion file read
// as a zip.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zip;

    ZipResourceFile(File file) throws IOException {
        zip = new ZipFile(file);
    }

    public InputStream getInputStream(String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new FileNotFoundException(name);
        }
        return zip.getInputStream(entry);
    }
}
