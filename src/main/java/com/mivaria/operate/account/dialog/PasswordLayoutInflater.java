/*
 * Builds the password section in two steps. inflate adds its layout into the dialog's password
 * container, then initViews finds the inputs and buttons and wires them. initViews must follow
 * inflate, because its views come from that layout.
 */
package com.mivaria.operate.account.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

/**
 * The password section: account with its clear button, password, the code button and login.
 */
class PasswordLayoutInflater {
    static void inflate(LoginDialog dialog, PSWLoginEntity entity) {
        ViewGroup content = dialog.findViewById(Res.id("thee_ope_account_id_psw_rl_content"));
        // Passing true attaches the layout to content, so findViewById on the dialog can reach its
        // views.
        LayoutInflater.from(dialog.getContext()).inflate(Res.layout("thee_ope_account_login_password"), content, true);
    }

    static void initViews(LoginDialog dialog) {
        EditText account = dialog.findViewById(Res.id("thee_ope_account_psw_id_et_account"));
        EditText password = dialog.findViewById(Res.id("thee_ope_account_psw_id_et_password"));
        TextView clear = dialog.findViewById(Res.id("thee_ope_account_psw_id_tv_clear"));
        TextView code = dialog.findViewById(Res.id("thee_ope_account_psw_id_tv_code"));
        TextView login = dialog.findViewById(Res.id("thee_ope_account_psw_id_tv_login"));
        // One watcher is added to both fields and holds both buttons, so an edit in either field
        // reaches the same object.
        PasswordInputWatcher watcher = new PasswordInputWatcher(dialog, account, password, code, login, clear);
        account.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        clear.setOnClickListener(new ClearInputClickListener(dialog, account));
        code.setOnClickListener(new LoginClickListener(dialog, account, password, code));
        login.setOnClickListener(new PasswordLoginClickListener(dialog, account, password));
        // Adding a TextWatcher does not fire it, so the disabled login and the hidden clear button
        // stay that way until the first edit.
        login.setEnabled(false);
        clear.setVisibility(View.GONE);
        dialog.focusInput(account);
    }
}
