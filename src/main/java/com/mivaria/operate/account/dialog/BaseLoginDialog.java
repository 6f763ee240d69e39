/*
 * Common base for the login dialogs; it passes the activity and builder to AbsDialog unchanged.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;

import com.mivaria.operate.support.app.AbsDialog;

/**
 * 登录弹框基类
 */
abstract class BaseLoginDialog extends AbsDialog {
    BaseLoginDialog(Activity activity, Builder builder) {
        super(activity, builder);
    }
}
