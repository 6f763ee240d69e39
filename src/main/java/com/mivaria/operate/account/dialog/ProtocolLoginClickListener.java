/*
 * Handles the test section's login button, which TabHelper wires. After reporting the click, it
 * logs in through LoginPresenter.login, passing the whole dialog; login reads the test account
 * text itself. When the shared agreement box is unchecked, CheckProtocolDialog with the config's
 * agreement comes first, and agreeAndLogin runs from its callback.
 */
package com.mivaria.operate.account.dialog;

import android.view.View;
import android.widget.CheckBox;

import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

/**
 * 点击登录按钮，未勾选协议时先弹出协议确认框
 */
class ProtocolLoginClickListener extends OnPreventMultipleClickListener {
    /**
     * Login click for the whole dialog. LoginPresenter receives the dialog itself rather than
     * separate input fields.
     */
    public final LoginDialog dialog;

    public ProtocolLoginClickListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void OnPreventMultipleClick(View v) {
        EventId.EventAttribute.clickName = Res.getString(Res.string("thee_ope_event_id_login_dialog_login_button"));
        // The click is reported before the agreement check, so it counts even if the protocol
        // dialog is dismissed.
        EventReport.reportClick();
        CheckBox ctbBox = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        if (ctbBox.isChecked()) {
            // The test account is read inside login, so its text is taken at this moment.
            LoginPresenter.getInstance().login(dialog);
        } else {
            // Both branches reach the same login; the protocol path only adds the dialog and the
            // change to the box.
            new CheckProtocolDialog(dialog.getOwnerActivity(), dialog.dialogEntity.getConfig(), data -> agreeAndLogin(ctbBox, data)).show();
        }

    }

    /**
     * Runs after the protocol is confirmed; the result data is not read. It checks the box so
     * later taps go straight to login.
     */
    private void agreeAndLogin(CheckBox ctbBox, AlResult data) {
        ctbBox.setChecked(true);
        LoginPresenter.getInstance().login(dialog);
    }
}
