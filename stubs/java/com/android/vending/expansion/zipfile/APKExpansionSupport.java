// Stand-in for the APK expansion zip library, which is not served here: it opens the main
// expansion file that Google Play puts in the app's obb folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        return new ZipResourceFile(new File(context.getObbDir(), "main." + mainVersion + "." + context.getPackageName() + ".obb"));
    }
}
