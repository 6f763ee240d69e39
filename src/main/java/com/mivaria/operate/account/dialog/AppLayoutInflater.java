/*
 * Sets up the section that logs in with an account of the platform app. The accounts from
 * PlatformHelper fill a plain list, the section's own agreement box copies the tabs' box, and a
 * switch hands control back to the tabs. Tapping an account logs in through
 * LoginPresenter.appLogin. When the box is unchecked, CheckProtocolDialog with the config's
 * agreement comes first. The rows and the click both index PlatformHelper.getAccounts(), so they
 * rely on it giving the same accounts in the same order.
 */
package com.mivaria.operate.account.dialog;

import android.accounts.Account;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mivaria.operate.action.PlatformHelper;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;

import java.util.ArrayList;

/**
 * The app section: the platform app's accounts, its agreement box and a switch to the tabs.
 */
class AppLayoutInflater {
    /**
     * The section stands in the dialog's layout; the switch shows when there are tabs to go to.
     */
    static void inflate(LoginDialog dialog, LoginDialogEntity entity, ArrayList<String> tabLabels) {
        dialog.findViewById(Res.id("thee_ope_account_id_app_tv_switch"))
                .setVisibility(tabLabels.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The section's agreement box starts as the tabs' box stands.
     */
    static void initViews(LoginDialog dialog) {
        // Only the state of the tabs' box at this call is copied.
        CheckBox tabBox = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        ((CheckBox) dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"))).setChecked(tabBox.isChecked());
    }

    static void bindData(LoginDialog dialog, LoginDialogEntity entity) {
        // Row i of the list is the name of account i; the click handler relies on this to pick the
        // account by position.
        ArrayList<String> names = new ArrayList<>();
        for (Account account : PlatformHelper.getAccounts()) {
            names.add(account.name);
        }
        ListView list = dialog.findViewById(Res.id("thee_ope_account_id_app_lv"));
        list.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, names));
    }

    static void setOnSwitchListener(LoginDialog dialog, AlListener<String> listener) {
        // The listener gets an AlResult holding null: a signal with no tab key.
        dialog.findViewById(Res.id("thee_ope_account_id_app_tv_switch"))
                .setOnClickListener(v -> listener.onFinished(new AlResult<>(null)));
    }

    /**
     * Choosing an account logs in with it, after the agreement when the box is unchecked.
     */
    static void bindClicks(LoginDialog dialog) {
        CheckBox box = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        ListView list = dialog.findViewById(Res.id("thee_ope_account_id_app_lv"));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The accounts are fetched again on each tap; position maps back to the right account
            // only while this array matches the one the list was built from.
            Account account = PlatformHelper.getAccounts()[position];
            if (box.isChecked()) {
                LoginPresenter.getInstance().appLogin(account);
            } else {
                // The config's general agreement is asked for here, not the one-key protocol.
                new CheckProtocolDialog(dialog.getOwnerActivity(), dialog.dialogEntity.getConfig(), data -> {
                    // The section's own box is checked, not the tabs' box, so later account taps
                    // here skip the dialog.
                    box.setChecked(true);
                    LoginPresenter.getInstance().appLogin(account);
                }).show();
            }
        });
    }
}
