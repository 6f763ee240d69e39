/*
 * Shows short toasts on the application context from Res, so Res.init must have run.
 */
package com.mivaria.operate.support;

import android.widget.Toast;

public class ActivityExt {
    public static void toast(int id) {
        toast(Res.getString(id));
    }

    public static void toast(CharSequence text) {
        Toast.makeText(Res.context(), text, Toast.LENGTH_SHORT).show();
    }
}
