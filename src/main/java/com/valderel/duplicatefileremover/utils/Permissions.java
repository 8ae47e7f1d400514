/*
 * Keeps the read and write external-storage permissions as one pair. One method reports whether
 * the context holds both, and the other asks the activity for both at once under request code 13.
 */
package com.valderel.duplicatefileremover.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks and asks for the storage permissions. MainActivity.onRequestPermissionsResult answers
 * request code 13.
 */
public class Permissions {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasStoragePermissions(Context context) {
        // Returns false at the first permission not granted, so a true result needs both.
        for (String permission : STORAGE_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void getStoragePermissions(Activity activity) {
        activity.requestPermissions(STORAGE_PERMISSIONS, 13);
    }
}
