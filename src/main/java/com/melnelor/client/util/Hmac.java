/*
 * Produces hex HMAC signatures of request parameters. Key=value pairs are pulled from a
 * query-style string, rewritten as a flat JSON-like object and signed with the key returned by the
 * native getKey. The algorithm lives in one static field, so setAlgorithm called on any instance
 * changes it for every later call. getSign and map2String are standalone helpers.
 */
package com.melnelor.client.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melnelor.client.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac {

    private static String algorithm = "HmacSHA1";
    
    /**
     * A null argument throws NullPointerException at the switch; every enum constant has a case.
     */
    public void setAlgorithm(Algorithm at) {
        switch (at) {
        case HmacSHA1:
                algorithm = "HmacSHA1";
                break;

        case HmacSHA256:
                algorithm = "HmacSHA256";
                break;

        case HmacSHA384:
                algorithm = "HmacSHA384";
                break;

        case HmacSHA512:
                algorithm = "HmacSHA512";
                break;
        }
    }

    public enum Algorithm {
            HmacSHA1, HmacSHA256, HmacSHA384, HmacSHA512;
    }

    /**
     * Key and value are encoded with the platform default charset; any exception, such as an
     * unknown algorithm, leaves result as the empty string.
     */
    public static String getHmachash(String key, String value) {
        String result = "";

        try {
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(), algorithm);
            mac.init(secret);
            byte[] digest = mac.doFinal(value.getBytes());
            result = StringUtil.parseByte2HexStr(digest);

        } catch (Exception e) {

        }

        return result;
    }
    
    public static String getHmachashJSONString(String resString)
    {
    	
		// Keys are word characters and values run to the next '&', so a pair with an empty value
		// is skipped. Example: a=1&b=x%20y becomes {"a":"1","b":"x y"}.
		Pattern p = Pattern.compile("(\\w+)=([^&]+)");
		Matcher m = p.matcher(resString);
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		try 
		{
			while (m.find()) 
			{
				sb.append("\"");
				sb.append(URLDecoder.decode(m.group(1), "utf-8"));
				sb.append("\":\"");
				sb.append(URLDecoder.decode(m.group(2), "utf-8"));
				sb.append("\",");
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		// Drops the comma after the last pair; with no pairs sb is "{", lastIndex is -1, and "{}"
		// gets signed.
		int lastIndex = sb.lastIndexOf(",");
		if (sb.length() - 1 == lastIndex) 
		{
			sb.deleteCharAt(lastIndex);
		}
		sb.append("}");
		return getHmachash(getKey(MyApplication.getInstance()), sb.toString());
    }
    
    public static String getHmachashJSONStringFile(String resString)
    {
    	
		Pattern p = Pattern.compile("(\\w+)=([^&]+)");
		Matcher m = p.matcher(resString);
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		try 
		{
			while (m.find()) 
			{
				// Pairs named avatar are left out of the signed text; everything else matches
				// getHmachashJSONString.
				if (!URLDecoder.decode(m.group(1), "utf-8").equals("avatar")) 
				{
					sb.append("\"");
					sb.append(URLDecoder.decode(m.group(1), "utf-8"));
					sb.append("\":\"");
					sb.append(URLDecoder.decode(m.group(2), "utf-8"));
					sb.append("\",");
				}
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		int lastIndex = sb.lastIndexOf(",");
		if (sb.length() - 1 == lastIndex) {
			sb.deleteCharAt(lastIndex);
		}
		sb.append("}");
		return Hmac.getHmachash(getKey(MyApplication.getInstance()), sb.toString());
    }
   
    public static String getSign(Context context)
    {
        // GET_SIGNATURES fills in the signatures. The list is scanned for this app's own package,
        // and its first signature is returned, or null if the package is not found.
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);  
        Iterator<PackageInfo> iter = apps.iterator();  
        while(iter.hasNext())
        {  
            PackageInfo packageinfo = iter.next();  
            String packageName = packageinfo.packageName;  
            if(packageName.equals(context.getPackageName()))
            {  
            	return packageinfo.signatures[0].toCharsString(); 
            }
        }
        return null;
    }
    
    /**
     * Emits key=value& for each entry in keySet order, leaving a trailing '&'; an empty map gives
     * an empty string.
     */
    public static  String map2String(Map<String, String> map){
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> strSet = map.keySet();
        Iterator<String> iterator = strSet.iterator();
        String key = null;
        while(iterator.hasNext()){
            key = iterator.next();
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(map.get(key));
            stringBuilder.append("&");
        }
        return stringBuilder.toString();
    }
    
    public native static String getKey(Context context);
    static{
        // Runs when the class is first initialized, so any use of Hmac needs this library to load;
        // getKey is implemented in it.
        System.loadLibrary("melnelor");
    }
    
}
