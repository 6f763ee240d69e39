/*
 * Drives the login dialog end to end under Robolectric: each test opens it through
 * TheeOperate.login, works its views by resource name, and then waits on the stub server's
 * recorded codes, passwords and reports, or on the login callback. open() must come first, because
 * every view helper searches the dialog it returns. Login payloads pile up in results, and
 * awaitLogin reads only the first one. Steps that raise the protocol confirmation are followed at
 * once by agree(), which both confirms it and proves that it appeared.
 */
package com.mivaria.operate.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaria.operate.Harness;
import com.mivaria.operate.account.onekey.QuickLogin;
import com.mivaria.operate.action.PlatformHelper;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Harness.start() creates this activity again for each test. Dialogs are shown over it, and
     * started intents are read from its shadow.
     */
    private Activity activity;
    /**
     * Holds login callback payloads in the order they arrive. awaitLogin checks only index 0, so a
     * second login in the same test would still be judged by the first uid.
     */
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Harness.start();
    }

    /**
     * The dialog that is newest before the call is captured so that the wait can tell a freshly
     * shown LoginDialog from one left by an earlier step. Without it, a login dialog that is still
     * showing would end the wait at once.
     */
    private LoginDialog open() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        TheeOperate.login(activity, results::add);
        // The instanceof check keeps the wait going while some other dialog is the newest one, so
        // the cast below cannot fail.
        Harness.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof LoginDialog);
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Turns a resource name into an id through Res and searches the dialog for it. The generic
     * return lets callers assign straight to TextView, CheckBox or ListView. A wrong name
     * therefore yields null, and a wrong type yields a ClassCastException at the caller.
     */
    private static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(Res.id(id));
    }

    /** A tap, a while after the last one so that it is not dropped as a repeat. */
    private static void tap(Dialog dialog, String id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view(dialog, id).performClick();
    }

    /**
     * Tabs are found by view tag, not by position, so keys such as quick, password, phone and test
     * must match the tags the dialog puts on the top bar's children. Unlike tap(), this clicks
     * without moving the clock.
     */
    private static void tab(LoginDialog dialog, String key) {
        ViewGroup tabs = view(dialog, "thee_ope_account_id_collection_ll_top");
        tabs.findViewWithTag(key).performClick();
    }

    /**
     * Fails straight away unless the newest dialog is the protocol confirmation. Tests use this to
     * prove that the preceding action hit the agreement gate before doing anything else.
     */
    private static void agree() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckProtocolDialog);
        tap(ShadowDialog.getLatestDialog(), "thee_confirm_tv_positive");
    }

    /**
     * Waits for the first callback, then checks its uid and checks that the dialog closed itself
     * after the successful login.
     */
    private void awaitLogin(LoginDialog dialog, String uid) throws Exception {
        Harness.await(() -> !results.isEmpty());
        assertEquals(uid, results.get(0).optString("uid"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Polls instead of asserting once, because the toast may only appear after the server has
     * answered.
     */
    private void awaitToast(String text) throws Exception {
        Harness.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int visibility(Dialog dialog, String id) {
        return view(dialog, id).getVisibility();
    }

    /**
     * Four tabs are expected from the stub server's login config. The quick section shows first,
     * and the platform app list stays hidden when no platform account exists. The exposure report
     * reaches the server asynchronously, hence the wait.
     */
    @Test
    public void opensWithTheServersTabsAndReportsExposure() throws Exception {
        LoginDialog dialog = open();
        assertEquals(4, ((ViewGroup) view(dialog, "thee_ope_account_id_collection_ll_top")).getChildCount());
        assertEquals(View.VISIBLE, visibility(dialog, "thee_ope_account_id_quick_ll_content"));
        assertEquals(View.GONE, visibility(dialog, "thee_ope_account_id_app_ll_container"));
        Harness.await(() -> Harness.server.reports.stream().anyMatch(r -> r.get("event").equals("login_popup_exposure")));
    }

    /**
     * Switching to password, away, and back again must reuse the inflated password layout. A child
     * count of 1 in its container shows it was inflated only once.
     */
    @Test
    public void tabsSwitchSectionsInflateOnceAndReportClicks() throws Exception {
        LoginDialog dialog = open();
        tab(dialog, "password");
        tab(dialog, "quick");
        tab(dialog, "password");
        assertEquals(View.VISIBLE, visibility(dialog, "thee_ope_account_id_psw_rl_content"));
        assertEquals(View.GONE, visibility(dialog, "thee_ope_account_id_quick_ll_content"));
        assertEquals(1, ((ViewGroup) view(dialog, "thee_ope_account_id_psw_rl_content")).getChildCount());
        Harness.await(() -> Harness.server.reports.stream().anyMatch(r -> "密码登录tab".equals(r.get("name"))));

        // The app entry hides the tab bar and shows the app list. Its switch link goes back to the
        // section that was active, here password.
        tap(dialog, "thee_ope_account_id_tv_app");
        assertEquals(View.VISIBLE, visibility(dialog, "thee_ope_account_id_app_ll_container"));
        assertEquals(View.GONE, visibility(dialog, "thee_ope_account_id_collection_ll_top"));
        tap(dialog, "thee_ope_account_id_app_tv_switch");
        assertEquals(View.GONE, visibility(dialog, "thee_ope_account_id_app_ll_container"));
        assertEquals(View.VISIBLE, visibility(dialog, "thee_ope_account_id_psw_rl_content"));
    }

    /**
     * Walks the code button's states. It is IDLE with an empty number, FILLED once a number is
     * typed, and COUNTDOWN after sending. When the countdown ends it returns to the state the
     * phone field then implies.
     */
    @Test
    public void smsCodeAfterAgreementCountsDownAndRestoresTheButton() throws Exception {
        LoginDialog dialog = open();
        tab(dialog, "phone");
        TextView code = view(dialog, "thee_ope_account_mobile_id_tv_code");
        TextView phone = view(dialog, "thee_ope_account_mobile_id_et_phone");
        // With no number typed, the tap neither changes state nor raises a protocol dialog.
        tap(dialog, "thee_ope_account_mobile_id_tv_code");
        assertEquals(LoginDialog.STATE_IDLE, dialog.state);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);

        phone.setText("13800000003");
        assertEquals(LoginDialog.STATE_FILLED, dialog.state);
        // The agreement box is unchecked, so this tap first raises the protocol dialog. Confirming
        // it ticks both agreement boxes and then lets the code be sent.
        tap(dialog, "thee_ope_account_mobile_id_tv_code");
        agree();
        assertTrue(((CheckBox) view(dialog, "thee_ope_account_id_cb_agreement")).isChecked());
        assertTrue(((CheckBox) view(dialog, "thee_ope_account_id_app_cb_agreement")).isChecked());
        awaitToast(Res.getString(Res.string("thee_ope_account_send_sms_success")));
        assertEquals("59 秒后重发", code.getText().toString());
        // Keeps the code the server issued so that the tap below can be shown not to request
        // another.
        String sent = Harness.server.codes.get("13800000003");

        // A running countdown ignores typing and taps.
        phone.setText("");
        assertEquals(LoginDialog.STATE_COUNTDOWN, dialog.state);
        phone.setText("13800000003");
        tap(dialog, "thee_ope_account_mobile_id_tv_code");
        assertEquals(sent, Harness.server.codes.get("13800000003"));

        // Idling 57 seconds takes the label from 59 down to 1, which is one tick per second. The
        // one further second below ends the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertEquals("1 秒后重发", code.getText().toString());
        // Clearing the field during the countdown changes nothing yet. When the countdown ends,
        // the state is recomputed from the now empty field, giving IDLE rather than FILLED.
        phone.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Res.getString(Res.string("thee_ope_account_code_send")), code.getText().toString());
        assertEquals(LoginDialog.STATE_IDLE, dialog.state);
    }

    /**
     * The login button turns on as soon as any code text is present. Checking the code is left to
     * the server, which answers a wrong one with a toast and leaves the dialog open.
     */
    @Test
    public void smsLoginRefusesAWrongCodeThenLogsIn() throws Exception {
        LoginDialog dialog = open();
        tab(dialog, "phone");
        ((CheckBox) view(dialog, "thee_ope_account_id_cb_agreement")).setChecked(true);
        ((TextView) view(dialog, "thee_ope_account_mobile_id_et_phone")).setText("13800000004");
        tap(dialog, "thee_ope_account_mobile_id_tv_code");
        Harness.await(() -> Harness.server.codes.containsKey("13800000004"));
        TextView code = view(dialog, "thee_ope_account_mobile_id_et_code");
        assertFalse(view(dialog, "thee_ope_account_mobile_id_tv_login").isEnabled());

        code.setText("wrong");
        assertTrue(view(dialog, "thee_ope_account_mobile_id_tv_login").isEnabled());
        tap(dialog, "thee_ope_account_mobile_id_tv_login");
        awaitToast("验证码错误");
        assertTrue(dialog.isShowing());

        // The code the stub server recorded for this number is the right one. The resulting uid is
        // the number with u- in front.
        code.setText(Harness.server.codes.get("13800000004"));
        tap(dialog, "thee_ope_account_mobile_id_tv_login");
        awaitLogin(dialog, "u-13800000004");
    }

    /**
     * The clear control empties the account and turns login off again. After a code is sent for
     * the account, the same button logs in, and the presenter records password as the last login
     * type.
     */
    @Test
    public void passwordSectionClearsSendsACodeAndLogsIn() throws Exception {
        LoginDialog dialog = open();
        tab(dialog, "password");
        TextView account = view(dialog, "thee_ope_account_psw_id_et_account");
        account.setText("13800000005");
        ((TextView) view(dialog, "thee_ope_account_psw_id_et_password")).setText("secret");
        assertTrue(view(dialog, "thee_ope_account_psw_id_tv_login").isEnabled());
        // Clearing only the account is enough to turn the button off, even though the password
        // text is still there.
        tap(dialog, "thee_ope_account_psw_id_tv_clear");
        assertEquals("", account.getText().toString());
        assertFalse(view(dialog, "thee_ope_account_psw_id_tv_login").isEnabled());

        account.setText("13800000005");
        tap(dialog, "thee_ope_account_psw_id_tv_code");
        agree();
        Harness.await(() -> Harness.server.codes.containsKey("13800000005"));
        tap(dialog, "thee_ope_account_psw_id_tv_login");
        awaitLogin(dialog, "u-13800000005");
        assertEquals("password", LoginPresenter.getInstance().getLastLoginType());
    }

    @Test
    public void passwordLoginShowsTheServersRefusal() throws Exception {
        // Seeds the stub server so that the account gamer expects a different password, making the
        // one typed below wrong.
        Harness.server.passwords.put("gamer", "other");
        LoginDialog dialog = open();
        tab(dialog, "password");
        ((CheckBox) view(dialog, "thee_ope_account_id_cb_agreement")).setChecked(true);
        ((TextView) view(dialog, "thee_ope_account_psw_id_et_account")).setText("gamer");
        ((TextView) view(dialog, "thee_ope_account_psw_id_et_password")).setText("secret");
        tap(dialog, "thee_ope_account_psw_id_tv_login");
        awaitToast("密码错误");
        assertTrue(dialog.isShowing());
        // A refused login calls nothing back.
        assertTrue(results.isEmpty());
    }

    /**
     * The number shown comes from the shadow line number, which needs the permission. Non-digits
     * are dropped, the last 11 digits are kept, and it is masked as first three, four stars, last
     * four, so +8613800000006 gives 138****0006.
     */
    @Test
    public void oneKeyLoginShowsTheMaskedNumberAndLogsInAfterItsProtocol() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("+8613800000006");
        LoginDialog dialog = open();
        assertEquals("138****0006", ((TextView) view(dialog, "thee_ope_account_id_quick_tv_phone")).getText().toString());
        assertEquals("认证服务由运营商提供", ((TextView) view(dialog, "thee_ope_account_id_quick_tv_des")).getText().toString());
        // Logging in first shows a confirmation whose message names the carrier. Confirming it
        // starts the one-key login.
        tap(dialog, "thee_ope_account_id_quick_tv_login");
        assertTrue(((TextView) view(ShadowDialog.getLatestDialog(), "thee_confirm_tv_message")).getText().toString().contains("运营商"));
        agree();
        awaitLogin(dialog, "u-13800000006");
    }

    /**
     * A platform account holding an auth token makes the dialog open on the app list instead of
     * the tabs. Clicking row 0 with the app agreement ticked logs in as u-app: plus the account
     * name.
     */
    @Test
    public void appListShowsThePlatformAccountsAndLogsInWithOne() throws Exception {
        AccountManager manager = AccountManager.get(activity);
        Account account = new Account("player1", PlatformHelper.ACCOUNT_TYPE);
        shadowOf(manager).addAccount(account);
        manager.setAuthToken(account, PlatformHelper.ACCOUNT_TYPE, "token1");
        LoginDialog dialog = open();
        assertEquals(View.VISIBLE, visibility(dialog, "thee_ope_account_id_app_ll_container"));
        ListView list = view(dialog, "thee_ope_account_id_app_lv");
        assertEquals("player1", list.getAdapter().getItem(0));
        ((CheckBox) view(dialog, "thee_ope_account_id_app_cb_agreement")).setChecked(true);
        list.performItemClick(null, 0, 0);
        awaitLogin(dialog, "u-app:player1");
    }

    /**
     * The test tab relabels the first-login and app buttons from string resources. It logs in,
     * through the protocol dialog, as u-test: plus the typed name.
     */
    @Test
    public void testLoginTakesItsBarFromResourcesAndLogsIn() throws Exception {
        LoginDialog dialog = open();
        tab(dialog, "test");
        assertEquals(Res.getString(Res.string("thee_ope_account_mobile_btn")),
                ((TextView) view(dialog, "thee_ope_account_id_tv_first")).getText().toString());
        assertEquals(Res.getString(Res.string("thee_ope_account_app_tab")),
                ((TextView) view(dialog, "thee_ope_account_id_tv_app")).getText().toString());
        ((TextView) view(dialog, "thee_ope_account_id_tv_test")).setText("demo");
        tap(dialog, "thee_ope_account_id_test_tv_login");
        agree();
        awaitLogin(dialog, "u-test:demo");
    }

    /**
     * For this number the stub server answers with a request to send an SMS instead of issuing a
     * code. The dialog asks first, and confirming starts the SMS app with a body of DL followed by
     * the server's code.
     */
    @Test
    public void serversSmsRequestOpensTheSmsApp() throws Exception {
        LoginDialog dialog = open();
        tab(dialog, "phone");
        ((CheckBox) view(dialog, "thee_ope_account_id_cb_agreement")).setChecked(true);
        ((TextView) view(dialog, "thee_ope_account_mobile_id_et_phone")).setText("17000000009");
        tap(dialog, "thee_ope_account_mobile_id_tv_code");
        // Waits for whatever dialog replaces the login one instead of calling agree(), which
        // accepts only the protocol dialog.
        Harness.await(() -> ShadowDialog.getLatestDialog() != dialog);
        tap(ShadowDialog.getLatestDialog(), "thee_confirm_tv_positive");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:1069000", intent.getDataString());
        assertEquals("DL" + Harness.server.codes.get("17000000009"), intent.getStringExtra("sms_body"));
    }

    /**
     * The agreement text holds clickable spans. Calling the first one's onClick, as a tap on it
     * would, starts a VIEW intent for its link.
     */
    @Test
    public void agreementLinkOpensIt() throws Exception {
        LoginDialog dialog = open();
        TextView agreement = view(dialog, "thee_ope_account_id_atv_agreement");
        Spanned text = (Spanned) agreement.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/carrier", intent.getDataString());
    }

    /**
     * A token login through the presenter stores test as the last login type, so the next dialog
     * opens on the test section. refresh() then rebuilds the four tabs and keeps that section
     * shown.
     */
    @Test
    public void lastLoginTypeSurvivesAndRefreshRebuildsTheTabs() throws Exception {
        LoginDialog dialog = open();
        LoginPresenter.getInstance().tokenLogin("login-test", "t", "test");
        awaitLogin(dialog, "u-test:t");
        dialog = open();
        assertEquals(View.VISIBLE, visibility(dialog, "thee_ope_account_id_test_ll_content"));
        dialog.refresh();
        assertEquals(4, ((ViewGroup) view(dialog, "thee_ope_account_id_collection_ll_top")).getChildCount());
        assertEquals(View.VISIBLE, visibility(dialog, "thee_ope_account_id_test_ll_content"));
    }

    /**
     * Covers when the app list comes first. With the config as loaded and an account present, it
     * shows even with no last type. Once appLoginInfo is emptied, it shows only after a quick
     * login, and not at all once the accounts are removed. appLoginOnly then forces it, even after
     * a phone login.
     */
    @Test
    public void appListComesFirstInItsThreeCases() throws Exception {
        // Reads the same login-config.json the stub server uses and edits it in place, so each put
        // below also holds for every later call.
        JSONObject config = new JSONObject(Files.readString(StubServer.DATA.resolve("login-config.json")));
        JSONObject app = config.getJSONObject("config");
        Account account = new Account("player2", PlatformHelper.ACCOUNT_TYPE);
        shadowOf(AccountManager.get(activity)).addAccount(account);
        assertTrue(showsAppList(config, ""));
        app.put("appLoginInfo", "");
        assertFalse(showsAppList(config, ""));
        assertTrue(showsAppList(config, "quick"));
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        assertFalse(showsAppList(config, "quick"));
        app.put("appLoginOnly", true);
        assertTrue(showsAppList(config, "phone"));
    }

    /**
     * Bypasses TheeOperate.login. It writes the last login type straight into the thee_ope_account
     * preferences, using commit so the write is done before the dialog is built. It then builds a
     * dialog from the edited config, which is never shown, and reports whether initLoginTabs left
     * the app list visible.
     */
    private boolean showsAppList(JSONObject config, String lastLoginType) {
        activity.getSharedPreferences("thee_ope_account", Context.MODE_PRIVATE).edit()
                .putString("last_login_type", lastLoginType).commit();
        LoginDialog dialog = new LoginDialog(activity, new LoginDialogEntity(config, ""), new QuickLogin());
        dialog.initLoginTabs();
        return visibility(dialog, "thee_ope_account_id_app_ll_container") == View.VISIBLE;
    }
}
