/*
 * Opens a tapped link with an ACTION_VIEW intent started from the given activity. A null activity
 * or URL does nothing.
 */
package com.mivaria.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 协议链接点击：打开链接
 */
public class ALabelSupport {
    public static void onLabelClick(Activity activity, String url) {
        if (activity == null || url == null) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
