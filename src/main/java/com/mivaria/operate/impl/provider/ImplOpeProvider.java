/*
 * One shared instance that gives requests the base URL from TheeOperate's options and the common
 * form fields.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.support.Res;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's state that requests carry: the server's base URL and the uid of the login.
 */
public class ImplOpeProvider {
    private static final ImplOpeProvider instance = new ImplOpeProvider();

    /**
     * Kept by a login that succeeds; null until then.
     */
    public String uid;

    public static ImplOpeProvider getInstance() {
        return instance;
    }

    public String apiStk() {
        // Reads the options on each call, so it works only after TheeOperate.init.
        return TheeOperate.getOptions().getServer();
    }

    public String getUid() {
        return uid;
    }

    /**
     * A fresh map of the fields every request carries.
     */
    public Map<String, String> commonParams() {
        // A new map on each call, so callers such as EventReport can add fields without affecting
        // other requests.
        Map<String, String> body = new HashMap<>();
        // A missing uid is sent as an empty string rather than left out.
        body.put("uid", uid == null ? "" : uid);
        body.put("package", Res.context().getPackageName());
        return body;
    }
}
