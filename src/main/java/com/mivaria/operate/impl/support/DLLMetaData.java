/*
 * Reads one string from the app's manifest meta-data.
 */
package com.mivaria.operate.impl.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class DLLMetaData {
    /**
     * The manifest meta-data value for key, or null.
     */
    public static String getString(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none. A missing key also gives null.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the result is null too.
            return null;
        }
    }
}
