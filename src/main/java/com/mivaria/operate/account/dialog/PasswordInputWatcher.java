/*
 * Text watcher for the password panel that brings views in step with the account and password text
 * after each edit. The account text alone drives the action label colour and the shared dialog
 * state. Both fields together enable the login button, and the raw account text shows or hides the
 * clear icon.
 */
package com.mivaria.operate.account.dialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.support.component.DefaultTextWatcher;

class PasswordInputWatcher extends DefaultTextWatcher {
    public final LoginDialog dialog;
    public final EditText accountInput;
    public final EditText passwordInput;
    public final TextView loginButtonView;
    public final TextView loginView;
    public final TextView clearView;

    public PasswordInputWatcher(LoginDialog dialog,
                                EditText accountInput,
                                EditText passwordInput,
                                TextView loginButtonView, TextView loginView, TextView clearView) {
        this.dialog = dialog;
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.loginButtonView = loginButtonView;
        this.loginView = loginView;
        this.clearView = clearView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // The account alone decides between IDLE and FILLED, but only outside a countdown, so a
        // running timer keeps control of its label and state.
        if (dialog.state != LoginDialog.STATE_COUNTDOWN) {
            boolean isEmpty = TextUtils.isEmpty(account);
            loginButtonView.setTextColor(Color.parseColor(isEmpty ? "#959595" : "#FF4F5B"));
            dialog.state = isEmpty ? LoginDialog.STATE_IDLE : LoginDialog.STATE_FILLED;
        }
        // Login is enabled only when both trimmed fields are non-empty; for example, account "abc"
        // with password "  " stays disabled.
        boolean enable = !TextUtils.isEmpty(account)
                && !TextUtils.isEmpty(password);
        loginView.setEnabled(enable);
        loginView.setTextColor(Color.parseColor(enable ? "#FFFFFF" : "#FF959D"));
        // This check uses the untrimmed account text, so spaces alone still show the clear icon,
        // unlike the trimmed checks above.
        clearView.setVisibility(TextUtils.isEmpty(accountInput.getText().toString()) ? View.GONE : View.VISIBLE);
    }
}
