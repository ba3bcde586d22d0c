// Stand-in for the Baidu map SDK's offline map download: a city's offline map package can't be
// had, so start downloads nothing and says so.
package com.baidu.mapapi.map.offline;

public class MKOfflineMap {

    public boolean start(int cityId) {
        return false;
    }
}
