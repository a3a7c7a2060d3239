// Stand-in for the unserved library com.nabinbhandari.android.permissions (no registry here serves it),
// written from its callers in this app (activity/Login/LoginActivity): only the members they call.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {

    /** Request code of the system permission request made for the denied permissions. */
    private static final int REQUEST_CODE = 6739;

    /**
     * Calls handler.onGranted() when every permission is already granted. Otherwise the denied
     * ones are requested from the system when the context is an Activity (the answer goes to that
     * activity's onRequestPermissionsResult; the next check sees it), or, when they cannot be
     * requested, handler.onDenied is called with them. The rationale and the options' dialog texts
     * are not shown: this stand-in has no dialogs.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), REQUEST_CODE);
        } else {
            handler.onDenied(context, denied);
        }
    }

    /** Texts of the library's rationale and settings dialogs; kept for the callers' chained calls. */
    public static class Options {

        public Options setSettingsText(String settingsText) {
            return this;
        }

        public Options setRationaleDialogTitle(String rationaleDialogTitle) {
            return this;
        }

        public Options setSettingsDialogTitle(String settingsDialogTitle) {
            return this;
        }

        public Options setSettingsDialogMessage(String settingsDialogMessage) {
            return this;
        }
    }
}
