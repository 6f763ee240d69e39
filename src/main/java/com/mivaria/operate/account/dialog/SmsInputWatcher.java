/*
 * Text watcher with the same rule as PhoneInputWatcher. After any edit, the login view is enabled
 * and coloured white only when the trimmed account and code are both non-empty; otherwise it is
 * disabled in the faded colour.
 */
package com.mivaria.operate.account.dialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.support.component.DefaultTextWatcher;

class SmsInputWatcher extends DefaultTextWatcher {
    public final EditText accountInput;
    public final EditText codeInput;

    public final TextView loginView;
    public final LoginDialog dialog;

    public SmsInputWatcher(LoginDialog dialog, EditText accountInput, EditText codeInput, TextView loginView) {
        this.dialog = dialog;
        this.accountInput = accountInput;
        this.codeInput = codeInput;
        this.loginView = loginView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String account = accountInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // Each edit recomputes from both fields, so typing the code before the phone number still
        // enables login once both are present.
        boolean enable = !TextUtils.isEmpty(account)
                && !TextUtils.isEmpty(code);
        loginView.setEnabled(enable);
        loginView.setTextColor(Color.parseColor(enable ? "#FFFFFF" : "#FF959D"));
    }
}
