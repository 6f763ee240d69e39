/*
 * Builds the top tab bar and switches the dialog's sections. initTabs makes one equal-width tab
 * per label, with its key as the tag. bindTabs wires the tabs and the quick and test login
 * buttons. selectTab colours the chosen tab and asks the dialog to show only that section. labels
 * and keys must be parallel lists of the same length.
 */
package com.mivaria.operate.account.dialog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

import java.util.ArrayList;

/**
 * The tabs in the top bar, one a login type; a tab's tag is its key (quick, phone, password,
 * test), which selects its section.
 */
class TabHelper {

    static void initTabs(LoginDialog dialog, ArrayList<String> labels, ArrayList<String> keys) {
        LinearLayout top = dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_top"));
        // Clearing first lets initTabs run again without doubling the tabs.
        top.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            TextView tab = new TextView(dialog.getContext());
            tab.setText(labels.get(i));
            tab.setTag(keys.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            top.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    static void bindTabs(LoginDialog dialog, ArrayList<String> labels) {
        ViewGroup top = dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_top"));
        // This walks the existing tab views, so it must follow initTabs, with labels matching them
        // by index.
        for (int i = 0; i < top.getChildCount(); i++) {
            String key = (String) top.getChildAt(i).getTag();
            String label = labels.get(i);
            top.getChildAt(i).setOnClickListener(v -> {
                TabClickReportHelper.reportTabClick(label);
                // The phone tab is handed to the dialog instead of being selected here, and
                // selectedTab is not updated for it.
                if ("phone".equals(key)) {
                    dialog.onPhoneTabSelected(key);
                } else {
                    // Stored so that showDefaultTab can return to this tab later.
                    dialog.setSelectedTab(key);
                    selectTab(dialog, key, labels);
                }
            });
        }
        dialog.findViewById(Res.id("thee_ope_account_id_quick_tv_login")).setOnClickListener(new AgreementLoginClickListener(dialog));
        dialog.findViewById(Res.id("thee_ope_account_id_test_tv_login")).setOnClickListener(new ProtocolLoginClickListener(dialog));
    }

    /**
     * Selects the tab picked in this dialog, else the last login type, else the first tab.
     */
    static void showDefaultTab(LoginDialog dialog) {
        showTabContainer(dialog);
        String key = dialog.selectedTab;
        // Example: with keys [quick, phone], a selectedTab of "test" and a last type of "phone"
        // give phone; with no last type they give quick. With no keys, the empty key hides every
        // section.
        if (!dialog.tabKeys.contains(key)) {
            key = LoginPresenter.getInstance().getLastLoginType();
        }
        if (!dialog.tabKeys.contains(key)) {
            key = dialog.tabKeys.isEmpty() ? "" : dialog.tabKeys.get(0);
        }
        selectTab(dialog, key, dialog.tabLabels);
    }

    static void showTabContainer(LoginDialog dialog) {
        dialog.findViewById(Res.id("thee_ope_account_id_app_ll_container")).setVisibility(View.GONE);
        dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_top")).setVisibility(View.VISIBLE);
        dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_bottom")).setVisibility(View.VISIBLE);
    }

    static void hideTabs(LoginDialog dialog) {
        dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_top")).setVisibility(View.GONE);
    }

    static void resetTabs(LoginDialog dialog) {
        // The empty key matches no tab or section, so every tab is unmarked and every section
        // hidden.
        selectTab(dialog, "", dialog.tabLabels);
    }

    /**
     * Marks the tab of key and shows its section alone.
     */
    static void selectTab(LoginDialog dialog, String key, ArrayList<String> labels) {
        ViewGroup top = dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_top"));
        for (int i = 0; i < top.getChildCount(); i++) {
            TextView tab = (TextView) top.getChildAt(i);
            // A tab with no tag never matches and is never selected.
            tab.setSelected(key.equals(tab.getTag()));
            tab.setTextColor(Color.parseColor(tab.isSelected() ? "#FF4F5B" : "#666666"));
        }
        // The arguments go in the order quick, phone, password, test.
        dialog.setContentVisibility(visibility("quick", key), visibility("phone", key),
                visibility("password", key), visibility("test", key));
    }

    private static int visibility(String section, String key) {
        return section.equals(key) ? View.VISIBLE : View.GONE;
    }
}
