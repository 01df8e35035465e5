/*
 * Static helpers that read and write single values in one private SharedPreferences file named by
 * companyInfo, plus a pair that saves and then blanks a whole company profile under fixed keys.
 * Writers take an Activity and readers take any Context. Every write uses commit, which writes at
 * once, and its result is ignored.
 */
package com.prisatix.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    /**
     * Name of the preferences file. Every helper here uses it, so changing it hides previously
     * saved values.
     */
    public static String companyInfo = "Info";

    /*
    * 设置简单的key value 首选项,返回真假
    * */
    public static void setRememberPassword(Activity act,String title,boolean remember){
        SharedPreferences sp = act.getSharedPreferences(companyInfo, Context.MODE_PRIVATE);
        sp.edit().putBoolean(title, remember).commit();
    }
    /*
    * 获取简单的key value 首选项,返回真假
    * */
    public static boolean getRememberPassword(Context ctx,String key){
        SharedPreferences sp = ctx.getSharedPreferences(companyInfo, Context.MODE_PRIVATE);
        // A key that was never saved reads as false.
        return sp.getBoolean(key, false);
    }

    /*
    * 设置简单的key value 首选项
    * */
    public static void saveToSP(Activity act,String title,String value){
        SharedPreferences sp = act.getSharedPreferences(companyInfo, Context.MODE_PRIVATE);
        sp.edit().putString(title, value).commit();
    }

    /*
   * 设置简单的key value 首选项
   * */
    public static void saveToMP(Activity act,String title,int value){
        // This stores an int, so read it with getInt. Calling getFromSP on this key would throw a
        // ClassCastException.
        SharedPreferences sp = act.getSharedPreferences(companyInfo,Context.MODE_PRIVATE);
        sp.edit().putInt(title, value).commit();
    }
    /*
    * 获取简单的key value 首选项
    * */
    public static String getFromSP(Context ctx, String key) {
        String value = "";
        SharedPreferences se = ctx.getSharedPreferences(companyInfo, Context.MODE_PRIVATE);
        if(se == null){
            return "";
        }
        // A missing key and a key saved as empty both return "", so callers cannot tell the two
        // apart.
        value = se.getString(key, "");
        if(value.equals("")){
            return "";
        }else{
            return value;
        }
    }

    /*
    * 清空简单的key value 首选项
    * */
    public static void delToSP(Activity act,String title){
        SharedPreferences sp = act.getSharedPreferences(companyInfo, Context.MODE_PRIVATE);
        // Stores "" rather than removing the key, so getFromSP afterwards gives the same result as
        // for a key never saved.
        sp.edit().putString(title, "").commit();
    }
    /*****************************
     * （基本信息）
     ***************************************/
    /*
    * 记住公司信息
     * */
    public static void rememberCompanyInfo(Activity act,String accounts,String name,String addres,String scale,String trade,String nature,String isPass,boolean rememberFlag,boolean isAuto,String lat,String lon){
        SharedPreferences sp = act.getSharedPreferences(companyInfo, Context.MODE_PRIVATE);
        // All eleven values go through one editor and one commit, so they are stored together. The
        // values lat and lon are kept as strings.
        sp.edit().putString("accounts", accounts).putString("name", name).putString("addres", addres)
                .putString("scale", scale).putString("trade", trade).putString("nature", nature)
                .putString("isPass", isPass).putBoolean("remember", rememberFlag).putBoolean("isAuto", isAuto)
                .putString("lat", lat).putString("lon", lon)
                .commit();
    }

   /*
   * 清空用户信息
   * */
    public static void clearUserInfo(Activity act){
        // Clears what rememberCompanyInfo saved. Strings become "", flags become false, and lat and
        // lon become "0".
        SharedPreferences sp = act.getSharedPreferences(companyInfo, Context.MODE_PRIVATE);
        // These keys must match the ones in rememberCompanyInfo exactly, including the spelling
        // "addres", or the old value stays.
        sp.edit().putString("accounts","").putString("name","").putString("addres","")
                .putString("scale","").putString("trade","").putString("nature","").putString("isPass","")
                .putBoolean("remember",false).putBoolean("isAuto",false)
                .putString("lat","0").putString("lon","0")
                .commit();
    }
}
