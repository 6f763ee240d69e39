/*
 * Holds one shared presenter that opens the login dialog and sends its login requests. show must
 * run first, because it keeps the game's callback and the dialog. Every login then goes through
 * submit, which posts the common params plus the method's fields to the API base joined with a
 * path. On success the uid goes to ImplOpeProvider and the login type goes to shared preferences.
 * getLastLoginType reads that type back to pick the default tab.
 */
package com.mivaria.operate.account.dialog;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.account.onekey.QuickLogin;
import com.mivaria.operate.action.PlatformHelper;
import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.Request;

import org.json.JSONObject;

import java.util.Map;

/**
 * Talks to the server for the login dialog. A login that succeeds keeps the uid and the login
 * type, closes the dialog and answers the game; one that fails toasts the server's message.
 */
public class LoginPresenter {
    /**
     * dialog and callback are replaced by each show, and submit reads them when the answer
     * arrives, not when the request is sent.
     */
    private static final LoginPresenter instance = new LoginPresenter();
    private static final String LAST_LOGIN_TYPE = "last_login_type";

    private LoginDialog dialog;
    private IOperate.Callback callback;

    public static LoginPresenter getInstance() {
        return instance;
    }

    /**
     * True, after a toast of the reason, when the server's answer is missing or refuses.
     */
    public static boolean failed(JSONObject answer) {
        // optInt defaults to -1, so an answer without a code fails; only code 0 passes. Example:
        // {"code":0} passes, and {"code":1,"msg":"x"} toasts x.
        if (answer != null && answer.optInt("code", -1) == 0) {
            return false;
        }
        // A null answer is taken as a network error and toasts the local string.
        ActivityExt.toast(answer == null ? Res.getString(Res.string("thee_ope_network_error")) : answer.optString("msg"));
        return true;
    }

    public void show(Activity activity, JSONObject loginConfig, IOperate.Callback callback) {
        this.callback = callback;
        QuickLogin quickLogin = new QuickLogin();
        // The masked number is read before the dialog is built, so the entity carries it; the same
        // QuickLogin then serves the one-key button.
        dialog = new LoginDialog(activity, new LoginDialogEntity(loginConfig, quickLogin.getPhone(activity)), quickLogin);
        dialog.initLoginTabs();
        dialog.show();
    }

    public String getLastLoginType() {
        // Empty until a login succeeds on this device.
        return preferences().getString(LAST_LOGIN_TYPE, "");
    }

    /**
     * Asks the server for a code. It answers with a countdown, or asks for an SMS to be sent to
     * it instead.
     */
    public void sendSmsCode(LoginDialogView dialog, EditText etAccount, TextView codeView) {
        Map<String, String> body = ImplOpeProvider.getInstance().commonParams();
        // The phone is trimmed, so spaces typed around it are not sent.
        body.put("phone", etAccount.getText().toString().trim());
        Request.post().api(api("sms-send")).body(body).commit(result -> {
            if (failed(result.data())) {
                return;
            }
            JSONObject data = result.data().optJSONObject("data");
            // Only the presence of smsPhone is tested; smsBody and the answer's msg are passed on
            // as they are.
            if (data != null && data.has("smsPhone")) {
                dialog.showSendSmsDialog(data.optString("smsPhone"), data.optString("smsBody"), result.data().optString("msg"));
            } else {
                dialog.startCountdown(codeView, etAccount, 60, null);
            }
        });
    }

    public void smsLogin(Activity activity, EditText account, EditText code) {
        Map<String, String> body = ImplOpeProvider.getInstance().commonParams();
        body.put("phone", account.getText().toString().trim());
        body.put("code", code.getText().toString().trim());
        submit("login-sms", body, "phone");
    }

    public void passwordLogin(Activity activity, EditText account, EditText password) {
        Map<String, String> body = ImplOpeProvider.getInstance().commonParams();
        body.put("account", account.getText().toString().trim());
        // Unlike the account, the password is not trimmed, so spaces in it are kept.
        body.put("password", password.getText().toString());
        submit("login-password", body, "password");
    }

    /**
     * The test login, with the test account typed in the test section.
     */
    public void login(LoginDialog dialog) {
        TextView testAccount = dialog.findViewById(Res.id("thee_ope_account_id_tv_test"));
        // The test account text is sent as the token of a test login, recorded as type test.
        tokenLogin("login-test", testAccount.getText().toString().trim(), "test");
    }

    public void appLogin(Account account) {
        Map<String, String> body = ImplOpeProvider.getInstance().commonParams();
        body.put("name", account.name);
        body.put("token", String.valueOf(PlatformHelper.getToken(account)));
        submit("login-app", body, "app");
    }

    /**
     * Shared by the test and one-key logins: the token goes under "token", and type is what
     * getLastLoginType later returns.
     */
    public void tokenLogin(String api, String token, String type) {
        Map<String, String> body = ImplOpeProvider.getInstance().commonParams();
        body.put("token", token);
        submit(api, body, type);
    }

    private void submit(String api, Map<String, String> body, String type) {
        Request.post().api(api(api)).body(body).commit(result -> {
            if (failed(result.data())) {
                return;
            }
            JSONObject data = result.data().optJSONObject("data");
            // The uid becomes the provider's uid before the dialog closes and the callback runs.
            ImplOpeProvider.getInstance().uid = data.optString("uid");
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so a read right after sees the new type.
            preferences().edit().putString(LAST_LOGIN_TYPE, type).apply();
            dialog.dismiss();
            // The game's callback gets the whole data object, not only the uid.
            callback.onResult(data);
        });
    }

    private static String api(String path) {
        // The path is appended with no separator, e.g. apiStk() + "login-sms".
        return ImplOpeProvider.getInstance().apiStk() + path;
    }

    private static SharedPreferences preferences() {
        // One private preferences file holds every read and write of the last login type.
        return Res.context().getSharedPreferences("thee_ope_account", Context.MODE_PRIVATE);
    }
}
