// Stand-in for the Baidu map SDK's initializer, which no registry serves. It holds the
// application context that the SDK's map components would read; nothing is fetched.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
