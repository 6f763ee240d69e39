package com.mivaria.operate.impl.support;

import android.content.Context;
import android.os.Bundle;

public class DLLMetaData {
    /**
     * The manifest meta-data value for key, or null.
     */
    public static String b(Context context, String key) {
        Bundle metaData = context.getApplicationInfo().metaData;
        return metaData == null ? null : metaData.getString(key);
    }
}
