/*
 * File helpers for external storage: free space, zip extraction, choice of cache directory,
 * copying and deletion. unzipFile builds each output path with createFileWithDirs and checks it
 * with isInsideDir before writing. getCacheDirectory prefers an app folder on external storage,
 * gated by hasStoragePermission and created by getAppDataDirectory, and falls back to the internal
 * cache directory.
 */
package cn.com.rallato.ii.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
	
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/II/";

	@SuppressWarnings("deprecation")
	public static double getFreeSpaceMb() {
		double mb = 0;
		if (Environment.MEDIA_MOUNTED.equals((Environment.getExternalStorageState()))) {
			StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long size = fs.getBlockSize();
			// Available blocks times block size gives bytes, then division by 1048576 gives
			// megabytes: 1000 blocks of 4096 bytes are 4096000 bytes, about 3.91 MB. Stays 0 when
			// external storage isn't mounted.
			mb = fs.getAvailableBlocks() * size;
			mb = mb / 1048576.0;
		}
		return mb;
	}

	@SuppressWarnings("resource")
	public static int unzipFile(File zipFile, String zipsPath, String dirPath) throws IOException {
		ZipFile zFile = new ZipFile(zipFile);
		Enumeration<?> enumeration = zFile.entries();
		ZipEntry zipEntry = null;
		int sumFileNum = 0;
		// Files go under dirPath whether or not the zip lists its folder, or lists it first.
		String targetDir = dirPath + "/";
		byte[] buffer = new byte[1024];
		while (enumeration.hasMoreElements()) {
			zipEntry = (ZipEntry) enumeration.nextElement();
			if (zipEntry.isDirectory()) {
				targetDir = dirPath + "/";
				String temp = zipsPath + targetDir;
				// The path is re-decoded by taking its bytes as ISO-8859-1 and reading them as
				// GB2312, the same treatment createFileWithDirs gives each name segment.
				temp = new String(temp.getBytes("8859_1"), "GB2312");
				File f = new File(temp);
				f.mkdir();
			} else {
				File baseDir = new File(zipsPath + targetDir);
				// Canonical paths resolve '..' and links, so an entry such as '../x' is refused
				// before anything is created for it; files written earlier stay on disk.
				if (!isInsideDir(baseDir, new File(baseDir, zipEntry.getName()))) {
					throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
				}
				File outFile = createFileWithDirs(zipsPath + targetDir, zipEntry.getName());
				// Checked again because re-decoding the segments can give a different path than
				// the raw entry name.
				if (!isInsideDir(baseDir, outFile)) {
					throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
				}
				outFile.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
				InputStream is = new BufferedInputStream(zFile.getInputStream(zipEntry));
				int readLen = 0;
				while ((readLen = is.read(buffer, 0, 1024)) != -1) {
					os.write(buffer, 0, readLen);
				}
				is.close();
				os.close();
			}
		}
		zFile.close();
		return sumFileNum;
	}
	
	public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        // External storage is used only when it is mounted and write permission is granted; a null
        // from getAppDataDirectory also falls through to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            appCacheDir = getAppDataDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

	public static File createFileWithDirs(String path, String name) {
		// Example: path '/p/' and name 'a/b/c.txt' create /p/a/b and return /p/a/b/c.txt with each
		// segment re-decoded; a name without '/' is appended as given and no directory is created.
		String[] dirs = name.split("/");
		File temp = new File(path);
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				String str = dirs[i];
				try {
					str = new String(str.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				temp = new File(temp, str);
			}

			if (!temp.exists()) {
				temp.mkdirs();
			}
			String str = dirs[dirs.length - 1];
			try {
				str = new String(str.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			temp = new File(temp, str);
			return temp;
		} else {
			temp = new File(temp, name);
			return temp;
		}
	}
	
	public static void deleteFolder(String path) {
		if(path != null && path.length() > 0) {
			deleteRecursively(new File(path));
		}
	}

	public static boolean isFileUsable(File file) {
		// Directories count when they exist and are readable; files must also be non-empty.
		return file != null && file.exists() && file.canRead() && (file.isDirectory() || file.isFile() && file.length() > 0);
	}
	
	public static boolean copyFile(File source, File dest) {
        boolean isSuccess = false;
        InputStream in = null;
        OutputStream out = null;
        // FileOutputStream truncates dest; true comes back only after every byte is written and
        // flushed, and both streams are closed in finally with close errors ignored.
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);

            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
        return isSuccess;
    }
	
	private static File getAppDataDirectory(Context context) {
		
        File appCacheDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        // Resolves to <external storage>/Android/data/<package name>/file.
        appCacheDir = new File(new File(appCacheDir, context.getPackageName()), "file");

        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                appCacheDir = null;
            }else{
            	try {
					// The .nomedia marker, written only when the folder is first created, asks the
					// media scanner to skip it; a failure to write it is ignored.
					new File(appCacheDir, ".nomedia").createNewFile();
				} catch (IOException e) {
				}
            }
        }
        return appCacheDir;
    }
	
	public static boolean deleteFile(File file) {
		// Directories are refused here; deleteFolder and deleteRecursively handle them.
		if(file == null || !file.exists() || file.isDirectory()) {
			return false;
		}
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		if(path != null && path.length() > 0) {
			return deleteFile(new File(path));
		}
		return false;
	}
	
	public static void deleteRecursively(File directory) {
		if (directory == null || !directory.exists()) {
			return;
		}
		if (directory.isDirectory()) {
			// Subdirectories are emptied first because File.delete removes a directory only when
			// it is empty.
			for (File child : directory.listFiles()) {
				if(child.isDirectory()) {
					deleteRecursively(child);
				}
				child.delete();
			}
		}
		directory.delete();
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so that '/a/bc' is not taken as lying inside '/a/b'.
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	private static boolean hasStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
	
}
