/*
 * Handles the SMS section's login tap: it names and reports the click, then checks the dialog's
 * shared agreement box. When the box is checked, it passes the phone and code inputs to
 * LoginPresenter.smsLogin. When it is unchecked, it shows CheckProtocolDialog with the config's
 * agreement, and loginAfterAgreement finishes from its callback.
 */
package com.mivaria.operate.account.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

/**
 * SMS login click. If the agreement is not checked, the protocol dialog from the dialog config is
 * shown first.
 */
class SmsLoginClickListener extends OnPreventMultipleClickListener {
    /**
     * account holds the phone input, which smsLogin sends as phone.
     */
    public final EditText account;
    public final EditText code;
    public final LoginDialog dialog;

    public SmsLoginClickListener(LoginDialog dialog, EditText account, EditText code) {
        this.dialog = dialog;
        this.account = account;
        this.code = code;
    }

    @Override
    public void OnPreventMultipleClick(View v) {
        EventId.EventAttribute.clickName = Res.getString(Res.string("thee_ope_event_id_login_dialog_login_button"));
        // The click is reported before the agreement check, so it counts even if the protocol
        // dialog is dismissed.
        EventReport.reportClick();
        CheckBox ctbBox = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        if (ctbBox.isChecked()) {
            LoginPresenter.getInstance().smsLogin(dialog.getOwnerActivity(), account, code);
        } else {
            // The lambda passes the views it already holds, so their text is read only when the
            // callback runs.
            new CheckProtocolDialog(dialog.getOwnerActivity(),
                    dialog.dialogEntity.getConfig(), data -> loginAfterAgreement(ctbBox, account, code, data)).show();
        }
    }

    /**
     * Runs after the protocol is confirmed; the result data is not read. It checks the box so
     * later taps skip the dialog.
     */
    private void loginAfterAgreement(CheckBox ctbBox, EditText account, EditText code, AlResult data) {
        // The shared tabs' box is set, so the dialog's other login buttons also skip the protocol
        // after this.
        ctbBox.setChecked(true);
        LoginPresenter.getInstance().smsLogin(dialog.getOwnerActivity(), account, code);
    }
}
