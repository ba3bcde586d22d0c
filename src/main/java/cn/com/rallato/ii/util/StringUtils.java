/*
 * String helpers for hashing, URL joining, list splitting and SMS text. md5 renders a digest as
 * lowercase hex. joinPath and buildThumbUrl share the same host-plus-relative-path joining.
 * sendSms tidies the text with collapseBlankLines before opening the messaging app.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;

public class StringUtils {

	public static String md5(String str) {
		if (TextUtils.isEmpty(str))
			return null;
		return md5(str.getBytes());
	}
	
	public static String buildThumbUrl(String host, String url) {
		if (url == null) {
			return null;
		}
		if (url.toLowerCase(Locale.getDefault()).startsWith("http")) {
			if (!url.contains("-200-200"))
				url = url.concat("-200-200");
			return url;
		}
		if (host == null) {
			return null;
		}
		if (!host.endsWith("/")) {
			host = host.concat("/");
		}
		if (url.startsWith("/")) {
			url = url.substring(1, url.length());
		}
		url = host.concat(url).concat("-200-200");
		return url;
	}

	public static String md5(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] b = md.digest();
			int i;

			for (int n = 0; n < b.length; n++) {
				i = b[n];

				// Maps the signed byte to 0..255 and pads it to two digits, so byte -1 gives "ff"
				// and byte 10 gives "0a".
				if (i < 0)
					i += 256;
				if (i < 16)
					sb.append("0");
				sb.append(Integer.toHexString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * 群发短信
	 */
	public static void sendSms(Context context, String recipient, String text) {
		text = StringUtils.collapseBlankLines(text);
		Uri uri = Uri.parse("smsto:" + recipient);// 发送号码
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", text);// 发送的内容
		context.startActivity(intent);

	}

	public static String collapseBlankLines(String body) {
		if (body != null) {
			char[] chars = body.trim().replace("\r", "").toCharArray();
			int brCount = 0;
			for (int i = 0, len = chars.length; i < len; i++) {
				if (chars[i] == '\n') {
					++brCount;
				} else {
					brCount = 0;
				}
				// The second and later newlines in a run are replaced with NUL characters, and
				// those NULs stay in the string, so "a\n\n\nb" becomes "a\n\0\0b".
				if (brCount > 1) {
					chars[i] = 0;
				}
			}
			return new String(chars);
		}
		return null;
	}
	
	/**
	 * 合并路径
	 * 
	 * @param host
	 * @param url
	 * @return
	 */
	public static String joinPath(String host, String url) {
		if (url == null) {
			return null;
		}
		if (url.toLowerCase(Locale.getDefault()).startsWith("http")) {
			return url;
		}
		if (host == null) {
			return null;
		}
		if (!host.endsWith("/")) {
			host = host.concat("/");
		}
		if (url.startsWith("/")) {
			url = url.substring(1, url.length());
		}
		return host.concat(url);
	}
	
	public static String[] splitList(String list) {
		String[] fileUrls = null;
		if (list != null) {
			// split drops trailing empty parts, so "a###b###" yields two entries.
			fileUrls = list.split("###");
		}
		if (fileUrls == null) {
			fileUrls = new String[0];
		}
		return fileUrls;
	}
	
	public static String buildCachePath(String imgUrl) {
		if (TextUtils.isEmpty(imgUrl)) {
			return "";
		}
		// Uses the text after the last slash as the file name; a URL with no slash is used whole.
		String nameStr = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		return MediaUtils.faceDir + nameStr;
	}
}
