/*
 * Builds the dialog's model from the server's login config JSON and the masked phone number. Each
 * loginTypes entry becomes a LoginTypeEntity subclass chosen by its type, in array order. The
 * config object and the quick protocol string each become a protocol entity.
 */
package com.mivaria.operate.account.dialog;

import com.mivaria.operate.protocol.ProtocolEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the login dialog shows: the login types in tab order, the config with its agreement, the
 * one-key protocol and the masked number of this phone.
 */
public class LoginDialogEntity {
    private final ArrayList<Object> loginTypes = new ArrayList<>();
    private final LoginConfigEntity config;
    private final ProtocolEntity quickProtocol;
    private final String phone;

    public LoginDialogEntity(JSONObject json, String phone) {
        JSONArray types = json.optJSONArray("loginTypes");
        // A missing loginTypes array leaves the list empty.
        for (int i = 0; types != null && i < types.length(); i++) {
            loginTypes.add(LoginTypeEntity.of(types.optJSONObject(i)));
        }
        config = new LoginConfigEntity(json.optJSONObject("config"));
        // optString gives "" when quickProtocol is absent, so the entity is still built.
        quickProtocol = new ProtocolEntity(json.optString("quickProtocol"));
        this.phone = phone;
    }

    public ArrayList<Object> getLoginTypes() {
        return loginTypes;
    }

    public LoginConfigEntity getConfig() {
        return config;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The general agreement, which stands in the config.
     */
    public ProtocolEntity getProtocol() {
        // This is the same object as getConfig, seen as its ProtocolEntity part.
        return config;
    }

    public ProtocolEntity getQuickProtocol() {
        return quickProtocol;
    }
}
