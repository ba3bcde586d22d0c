/*
 * Holds one lazily created BitmapUtils image loader for the process and rewrites image URLs to ask
 * for a given size. appendSizeSuffix puts "-width-height" before a short file extension, or at the
 * end when there is none, first stripping an earlier size suffix of a recognised form.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.BitmapUtils;

public class ImageLoaderHolder {
    private static BitmapUtils bitmapUtils;

    public static BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            // Built with the context of the first caller; later contexts are ignored.
            bitmapUtils = new BitmapUtils(context);
        }
        return bitmapUtils;
    }

    // Replaces any existing "-width-height" suffix (before the extension, if any) with the given size.
    public static String appendSizeSuffix(String url, int width, int height) {
        // Null, empty or blank URLs come back unchanged.
        if (url == null || TextUtils.isEmpty(url.trim())) {
            return url;
        }

        String lowerCase = url.toLowerCase();
        int index = lowerCase.lastIndexOf(".");
        if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".png")
                || lowerCase.endsWith(".jpeg")
                || (lowerCase.length() - index <= 4 && index != -1)) {
            String fixName = url.substring(url
                    .lastIndexOf("."));
            String fixName1_1 = url.substring(url.length() - 12);
            String fixName1_2 = url.substring(url.length() - 13);
            String fixName2_1 = url.substring(url.length() - 10);
            String fixName2_2 = url.substring(url.length() - 11);

            if (fixName1_1
                    .matches("^-\\d{3}-\\d{3}\\W\\w{3}$")) {
                url = url.substring(0, url.length() - 12);
            } else if (fixName1_2.matches(
                    "^-\\d{3}-\\d{3}\\W\\w{4}$")) {
                url = url.substring(0, url.length() - 13);
            } else if (fixName2_1.matches("^-\\d{3}-\\d{1}\\W\\w{3}$")
                    || fixName2_1.matches("^-\\d{1}-\\d{3}\\W\\w{3}$")) {
                url = url.substring(0, url.length() - 10);
            } else if (fixName2_2.matches("^-\\d{1}-\\d{3}\\W\\w{4}$")
                    || fixName2_2.matches("^-\\d{3}-\\d{1}\\W\\w{4}$")) {
                url = url.substring(0, url.length() - 11);
            }

            url = url.concat("-").concat(String.valueOf(width)).concat("-")
                    .concat(String.valueOf(height)).concat(fixName);
        } else {
            int indexStart = url.lastIndexOf("/");
            if (indexStart < 0) {
                indexStart = 0;
            }
            if (url.indexOf(".", indexStart + 1) < 0
                    || (lowerCase.length() - index > 4 && index != -1)) {
                String fixName1_1 = url.substring(url.length() - 8);
                String fixName2_1 = url.substring(url.length() - 6);

                if (fixName1_1.matches("^-\\d{3}-\\d{3}$")) {
                    url = url.substring(0, url.length() - 8);
                } else if (fixName2_1.matches("^-\\d{3}-\\d{1}$")
                        || fixName2_1.matches("^-\\d{1}-\\d{3}$")) {
                    url = url.substring(0, url.length() - 6);
                }

                url = url.concat("-").concat(String.valueOf(width)).concat("-")
                        .concat(String.valueOf(height));
            }
        }
        return url;
    }
}
