/*
 * Captures campaign parameters from the install-referrer broadcast and stores them. onReceive
 * checks the broadcast's action and passes the "referrer" extra to parseQuery. It then hands the
 * resulting map to saveUtmParams, which writes only the five utm keys to the "share_preference"
 * preferences file.
 */
package com.pelsavio.safesync.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsReceiver extends BroadcastReceiver {
    /**
     * Only these keys are copied from the parsed referrer; any other parameter is parsed but
     * dropped.
     */
    private static String[] utmKeys = {
            "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"
    };
    private static String referrer;

    static {
        referrer = null;
    }

    /**
     * Returns null for a null query, or for one with no "=" either raw or as "%3D"; otherwise it
     * splits on "&" and then on "=". Decoding happens only when no literal "=" is present. For
     * example, "utm_source%3Dads%26utm_medium%3Dcpc" becomes "utm_source=ads&utm_medium=cpc",
     * while a raw query keeps its encoded values as they are.
     */
    private static Map parseQuery(String query) {
        if (query == null)
            return null;
        if (!query.contains("=")) {
            if (!query.contains("%3D"))
                return null;
            try {
                query = URLDecoder.decode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        HashMap hashmap = new HashMap();
        String pairs[] = query.split("&");
        int i = pairs.length;
        Log.d("AnalyticsReceiver", (new StringBuilder()).append("length = ").append(i).toString());
        int j = 0;
        while (j < i) {
            // Only the first two pieces count: "a=b=c" maps a to b, "a=" maps a to null, and a
            // repeated key keeps its last value.
            String pair[] = pairs[j].split("=");
            if (pair.length > 1) {
                hashmap.put(pair[0], pair[1]);
                Log.d("AnalyticsReceiver", (new StringBuilder()).append("pair[0] = ").append(pair[0])
                        .append(", pair[1] = ").append(pair[1]).toString());
            } else if (pair.length == 1) {
                hashmap.put(pair[0], null);
            }
            j++;
        }
        return hashmap;
    }

    /**
     * A missing or null value leaves any previously stored preference for that key untouched;
     * commit writes synchronously before returning.
     */
    private static void saveUtmParams(Context context, Map map) {
        if (map == null)
            return;
        SharedPreferences.Editor editor = context.getSharedPreferences("share_preference",
                Context.MODE_PRIVATE).edit();
        int i = utmKeys.length;
        for (int j = 0; j < i; j++) {
            String key = utmKeys[j];
            String value = (String) map.get(key);
            if (value != null) {
                editor.putString(key, value);
            }
        }

        editor.commit();
    }

    public void onReceive(Context context, Intent intent) {
        Map map;
        try {
            String action = intent.getAction();
            Log.d("AnalyticsReceiver", (new StringBuilder()).append("onReceive = ").append(action).toString());

            // Touching the extras makes the bundle unpack, so a bundle that cannot be read throws
            // inside the try and the broadcast is dropped.
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                bundle.containsKey(null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        map = null;
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrerExtra = intent.getStringExtra("referrer");
        if (referrerExtra == null || referrerExtra.length() == 0) {
            Log.d("AnalyticsReceiver", "referrer == null");
            return;
        }
        Log.d("AnalyticsReceiver", (new StringBuilder()).append("referrer=").append(referrerExtra)
                .toString());
        map = parseQuery(referrerExtra);
        saveUtmParams(context, map);
        return;
    }
}
