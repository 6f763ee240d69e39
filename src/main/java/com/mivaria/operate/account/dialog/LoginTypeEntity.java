/*
 * Wraps one entry of the config's loginTypes array and reads its texts from the JSON on each call;
 * of picks the subclass by type.
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONObject;

/**
 * One login type of the config: its tab and the texts of its bottom bar.
 */
class LoginTypeEntity {
    final JSONObject json;

    LoginTypeEntity(JSONObject json) {
        this.json = json;
    }

    static LoginTypeEntity of(JSONObject json) {
        // Any other type, or a missing one, gets the base class.
        switch (json.optString("type")) {
            case "quick":
                return new OneKeyLoginEntity(json);
            case "phone":
                return new SMSLoginEntity(json);
            case "password":
                return new PSWLoginEntity(json);
            default:
                return new LoginTypeEntity(json);
        }
    }

    /**
     * Each getter gives "" for a missing key.
     */
    public String getName() {
        return json.optString("name");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getAgreementMsg() {
        return json.optString("agreementMsg");
    }

    public String getFirstButtonText() {
        return json.optString("firstButtonText");
    }

    public String getSecondButtonText() {
        return json.optString("secondButtonText");
    }

    public String getAlabelMsg() {
        return json.optString("alabelMsg");
    }
}
