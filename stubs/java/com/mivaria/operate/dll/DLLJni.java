package com.mivaria.operate.dll;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native hook library, which cannot be had here. It hooks nothing: it records
 * what was hooked and the speed last asked, so that a run can see what the SDK chose.
 */
public class DLLJni {
    public static boolean loaded;
    public static final List<String> hooks = new ArrayList<>();
    public static double speed = 1;

    public static void initLib() {
        loaded = true;
    }

    /**
     * Records "target:type:param". A hook needs the library loaded and something to hook.
     */
    public static boolean startHook(String target, int type, long param) {
        if (!loaded || target == null || target.isEmpty()) {
            return false;
        }
        hooks.add(target + ":" + type + ":" + param);
        return true;
    }

    public static void changeSpeed(double value) {
        speed = value;
    }

    /**
     * Whether the library at path is a Cocos engine: its bytes name cocos2d.
     */
    public static boolean getCocosLib(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1).contains("cocos2d");
        } catch (IOException e) {
            return false;
        }
    }
}
