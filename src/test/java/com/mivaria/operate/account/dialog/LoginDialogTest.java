package com.mivaria.operate.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mivaria.operate.Harness;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private Activity activity;
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Harness.start();
    }

    private LoginDialog open() throws Exception {
        TheeOperate.login(activity, results::add);
        Harness.await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensWithTheServersTabsAndReportsExposure() throws Exception {
        LoginDialog dialog = open();
        ViewGroup tabs = dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_top"));
        assertEquals(4, tabs.getChildCount());
        assertEquals(View.VISIBLE, dialog.findViewById(Res.id("thee_ope_account_id_quick_ll_content")).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(Res.id("thee_ope_account_id_app_ll_container")).getVisibility());
        Harness.await(() -> Harness.server.reports.stream().anyMatch(r -> r.get("event").equals("login_popup_exposure")));
    }
}
