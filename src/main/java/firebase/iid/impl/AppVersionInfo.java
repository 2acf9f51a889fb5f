/*
 * Caches the package's version code, as a decimal string, and its version name, both read lazily
 * from the package manager. Also derives a sender id from an app's options. The getters and the
 * loader all lock the instance, so the first call to either getter fills both fields together and
 * later calls return the cached values.
 */
package firebase.iid.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.firebase.AppInstance;
import app.AppOptions;

public final class AppVersionInfo {
    public String appVersion;
    public final Context context;
    public int serviceVersion;
    public int pendingRequests = 0;
    public String versionName;

    public AppVersionInfo(Context context) {
        this.context = context;
    }

    /**
     * If the package lookup fails, the field stays null, so each later call retries the lookup and
     * may still return null.
     */
    public final synchronized String getAppVersion() {
        if (this.appVersion == null) {
            loadVersionInfo();
        }
        return this.appVersion;
    }

    public final synchronized String getVersionName() {
        if (this.versionName == null) {
            loadVersionInfo();
        }
        return this.versionName;
    }

    /**
     * Flags 0 asks for no optional sections. A missing package is logged as a warning and yields
     * null instead of throwing.
     */
    public final PackageInfo getPackageInfo(String packageName) {
        try {
            return this.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("FirebaseInstanceId", "Failed to find package " + e);
            return null;
        }
    }

    public final synchronized void loadVersionInfo() {
        String packageName = this.context.getPackageName();
        PackageInfo packageInfo = getPackageInfo(packageName);
        if (packageInfo != null) {
            this.appVersion = Integer.toString(packageInfo.versionCode);
            this.versionName = packageInfo.versionName;
        }
    }

    /**
     * An explicit sender id wins; otherwise the app id is used. Examples: "1:1234:android:ab"
     * gives "1234", "2:abc" is returned whole, and "1:" or "1::x" give null because the split
     * leaves no second part or an empty one.
     */
    public static String resolveAppId(AppInstance app) {
        app.checkActive();
        AppOptions options = app.options;
        String senderId = options.senderId;
        if (senderId != null) {
            return senderId;
        }
        app.checkActive();
        String appId = options.appId;
        // Ids of the form "1:<number>:..." carry the number in their second part.
        if (!appId.startsWith("1:")) {
            return appId;
        }
        String[] split = appId.split(":");
        if (split.length < 2) {
            return null;
        }
        String part = split[1];
        if (part.isEmpty()) {
            return null;
        }
        return part;
    }
}
