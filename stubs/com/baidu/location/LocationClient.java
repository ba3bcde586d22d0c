// Stand-in for the Baidu location SDK's client (the SDK and its positioning service are not
// served): when started, it reports on the main thread the fix that the JVM setting
// baidu.location gives as "latitude,longitude", exact to the metre and with no city code; without
// the setting there is no fix, and nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        String setting = System.getProperty("baidu.location");
        if (setting == null) {
            return;
        }
        String[] parts = setting.split(",");
        BDLocation fix = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), 1, null);
        mainHandler.post(() -> {
            if (started) {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
