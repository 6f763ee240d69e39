/*
 * Gets the masked number and a login token from the carrier's OneKeyAuth; login sends the token
 * through LoginPresenter.tokenLogin as type quick.
 */
package com.mivaria.operate.account.onekey;

import android.app.Activity;
import android.content.Context;

import com.carrier.onekey.OneKeyAuth;
import com.mivaria.operate.account.dialog.LoginPresenter;

/**
 * One-key login through the carrier's one-key service, which knows this phone's number.
 */
public class QuickLogin {
    /**
     * The masked number that the one-key section shows.
     */
    public String getPhone(Context context) {
        return OneKeyAuth.getMaskedNumber(context);
    }

    public void login(Activity activity) {
        // The token is fetched at tap time, not stored.
        LoginPresenter.getInstance().tokenLogin("login-onekey", OneKeyAuth.getToken(activity), "quick");
    }
}
