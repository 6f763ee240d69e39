/*
 * Handles the password section's login tap: it names and reports the click, then reads the
 * dialog's shared agreement box. When the box is checked, it hands both inputs to
 * LoginPresenter.passwordLogin. When it is unchecked, it shows CheckProtocolDialog with the
 * config's general agreement, and the callback logs in.
 */
package com.mivaria.operate.account.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

/**
 * Password login click. If the agreement is not checked, the protocol dialog from the dialog
 * config is shown first.
 */
class PasswordLoginClickListener extends OnPreventMultipleClickListener {
    /**
     * The inputs are kept as views, not text, so their values are read at the moment of login,
     * even after the protocol dialog.
     */
    public final LoginDialog dialog;
    public final EditText account;
    public final EditText password;

    public PasswordLoginClickListener(LoginDialog dialog, EditText account, EditText password) {
        this.dialog = dialog;
        this.account = account;
        this.password = password;
    }

    @Override
    public void OnPreventMultipleClick(View v) {
        EventId.EventAttribute.clickName = Res.getString(Res.string("thee_ope_event_id_login_dialog_login_button"));
        // The click is reported before the agreement check, so it counts even if the protocol
        // dialog is dismissed.
        EventReport.reportClick();
        // This is the tabs' box, the same id the other login buttons read, so agreeing here also
        // lets those buttons skip the dialog.
        CheckBox ctbBox = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        if (ctbBox.isChecked()) {
            LoginPresenter.getInstance().passwordLogin(dialog.getOwnerActivity(), account, password);
        } else {
            new CheckProtocolDialog(dialog.getOwnerActivity(),
                    dialog.dialogEntity.getConfig(), data -> {
                // Checks the box before logging in, so a later tap goes straight to password
                // login.
                ctbBox.setChecked(true);
                LoginPresenter.getInstance().passwordLogin(dialog.getOwnerActivity(), account, password);
            }).show();
        }
    }
}
