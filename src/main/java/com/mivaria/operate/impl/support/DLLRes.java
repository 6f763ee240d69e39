/*
 * Formats a string resource with args by delegating to Res.
 */
package com.mivaria.operate.impl.support;

import com.mivaria.operate.support.Res;

public class DLLRes {
    public static String getString(int id, Object... args) {
        return Res.getString(id, args);
    }
}
