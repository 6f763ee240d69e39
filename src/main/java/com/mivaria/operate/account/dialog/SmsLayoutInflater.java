/*
 * Builds and wires the SMS section. inflate adds its layout to the phone container, initViews adds
 * input watchers and disables login, and bindClicks sets the code and login buttons.
 * setOnPhoneChangedListener lets a caller hear each change of the phone text. All of these find
 * views from the inflated layout, so inflate must come first.
 */
package com.mivaria.operate.account.dialog;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.component.DefaultTextWatcher;

/**
 * The SMS section: phone, code, the code button and the login button.
 */
class SmsLayoutInflater {
    static void inflate(LoginDialog dialog, SMSLoginEntity entity) {
        ViewGroup content = dialog.findViewById(Res.id("thee_ope_account_id_mobile_rl_content"));
        LayoutInflater.from(dialog.getContext()).inflate(Res.layout("thee_ope_account_login_mobile"), content, true);
    }

    static void initViews(LoginDialog dialog) {
        EditText phone = dialog.findViewById(Res.id("thee_ope_account_mobile_id_et_phone"));
        EditText code = dialog.findViewById(Res.id("thee_ope_account_mobile_id_et_code"));
        TextView login = dialog.findViewById(Res.id("thee_ope_account_mobile_id_tv_login"));
        phone.addTextChangedListener(new PhoneInputWatcher(dialog, phone, code, login));
        code.addTextChangedListener(new SmsInputWatcher(dialog, phone, code, login));
        // Adding watchers does not fire them, so login stays disabled until the first edit.
        login.setEnabled(false);
        dialog.focusInput(phone);
    }

    static void setOnPhoneChangedListener(LoginDialog dialog, AlListener<String> listener) {
        EditText phone = dialog.findViewById(Res.id("thee_ope_account_mobile_id_et_phone"));
        // This watcher is added alongside PhoneInputWatcher, so both see each edit; the listener
        // gets the full text after the change.
        phone.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.onFinished(new AlResult<>(s.toString()));
            }
        });
    }

    static void bindClicks(LoginDialog dialog) {
        EditText phone = dialog.findViewById(Res.id("thee_ope_account_mobile_id_et_phone"));
        EditText code = dialog.findViewById(Res.id("thee_ope_account_mobile_id_et_code"));
        TextView codeButton = dialog.findViewById(Res.id("thee_ope_account_mobile_id_tv_code"));
        // The code button uses the same LoginClickListener class as the password section's code
        // button.
        codeButton.setOnClickListener(new LoginClickListener(dialog, phone, code, codeButton));
        dialog.findViewById(Res.id("thee_ope_account_mobile_id_tv_login"))
                .setOnClickListener(new SmsLoginClickListener(dialog, phone, code));
    }
}
