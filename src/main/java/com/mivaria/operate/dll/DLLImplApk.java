/*
 * Holds one eagerly created instance whose getProvider returns the shared ImplOpeProvider.
 */
package com.mivaria.operate.dll;

import com.mivaria.operate.impl.provider.ImplOpeProvider;

public class DLLImplApk {
    private static final DLLImplApk singleton = new DLLImplApk();

    public static DLLImplApk singleton() {
        return singleton;
    }

    public ImplOpeProvider getProvider() {
        return ImplOpeProvider.getInstance();
    }
}
