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
    private static String[] utmKeys = {
            "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"
    };
    private static String referrer;

    static {
        referrer = null;
    }

    private static Map parseQuery(String s) {
        if (s == null)
            return null;
        if (!s.contains("=")) {
            if (!s.contains("%3D"))
                return null;
            try {
                s = URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        HashMap hashmap = new HashMap();
        String as[] = s.split("&");
        int i = as.length;
        Log.d("AnalyticsReceiver", (new StringBuilder()).append("length = ").append(i).toString());
        int j = 0;
        while (j < i) {
            String as1[] = as[j].split("=");
            if (as1.length > 1) {
                hashmap.put(as1[0], as1[1]);
                Log.d("AnalyticsReceiver", (new StringBuilder()).append("as2[0] = ").append(as1[0])
                        .append(", as2[1] = ").append(as1[1]).toString());
            } else if (as1.length == 1) {
                hashmap.put(as1[0], null);
            }
            j++;
        }
        return hashmap;
    }

    private static void saveUtmParams(Context context, Map map) {
        if (map == null)
            return;
        SharedPreferences.Editor editor = context.getSharedPreferences("share_preference",
                Context.MODE_PRIVATE).edit();
        String as[] = utmKeys;
        int i = as.length;
        for (int j = 0; j < i; j++) {
            String s = as[j];
            String s1 = (String) map.get(s);
            if (s1 != null) {
                editor.putString(s, s1);
            }
        }

        editor.commit();
    }

    public void onReceive(Context context1, Intent intent) {
        Map map;
        try {
            String s = intent.getAction();
            Log.d("AnalyticsReceiver", (new StringBuilder()).append("onReceive = ").append(s).toString());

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
        saveUtmParams(context1, map);
        return;
    }
}
