/*
 * Classifies shop item URLs into the int codes below by regex and detects whether a given package
 * is installed. It also extracts the id query parameter and rewrites the size suffix of image
 * URLs. Finally, it picks a picture-size code from the screen density and network state kept in
 * MyApplication. The regex constants are matched against the whole URL, and the numeric codes are
 * what getType returns.
 */
package com.melnelor.client.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melnelor.client.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TBKURLUtil {
    public static final String TB_ORI_DETAIL_URL_REG = "http://h5\\.m\\.taobao\\.com/awp/core/detail\\.\\w*\\?.*.*";
    public static final String TM_ORI_DETAIL_URL_REG = "http://detail\\.m\\.tmall\\.com/item\\.\\w*\\?.*.*";
    public static final String TB_REBATE_FINAL_DETAIL_URL_REG = "http://h5\\.m\\.taobao\\.com/awp/core/detail\\.\\w*\\?.*ali_trackid=2.*";
    public static final String TM_REBATE_FINAL_DETAIL_URL_REG = "http://detail\\.m\\.tmall\\.com/item\\.\\w*\\?.*ali_trackid=2.*";
    public static final String JUHUASUAN_DETAIL_URL_REG = "http://detail\\.m\\.tmall\\.com/item\\.\\w*\\?.*jhs.*";
    public static final String JUHUASUAN_MAIN_URL_REG = "http://ai\\.m\\.taobao\\.com/bu\\.\\w*\\?.*.*";
    public static final int NOT_TB_URL = 0;
    public static final int TB_ORI_DETAIL_URL = 1;
    public static final int TM_ORI_DETAIL_URL = 2;
    public static final int TB_REBATE_FINAL_DETAIL_URL = 3;
    public static final int TM_REBATE_FINAL_DETAIL_URL = 4;
    public static final int JUHUASUAN_DETAIL_URL = 5;
    public static final int JUHUASUAN_MAIN_URL = 6;

    /**
     * Rebate patterns are tried first because any URL they match also matches the corresponding
     * general detail pattern; a detail URL containing ali_trackid=2 therefore gets 3 or 4 rather
     * than 1 or 2.
     */
    public static int getType(String url) {
        if (Pattern.matches(TB_REBATE_FINAL_DETAIL_URL_REG, url))
            return TB_REBATE_FINAL_DETAIL_URL;
        if (Pattern.matches(TM_REBATE_FINAL_DETAIL_URL_REG, url))
            return TM_REBATE_FINAL_DETAIL_URL;
        if (Pattern.matches(TB_ORI_DETAIL_URL_REG, url))
            return TB_ORI_DETAIL_URL;
        if (Pattern.matches(TM_ORI_DETAIL_URL_REG, url))
            return TM_ORI_DETAIL_URL;
        if (Pattern.matches(JUHUASUAN_DETAIL_URL_REG, url))
            return JUHUASUAN_DETAIL_URL;
        if (Pattern.matches(JUHUASUAN_MAIN_URL_REG, url))
            return JUHUASUAN_MAIN_URL;
        else
            return NOT_TB_URL;
    }

    public static boolean detecTBClient(Context context)
    {
        boolean installed = false;
        try
        {
            // Throws NameNotFoundException when the package is absent; GET_UNINSTALLED_PACKAGES
            // also counts apps uninstalled with their data kept.
            context.getPackageManager().getApplicationInfo("com.taobao.taobao", PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException)
        {
            installed = false;
        }
        return installed;
    }
    public static String getTBItemId(String url) {
        Pattern p = Pattern.compile("(\\w+)=([^&]+)");
        Matcher m = p.matcher(url);
        String itemid = "";
        try {
            // Keys are whole \w+ runs, so item_id=5 yields the key item_id, not id. If id appears
            // twice the last value wins, and with none the result is empty.
            while (m.find()) {
                String key = URLDecoder.decode(m.group(1), "utf-8");
                if (key.equals("id"))
                    itemid = URLDecoder.decode(m.group(2), "utf-8");
            } 
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return itemid;
    }

    public static class Url {
        private static final Pattern TAOBAO_URL_IMAGE_SIZE_PATTERN = Pattern.compile("_\\d+x\\d+.jpg");
        private static final Pattern TAOBAO_URL_IMAGE_SIZE_PATTERN0 = Pattern
                .compile("_\\d+x\\d+q\\d+.jpg");
        public static final int TAOBAO_IMAGE_URL_SIZE_SMALL = 0;
        public static final int TAOBAO_IMAGE_URL_SIZE_MIDDLE = 1;
        public static final int TAOBAO_IMAGE_URL_SIZE_LARGE = 2;
        public static final int TAOBAO_IMAGE_URL_SIZE_SOURCE = 3;

        public static String generateTaobaoImageUrl(String originUrl, int picSize) {
            if (originUrl == null) {
                return null;
            }

            return  originUrl;
        }

        public static String generateTaobaoImageSourceUrl(String originUrl) {
            return generateTaobaoImageUrl(originUrl, TAOBAO_IMAGE_URL_SIZE_SOURCE);
        }

        /**
         * 将淘宝图片路径中的尺寸改为360x360
         */
        public static String transformationPicUrlFromSmall2Large(String originUrl) {
            if (originUrl == null)
                return null;
            // The first _WxH.jpg is set to 360x360, so a_120x120.jpg becomes a_360x360.jpg.
            // Otherwise a name ending in q90.jpg loses every q90 and is retried: a_120x120q90.jpg
            // becomes a_120x120.jpg and then a_360x360.jpg. Each retry is shorter, so the
            // recursion ends.
            Matcher m = TAOBAO_URL_IMAGE_SIZE_PATTERN.matcher(originUrl);
            if (m.find()) {
                return m.replaceFirst(String.format("_%sx%s.jpg", 360, 360));
            } else if (originUrl.endsWith("q90.jpg")) {
                originUrl = originUrl.replace("q90", "");
                return transformationPicUrlFromSmall2Large(originUrl);
            }
            return originUrl;
        }
    }

    /**
     * Returns 3 for large pictures. Otherwise, density below 2 gives 1 when netState is 1 and 0 if
     * not, while higher density gives 2 when netState is 1 and stays 1 if not. Example: density
     * 1.5 with netState 0 gives 0.
     */
    public static int getNormalPicStratege(boolean useLargePic) {
        int result = 1;
        if(!useLargePic)
        {
            if(MyApplication.density < 2f)
            {
                if(MyApplication.netState == 1)
                    result = 1;
                else
                    result = 0;
            }
            else if(MyApplication.netState == 1)
                result = 2;
        }
        else
            result = 3;
        return result; 
    }
}
