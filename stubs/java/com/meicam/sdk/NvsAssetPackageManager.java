// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: installs effect packages
// ("assets:/<id>.<version>.videofx" with its licence "<id>.lic"). A package counts as installed when both files can be
// opened; the package's id is the file name up to its first dot.
package com.meicam.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_IO = 13;
    private final Set<String> installed = new HashSet<>();

    public int installAssetPackage(String packagePath, String licensePath, int type, boolean synchronous, StringBuilder packageId) {
        String id = new File(packagePath).getName();
        if (id.contains(".")) {
            id = id.substring(0, id.indexOf('.'));
        }
        if (installed.contains(id)) {
            packageId.setLength(0);
            packageId.append(id);
            return ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
        }
        if (!canOpen(packagePath) || !canOpen(licensePath)) {
            Log.w("NvsAssetPackageManager", "effect package not found: " + packagePath);
            return ASSET_PACKAGE_MANAGER_ERROR_IO;
        }
        installed.add(id);
        packageId.setLength(0);
        packageId.append(id);
        return ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
    }

    boolean isInstalled(String packageId) {
        return packageId != null && installed.contains(packageId);
    }

    private static boolean canOpen(String path) {
        if (path == null) {
            return false;
        }
        if (!path.startsWith("assets:/")) {
            return new File(path).isFile();
        }
        Context context = NvsStreamingContext.appContext;
        if (context == null) {
            return false;
        }
        try (InputStream in = context.getAssets().open(path.substring("assets:/".length()))) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }
}
