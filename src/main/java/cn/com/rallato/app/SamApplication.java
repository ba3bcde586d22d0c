/*
 * Runs once per process before any activity starts. It keeps a static reference to itself,
 * prepares the media folders, starts AssertService, initialises the map SDK, gives UserPrefs the
 * application context and then fills AppInfo.
 */
package cn.com.rallato.app;

import android.app.Application;
import android.content.Intent;

import cn.com.rallato.im.service.AssertService;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.UserPrefs;

import com.baidu.mapapi.SDKInitializer;

public class SamApplication extends Application {

    private static SamApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        MediaUtils.initDirectories(this);
        startService(new Intent(this, AssertService.class));
        SDKInitializer.initialize(this);
        UserPrefs.setAppContext(this);
        AppInfo.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
