/*
 * Sends login dialog events through EventReport: exposure of the app view or of the tab list, the
 * selected tab, and a tap on a tab.
 */
package com.mivaria.operate.account.dialog;

import android.text.TextUtils;

import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;

import java.util.ArrayList;

/**
 * Reports what the login dialog shows first and which tab is tapped.
 */
class TabClickReportHelper {
    static void reportAppTab() {
        EventReport.report("login_tab_exposure", "app");
    }

    static void reportTabs(String lastLoginType, ArrayList<String> tabLabels) {
        // Labels are joined with commas, so tabs A and B give "A,B".
        EventReport.report("login_tab_exposure", TextUtils.join(",", tabLabels));
    }

    static void reportSelectedTab(String lastLoginType, ArrayList<String> tabLabels, String selectedTab) {
        // An empty selected tab falls back to the last login type.
        EventReport.report("login_tab_selected", TextUtils.isEmpty(selectedTab) ? lastLoginType : selectedTab);
    }

    static void reportTabClick(String label) {
        // "tab" is appended with no space, so the label Password gives the click name Passwordtab.
        EventId.EventAttribute.clickName = label + "tab";
        EventReport.reportClick();
    }
}
