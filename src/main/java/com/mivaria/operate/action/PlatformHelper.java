/*
 * Reads the accounts of one fixed type from AccountManager, and the token cached for each.
 * isAppListSupported reports whether any such account exists. Every call goes through the context
 * that Res keeps, so Res.init must run first.
 */
package com.mivaria.operate.action;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

/**
 * The platform app's accounts on this device, read through AccountManager.
 */
public class PlatformHelper {
    public static final String ACCOUNT_TYPE = "com.mivaria.platform";

    public static Account[] getAccounts() {
        return AccountManager.get(Res.context()).getAccountsByType(ACCOUNT_TYPE);
    }

    public static String getToken(Account account) {
        // peekAuthToken returns only a token already cached for the account, and it uses the
        // account type as the token type. It does not prompt or fetch.
        return AccountManager.get(Res.context()).peekAuthToken(account, ACCOUNT_TYPE);
    }

    public static boolean isAppListSupported(boolean log) {
        Account[] accounts = getAccounts();
        if (log) {
            AlLog.v("platform accounts: %d", accounts.length);
        }
        // No accounts means the feature is reported as unsupported.
        return accounts.length > 0;
    }
}
