// Stand-in for the unserved library com.nabinbhandari.android.permissions (no registry here serves it),
// written from its callers in this app (activity/Login/LoginActivity): only the members they call.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** Called when every permission checked is granted. */
    public abstract void onGranted();

    /** Called with the permissions that are denied and could not be requested. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
