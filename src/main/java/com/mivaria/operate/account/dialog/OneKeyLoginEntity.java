/*
 * The quick login type; it adds the description text of its entry.
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONObject;

class OneKeyLoginEntity extends LoginTypeEntity {
    OneKeyLoginEntity(JSONObject json) {
        super(json);
    }

    public String getDescription() {
        return json.optString("description");
    }
}
