package com.carrier.onekey;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the carrier's one-key login service, which cannot be had here. Like the real one,
 * it knows the number of this phone's SIM, shows it masked, and hands out a token for the server
 * to turn into that number; here the token is the number itself, Base64-encoded.
 */
public class OneKeyAuth {
    public static String getMaskedNumber(Context context) {
        String number = number(context);
        return number.length() < 7 ? "" : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    public static String getToken(Context context) {
        return Base64.encodeToString(number(context).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String number(Context context) {
        String number = context.getSystemService(TelephonyManager.class).getLine1Number();
        number = number == null ? "" : number.replaceAll("\\D", "");
        return number.length() > 11 ? number.substring(number.length() - 11) : number;
    }
}
