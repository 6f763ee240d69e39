/*
 * The password login type; it adds nothing to the base entry.
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONObject;

class PSWLoginEntity extends LoginTypeEntity {
    PSWLoginEntity(JSONObject json) {
        super(json);
    }
}
