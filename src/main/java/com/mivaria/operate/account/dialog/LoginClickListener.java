/*
 * Click handler for the send or login control. It forwards the account field and label view to
 * LoginDialog.loginWithAgreement, which acts only when the dialog state is FILLED.
 */
package com.mivaria.operate.account.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

class LoginClickListener extends OnPreventMultipleClickListener {
    public final LoginDialog dialog;
    public final EditText account;
    public final EditText password;
    public final TextView loginView;

    public LoginClickListener(LoginDialog dialog, EditText account, EditText password, TextView loginView) {
        this.dialog = dialog;
        this.account = account;
        this.password = password;
        this.loginView = loginView;
    }

    @Override
    public void OnPreventMultipleClick(View v) {
        dialog.loginWithAgreement(account, loginView);
    }
}
