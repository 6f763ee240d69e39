/*
 * Picks a speed hook that matches the host app's game engine and later sends speed values to the
 * backend that was chosen. The numeric initSpeedEngine rejects x86 ABIs. It then tries, in order,
 * hookType 4 on the configured library, the Cocos JS helper, hookType 6 per-function hooks, the
 * Cocos activity class, and a list of engine libraries found in nativeLibraryDir. With no match it
 * falls back to web speedup. Static isHook and isWebSpeed carry the choice across calls.
 * speedChange checks isWebSpeed first, then which classes are present.
 */
package com.mivaria.operate.impl.speedup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.mivaria.operate.dll.CocosJs.CocosSpeedUp;
import com.mivaria.operate.dll.DLLJni;
import com.mivaria.operate.dll.LayaAir.LayaSpeedUp;
import com.mivaria.operate.dll.WebClient.WebEngineConf;
import com.mivaria.operate.dll.WebEnginePreHook;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.support.DLLMetaData;
import com.mivaria.operate.support.AlLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SpeedupNative {

    /**
     * Result of the last hook attempt; static, so it persists across init calls.
     */
    private static boolean isHook = false;
    /**
     * Set only by the web paths and never cleared here; once set, every speedChange goes to the
     * web engine.
     */
    private static boolean isWebSpeed = false;

    /**
     * Compares exact file names in nativeLibraryDir; a missing directory or any exception gives
     * false.
     */
    public static boolean checkLibraryExists(final Context context,final String libraryName) {
        try {
            final ApplicationInfo appInfo = context.getApplicationInfo();
            final String nativeLibraryDir = appInfo.nativeLibraryDir;
            final File libDir = new File(nativeLibraryDir);
            final File[] files = libDir.listFiles();
            if (files != null) {
                for (final File file : files) {
                    if (file.getName().equals(libraryName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first .so the native check accepts, in listFiles order, or "" when none matches.
     */
    private static String checkIsCocosSo(final Context context) {
        final ApplicationInfo appInfo = context.getApplicationInfo();
        final String nativeLibraryDir = appInfo.nativeLibraryDir;
        final File libDir = new File(nativeLibraryDir);
        final File[] files = libDir.listFiles();
        if (files != null) {
            for (final File file : files) {
                if(file.getName().endsWith(".so")){
                    boolean isCocos = DLLJni.getCocosLib(file.getAbsolutePath());
                    if(isCocos){
                        return file.getName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the primaryCpuAbi field of ApplicationInfo by reflection. If that fails it falls back
     * to the first SUPPORTED_ABIS entry, or null when that list is empty.
     */
    public static String getPreferredABI(Context context) {

        final Field cpuAbiField;
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),0);
            cpuAbiField = ApplicationInfo.class.getField("primaryCpuAbi");
            return (String) cpuAbiField.get(ai);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }
        if (Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        } else {
            return null;
        }
    }

    public static boolean initSpeedEngine(Context context, int hookType, long hookparam2, long hookparam3) {
        // The web speed-up flag is set before any check, even when init later fails.
        WebEngineConf.getInstance().setIsWebSpeedUp(true);
        if (getPreferredABI(context).contains("x86")) {
            AlLog.v("[GT] 当前机型Abi为：" + getPreferredABI(context) + "不支持加速");
            return false;
        } else {
            AlLog.v("[GT] 当前机型Abi为：" + getPreferredABI(context));
        }

        String hookSoName = GameTool.getInstance().getTool().speedup.hookSo;
        // hookType 4 returns right after a single hook on hookSo, skipping engine detection.
        if (hookSoName != null && hookType == 4) {
            // 开始进行系统加速
            DLLJni.initLib();
            AlLog.v("[GT]进入系统加速,当前加速so库为：%s", hookSoName);
            isHook = DLLJni.startHook(hookSoName, hookType, 0);
            return isHook;
        } else {
            AlLog.v("[GT] 当前机型Abi为：" + getPreferredABI(context));
        }

        // An active Cocos JS helper counts as success without a native hook, and isHook is left
        // unchanged.
        if(isHasClass("com.mivaria.operate.dll.CocosJs.CocosSpeedUp") && CocosSpeedUp.isCocosSpeedUp()){
            return true;
        }

        // The manifest lib name, when present, becomes the library "lib<name>.so".
        String metaLibName = DLLMetaData.getString(context, "android.app.lib_name");
        String functionNamesStr = GameTool.getInstance().getTool().speedup.functionSymbols;
        if(hookType == 6){
            Log.e("OPERATE", "[GT] Enter hooktype :" + hookType + "  function is:" + functionNamesStr);
            DLLJni.initLib();
            String libname = "";
            if(metaLibName == null){
                libname = checkIsCocosSo(context);
                AlLog.v("[GT] Custom Cocos Speed Up:" + libname);
            }else {
                libname = "lib" + metaLibName + ".so";
                AlLog.v("[GT] Cocos Speed Up：" + libname);
            }
            
            // Each configured symbol is hooked separately; the result is true if any one succeeds,
            // or if isHook was already true.
            List<String> functionNames = parseFunctionSymbols(functionNamesStr);

            Log.e("OPERATE", "[GT] Function list size: " + functionNames.size());
            
            for(String func : functionNames){
                Log.e("OPERATE", "[GT]Cocos Hooking function: " + func);
                // The hook target is "library|symbol", for example "libgame.so|tick".
                boolean success = DLLJni.startHook(libname + "|" + func, hookType, 0);
                Log.e("OPERATE", "[GT]Hook result for " + func + ": " + success);
                if(success){
                    isHook = true;
                }
            }
            return isHook;
        }

        // Branches are tried in order and the first match wins, so a Cocos app is never checked
        // for Unity libraries.
        if (isHasClass("org.cocos2dx.lib.Cocos2dxActivity")) {
            DLLJni.initLib();
            String libname = "";
            if(metaLibName == null){
                libname = checkIsCocosSo(context);
                AlLog.v("[GT] Custom Cocos Speed Up:" + libname);
                isHook = DLLJni.startHook(libname, hookType, 0);
            }else {
                   libname = "lib" + metaLibName + ".so";
                AlLog.v("[GT] Cocos Speed Up：" + metaLibName);
                isHook = DLLJni.startHook(libname, hookType, 0);
            }
        } else if (checkLibraryExists(context, "libil2cpp.so")) {
            // Unity il2cpp 引擎加速
            DLLJni.initLib();
            AlLog.v("[GT] Unity il2cpp Speed Up");
            // The 64-bit ARM offset is hookparam2 and the 32-bit one hookparam3; any other ABI
            // fails.
            if("arm64-v8a".equals(getPreferredABI(context))){
                isHook = DLLJni.startHook("libil2cpp.so", hookType, hookparam2);
            }else if("armeabi-v7a".equals(getPreferredABI(context))){
                isHook = DLLJni.startHook("libil2cpp.so", hookType, hookparam3);
            }else{
                isHook = false;
            }

        } else if (checkLibraryExists(context, "libmono.so")) {
            // Unity mono 引擎加速
            DLLJni.initLib();
            AlLog.v("[GT] Unity mono Speed Up");
            isHook = DLLJni.startHook("libmono.so", hookType, 0);
        } else if (checkLibraryExists(context, "libmonobdwgc-2.0.so")) {
            // NEW Unity mono 引擎加速
            DLLJni.initLib();
            AlLog.v("[GT] New Unity mono Speed Up");
            isHook = DLLJni.startHook("libmonobdwgc-2.0.so", hookType, 0);
        } else if (checkLibraryExists(context, "liblayaair.so")) {
            // Laya 引擎加速
            DLLJni.initLib();
            AlLog.v("[GT] Laya Speed Up");
            // No native hook is started for Laya; speedChange reaches it through LayaSpeedUp when
            // its classes are present.
            isHook = true;
        } else if (checkLibraryExists(context, "libegret.so")) {
            // Egret 引擎加速
            DLLJni.initLib();
            AlLog.v("[GT] Egret Speed Up");
            isHook = DLLJni.startHook("libegret.so", hookType, 0);
        } else if (checkLibraryExists(context, "libUE4.so")) {
            DLLJni.initLib();
            AlLog.v("[GT] UE4 Speed Up");
            isHook = DLLJni.startHook("libUE4.so", hookType, 0);
        } else {
            // WebClient 引擎加速
            DLLJni.initLib();
            AlLog.v("[GT] WebClient Speed Up");
            // Any app with no recognised engine library is treated as web content.
            isWebSpeed = true;
            isHook = true;
        }
        return isHook;
    }
    /**
     * pkg, tag and path are not used; only the ABI check decides the result.
     */
    public static boolean initSpeedEngine(Context context, String pkg, String tag, String path) {
        if (getPreferredABI(context).contains("x86")) {
            AlLog.v("[GT] 当前机型Abi为：" + getPreferredABI(context) + "不支持加速");
            return false;
        } else {
            AlLog.v("[GT] WebClient2 Speed Up");
            isWebSpeed = true;
            isHook = true;
        }

        return true;
    }

    /**
     * Hooks the Laya library with hookType 0 and offset 0.
     */
    public static void debugEngineStart() {
        DLLJni.initLib();
        DLLJni.startHook("liblayaair.so", 0, 0);
    }

    /**
     * Routes by priority: web first, then Laya, then Cocos JS bridge classes, and otherwise the
     * native hook.
     */
    public static void speedChange(double value) {
        AlLog.v("[GT] changespeed: value = " + value);
        if (isWebSpeed) {
            WebEnginePreHook.changewebspeed(value);
        } else if(isHasClass("com.mivaria.operate.dll.LayaAir.LayaSpeedUp") && isHasClass("layaair.game.browser.ConchJNI")){
            LayaSpeedUp.layaChangeSpeed(value);
        } else if(isHasClass("com.mivaria.operate.dll.CocosJs.CocosSpeedUp") && (isHasClass("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge") || isHasClass("com.cocos.lib.CocosJavascriptJavaBridge"))){
            CocosSpeedUp.changeSpeed(value);
        }else {
            DLLJni.changeSpeed(value);
        }
    }

    /**
     * Class.forName also initialises the class; only ClassNotFoundException is turned into false.
     */
    public static boolean isHasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Splits on commas, trims each entry and drops empty ones, so " a, ,b " gives [a, b]; null or
     * blank input gives an empty list.
     */
    public static List<String> parseFunctionSymbols(String functionNamesStr) {
        List<String> symbols = new ArrayList<>();
        
        if (functionNamesStr == null || functionNamesStr.trim().isEmpty()) {
            return symbols;
        }
        
        String[] symbolArray = functionNamesStr.split(",");
        for (String symbol : symbolArray) {
            String trimmedSymbol = symbol.trim();
            if (!trimmedSymbol.isEmpty()) {
                symbols.add(trimmedSymbol);
            }
        }
        
        return symbols;
    }

}
