/*
 * Reads the login config object: its protocol string goes to ProtocolEntity, and the app login
 * info and the app-only flag are kept.
 */
package com.mivaria.operate.account.dialog;

import com.mivaria.operate.protocol.ProtocolEntity;

import org.json.JSONObject;

/**
 * The login config; it carries the general agreement that the login buttons ask for.
 */
public class LoginConfigEntity extends ProtocolEntity {
    private final String appLoginInfo;
    private final boolean appLoginOnly;

    public LoginConfigEntity(JSONObject json) {
        super(json.optString("protocol"));
        // Missing keys give "" and false through optString and optBoolean; an empty appLoginInfo
        // hides the app button in the bottom bar.
        appLoginInfo = json.optString("appLoginInfo");
        appLoginOnly = json.optBoolean("appLoginOnly");
    }

    public String getAppLoginInfo() {
        return appLoginInfo;
    }

    public boolean isAppLoginOnly() {
        return appLoginOnly;
    }
}
