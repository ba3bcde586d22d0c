/*
 * Copies a file or folder from the APK assets into the file system, recursing through folders so
 * that each nested asset lands at the matching relative path under the target. A path with a dot
 * anywhere in it is treated as a single file and streamed to disk. Any other path is listed, and
 * each child is copied by a recursive call with both paths extended by "/" plus the child name.
 */
package cn.com.rallato.ii.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	public static boolean copyAssets(Context context, String oldPath, String toPath)
    {
	
		if(oldPath.contains(".")){
			File f = new File(toPath);
			File parent = f.getParentFile(); 
			// Creates missing parent folders first, because FileOutputStream does not create them
			// and would fail to open the target.
			if(!parent.exists()){
				parent.mkdirs();
			}
			InputStream in = null;
            OutputStream out = null;
            try {
            	in = context.getAssets().open(oldPath);
            	out = new FileOutputStream(toPath);
                 
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop after the last chunk has
                // been written.
                while((read = in.read(buffer)) > 0){
                    out.write(buffer, 0, read);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }finally{
            	if(in != null){
            		try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            	if(out != null){
            		try {
						out.close();
					} catch (Exception e) {
					}
            	}
            }
		}else{
			try {
                String[] files = context.getAssets().list(oldPath);
                            
                for(String s : files){
                    copyAssets(context, oldPath + "/" + s, toPath + "/" + s);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
        
        return true;
    }
}
