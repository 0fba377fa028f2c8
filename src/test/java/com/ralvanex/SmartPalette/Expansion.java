package com.ralvanex.SmartPalette;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Mounts the external storage and puts the placeholder expansion file in the app's obb folder, as
 * Google Play does on a device.
 */
public class Expansion {
    public static final String NAME = "main.114.com.ralvanex.SmartPalette.obb";

    public static void install() throws IOException {
        ShadowEnvironment.addExternalDir("external");
        Context app = RuntimeEnvironment.getApplication();
        app.getObbDir().mkdirs();
        Files.copy(new File("stubs", NAME).toPath(), new File(app.getObbDir(), NAME).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }
}
