package com.ellanor.uninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Registers installed packages with the shadow package manager as a phone would have them: label,
 * version, install time, and an apk, data folder and library folder of real bytes.
 */
public final class TestApps {

    private TestApps() {
    }

    public static PackageInfo install(String packageName, String label, String version, boolean system,
                                      long installTime, int apkBytes) {
        try {
            File base = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apps/" + packageName);
            new File(base, "data").mkdirs();
            new File(base, "lib").mkdirs();
            write(new File(base, "base.apk"), apkBytes);
            write(new File(base, "data/settings.xml"), 1024);
            ApplicationInfo app = new ApplicationInfo();
            app.packageName = packageName;
            app.nonLocalizedLabel = label;
            app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            app.sourceDir = new File(base, "base.apk").getPath();
            app.dataDir = new File(base, "data").getPath();
            app.nativeLibraryDir = new File(base, "lib").getPath();
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionName = version;
            info.firstInstallTime = installTime;
            info.lastUpdateTime = installTime;
            info.applicationInfo = app;
            ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            packageManager.installPackage(info);
            // the host registers this app itself, without the library folder a phone gives it
            ApplicationInfo own = packageManager.getInternalMutablePackageInfo("com.ellanor.uninstaller").applicationInfo;
            own.nativeLibraryDir = own.dataDir + "/lib";
            return info;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void write(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
