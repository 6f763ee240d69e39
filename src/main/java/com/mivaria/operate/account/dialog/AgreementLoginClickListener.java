/*
 * Handles a tap on the one-key login button: it sets the click name, reports the click, then reads
 * the dialog's shared agreement box. When the box is checked, it starts one-key login at once
 * through the dialog's QuickLogin. Otherwise it opens CheckProtocolDialog with the one-key
 * protocol, and the callback logs in.
 */
package com.mivaria.operate.account.dialog;

import android.view.View;
import android.widget.CheckBox;

import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

/**
 * 点击登录按钮，未勾选协议时先弹出协议确认框
 */
class AgreementLoginClickListener extends OnPreventMultipleClickListener {
    /**
     * Quick login click; unchecked agreement shows the quick protocol dialog, not the general
     * config one.
     */
    public final LoginDialog dialog;

    public AgreementLoginClickListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void OnPreventMultipleClick(View v) {
        // reportClick takes no name, so the name has to be in the shared EventAttribute field
        // before it is called.
        EventId.EventAttribute.clickName = Res.getString(Res.string("thee_ope_event_id_login_dialog_login_button"));
        // The click is reported before the agreement check, so it counts even if the protocol
        // dialog is dismissed.
        EventReport.reportClick();
        // The box is looked up on each tap, so the next tap sees a change made by the callback or
        // by the user.
        CheckBox ctbBox = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        if (ctbBox.isChecked()) {
            dialog.quickLogin.login(dialog.getOwnerActivity());
        } else {
            new CheckProtocolDialog(dialog.getOwnerActivity(),
                    dialog.dialogEntity.getQuickProtocol(), data -> {
                // Checks the box before logging in, so a later tap goes straight to login.
                ctbBox.setChecked(true);
                dialog.quickLogin.login(dialog.getOwnerActivity());
            }).show();
        }
    }
}
