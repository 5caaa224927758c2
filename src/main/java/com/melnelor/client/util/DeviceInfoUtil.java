/*
 * Reads the default display's size, checks whether a package named by a literal can handle a VIEW
 * intent for a web URL, and switches an activity window between a translucent, dimmed, blur-behind
 * look and full opacity. The methods share no state and can be called in any order; setWindows
 * resets alpha and dimAmount but leaves the window flags as they are.
 */
package com.melnelor.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.List;

/** 
 * 获取设备信息 
 *  
 */  
public class DeviceInfoUtil {  
    public static int getDeviceWidth(Context context){  
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        return wm.getDefaultDisplay().getWidth();  
   
    }  
      
    /**
     * Unlike getDeviceWidth this is an instance method, so callers need a DeviceInfoUtil object.
     */
    public int getDeviceHeight(Context context){  
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        return wm.getDefaultDisplay().getHeight();  
    }  
    
    /**
     * 检测是否安装手机淘宝(无论啥版本)
     */
	public static boolean isInstalledTaobao(Context context)
	{
        boolean installed = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://item.taobao.com"));
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones an
        // implicit startActivity could pick.
        List resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) 
        {
            Iterator iterator = resolveInfo.iterator();
            // Stops at the first resolver whose package equals the literal, ignoring case; with no
            // match, or an empty list, installed stays false.
            do
            {
                if (!iterator.hasNext())
                    break;
                ResolveInfo info = (ResolveInfo)iterator.next();
                if (!info.activityInfo.packageName.equalsIgnoreCase("com.taobao.taobao"))
                    continue;
                
                installed = true;
                break;
            } while (true);
        }
        return installed;
	}
	
    public static void setMyWindows(Activity act) 
    {
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = 0.6F;
        lp.dimAmount = 0.5F;
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // The edits to lp only take effect once they are written back here.
        act.getWindow().setAttributes(lp);  
    }
    
    public static void setWindows(Activity act) 
    {
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = 1.0F;
        lp.dimAmount = 1.0F;
        act.getWindow().setAttributes(lp);  
    }
}
