/*
 * Test runner that makes Robolectric take the manifest and packaged resources from paths listed in
 * common_res.properties, a classpath resource beside this class, instead of its default lookup.
 */
package com.renmenia.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/**
 * Runs the library's screens against its own manifest and resources (src/common, packaged by
 * aapt into common.ap_), not against the app's resource table.
 */
public class CommonRunner extends RobolectricTestRunner {

    public CommonRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        Properties paths = new Properties();
        // The properties are read on each call, and an IOException is rethrown unchecked so the
        // runner fails at once.
        try (InputStream in = CommonRunner.class.getResourceAsStream("common_res.properties")) {
            paths.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Only the manifest and the resource APK are given; the resource and asset directories are
        // null and there are no libraries.
        ManifestIdentifier identifier = new ManifestIdentifier("com.renmenia.common",
                Paths.get(paths.getProperty("manifest")), null, null, Collections.emptyList(),
                Paths.get(paths.getProperty("resource_apk")));
        // The same identifier is returned for whatever config is asked for.
        return c -> identifier;
    }
}
