package com.syvero.toon.keepush;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * STAND-IN for the keepush client (a push-service library that registers the device with the push
 * server at the hosts it is given). Here register() obtains this device's push token locally: it
 * is made once, kept in the preferences file "keepush" and reused, together with the hosts it was
 * registered against.
 */
public class PushClientMgr {

    private static final PushClientMgr INSTANCE = new PushClientMgr();

    private Application application;
    private String pushHost;
    private String pushHttpHost;

    public static void initManager(Application application) {
        INSTANCE.application = application;
    }

    public static void setTPushHost(String host, String httpHost) {
        INSTANCE.pushHost = host;
        INSTANCE.pushHttpHost = httpHost;
    }

    public static PushClientMgr getManager() {
        return INSTANCE;
    }

    /**
     * Registers this device: the stored token is reused, otherwise a new one is made. Returns the
     * token, or null before initManager.
     */
    public synchronized String register() {
        if (application == null) {
            return null;
        }
        SharedPreferences prefs = application.getSharedPreferences("keepush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("token", token).putString("host", pushHost).putString("httpHost", pushHttpHost)
                .putLong("registered", System.currentTimeMillis()).apply();
        return token;
    }
}
