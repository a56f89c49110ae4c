// Stand-in for Umeng push's PushAgent (com.umeng.message): setup(ctx, appKey, secret) keeps the
// app's keys, getInstance(ctx) gives the app's agent, onAppStart() logs the push start of this
// launch. No push server is reached.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public final class PushAgent {
    private static PushAgent instance;
    private static String appKey;
    private static String messageSecret;

    private PushAgent() {
    }

    public static void setup(Context context, String key, String secret) {
        appKey = key;
        messageSecret = secret;
        Log.d("PushAgent", "setup " + context.getPackageName() + " key=" + key);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        Log.d("PushAgent", "onAppStart key=" + appKey + (messageSecret == null ? " (not set up)" : ""));
    }
}
