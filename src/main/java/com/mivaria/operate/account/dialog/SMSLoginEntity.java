/*
 * The phone login type; like the password type, it adds nothing.
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONObject;

class SMSLoginEntity extends LoginTypeEntity {
    SMSLoginEntity(JSONObject json) {
        super(json);
    }
}
