package cn.com.rallato.ii.util;

import android.content.Context;

import java.io.File;

public class MediaFiles {
	/**
	 * Returns null if context is null or baseDir cannot be created. Copy failures do not stop the
	 * loop.
	 */
	public static File initMediaDir(Context context, File mediaBaseDir) {
		if (context == null)
			return null;
		
		File baseDir = mediaBaseDir;
        
        if (!baseDir.exists()) {
        	if (!baseDir.mkdirs()) {
        		return null;
        	}
        }
        
        // "wm.png" contains "." and is copied as a file; "music" and "video" are copied as
        // directory trees.
        String[] assetNames = {"music", "video", "wm.png"};
        for (String name : assetNames) {
        	File musicDir = new File(baseDir, name);
        	AssetCopier.copyAssets(context, name, musicDir.getAbsolutePath());
        }
        
        File videoDir = new File(baseDir, "video");
        return FileUtils.isFileUsable(videoDir) ? videoDir : null;
	}
}
