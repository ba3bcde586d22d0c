/*
 * Collects the parts of an upload; PbClient.post reads both fields directly.
 */
package cn.com.rallato.ii.net;

import cn.com.rallato.ii.callback.ProgressCallback;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Files of an upload, each under its form field name, and who hears its progress.
 */
public class RequestParams {

    /**
     * Insertion order decides which file's path keys the progress; putting a name again replaces
     * its file.
     */
    final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
    ProgressCallback progressCallback;

    public void putFile(String name, File file) {
        files.put(name, file);
    }

    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }
}
