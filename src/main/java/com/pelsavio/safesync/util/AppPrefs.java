/*
 * Keeps the app's settings and session data in one private SharedPreferences file, behind static
 * getters and setters, so any class can read or write them without holding a Context. init must
 * run before any other method, because every accessor uses the static prefs field and throws
 * NullPointerException while it is still null. Each setter commits synchronously on the calling
 * thread and ignores the success flag that commit returns. Account and password are the only
 * values passed through AesCipher, using the in-memory cryptKey, so setCryptKey has to run before
 * either is written or read.
 */
package com.pelsavio.safesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * All members are static and the private constructor blocks instances. The key strings are the
 * names stored on disk, so renaming one leaves earlier saved values under the old name, where no
 * getter finds them.
 */
public final class AppPrefs {
    private static SharedPreferences prefs = null;
    private static Context  appContext;
    /**
     * Held only in memory: after the process restarts, this initial value comes back and any key
     * given to setCryptKey is gone, so the key must be set again on each start before Account or
     * Password is touched.
     */
    private static String cryptKey = "CRYPT_KEY_PLACEHOLDER";
    
    private AppPrefs() {        
    }
    
    public static int getRandomMinute() {
        // Returns -1 when no minute has been stored, so callers can tell an unset value from
        // minute 0.
        int num = prefs.getInt("random_minute", -1);
        return num;
    }

    public static String getAuthKey() {
        return prefs.getString("auth_key", null);
    }

    public static String getAccountId() {
        return prefs.getString("account_id", null);
    }
    
    public static String getExpireDate() {
        return prefs.getString("expire_date", null);
    }
    
    
    public static String getPhoneImei() {
        return prefs.getString("phone_IMEI", null);
    }
    
    public static void setSpaceQuota(long quota) {
        // Stored as a long, and getSpaceQuota reads it with getLong. Reading this key with getInt
        // would throw ClassCastException, so a getter and its setter must keep the same type.
        prefs.edit().putLong("space_quota", quota).commit();
        Log.d("Morgan", "spaceQuota:" + quota);
    }
    
    public static long getSpaceQuota() {
        // Returns 0 when nothing has been stored, which cannot be told apart from an explicit zero
        // quota.
        return prefs.getLong("space_quota", 0);
    }
    
    public static void setSpaceUsage(long usage) {
        prefs.edit().putLong("space_usage", usage).commit();
        
    }
    
    public static long getSpaceUsage() {
        return prefs.getLong("space_usage", 0);
    }
    
    public static String getUtmCampaign() {
        return prefs.getString("utm_campaign", null);
    }
    
    public static String getCookies() {
        // A missing key and a stored empty string both come back as null; the equalsIgnoreCase
        // against "" is only an emptiness test.
        String cookies = prefs.getString("cookies", "");
        if (cookies.equalsIgnoreCase("")) {
            return null;
        }
        return cookies;   
    }
    
    public static void setCookies(String cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cookies", cookies);
        // The flag is set to true whatever cookies holds, so hasCookies can report true while
        // getCookies returns null. putString with null removes the cookies entry.
        editor.putBoolean("hascookies", true);
        editor.commit();
    }
    
    public static boolean hasCookies() {
        return prefs.getBoolean("hascookies", false);
    }
    
    public static void init(Context appContext) {
        AppPrefs.appContext = appContext;
        // The name and MODE_PRIVATE decide which file every key in this class lives in, and
        // whether other apps can read it.
        prefs = appContext.getSharedPreferences(
                "share_preference",
                Context.MODE_PRIVATE);
    }      
    
    public static void setCryptKey(String key) {
        // Changing the key does not re-encrypt anything already stored, so Account and Password
        // saved under the previous key are then decrypted with the new one.
        cryptKey = key;
    }
    
    public static void setEulaAccept(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("EulaAccept", value);
        editor.commit();
    }            
    
    public static void setCacheSize(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CacheSize", value);
        editor.commit();
    }          
    
    public static void clearCookies() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("cookies");
        // The entry is removed and the flag is reset in the same commit, so a reader never sees
        // one change without the other.
        editor.putBoolean("hascookies", false);
        editor.commit();
    }    
    
    public static void setPictureQuality(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PictureQuality", value);
        editor.commit();
    }      
    
    public static void setHomeName(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("HomeName", value);
        editor.commit();
    }      
    
    public static void setSevSupport(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SEVesupport", value);
        editor.commit();
    }      
    
    public static int getCacheSize() {
        // Falls back to 100 when no size has been stored.
        return prefs.getInt("CacheSize", 100); 
    }    
    
    public static void setVcastLicenseStatus(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("vcast_license_status", value);
        editor.commit();
    }          
    
    public static void setRecycle(String value) {
        prefs.edit().putString("Recycle_v1", value).commit();
    }          
    
    public static void setBusiness(boolean value) {
        prefs.edit().putBoolean("isBusiness", value).commit();
    }          
    
    public static int getPictureQuality() {
        return prefs.getInt("PictureQuality", 0); 
    }      

    public static void setTerraLicenseStatus(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Terra_license_status", value);
        editor.commit();
    }          
    
    public static void setCurrUri(String value) {
        prefs.edit().putString("CurrUri", value).commit();
    }
    
    public static void setRememberMe(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("RememberMe", value);
        editor.commit();
    }
    
    public static void setUserHome(String value) {
        prefs.edit().putString("UserHome", value).commit();
    }
    
    public static void setLoggedIn(boolean value) {
        prefs.edit().putBoolean("LoggedIn", value).commit();
    }
    
    public static boolean isSevSupport() {
        return prefs.getBoolean("SEVesupport", false); 
    }          
    
    public static String getObfid() {
        return prefs.getString("OBFID", null);
    }      
    
    public static void setRandomMinute(int num) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("random_minute", num);
        editor.commit();
    }

    // Account is stored encrypted with the crypt key
    public static void setAccount(String value) {
        // The entry holds the output of AesCipher.encryptHex under the current cryptKey, not the
        // plain value, so it has to be read back through getAccount with that same key.
        String encValue = AesCipher.encryptHex(cryptKey, value);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Account", encValue);
        editor.commit();
    }
    
    public static void setWifiOnly(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("WIFIONLY", value);
        editor.commit();
    }
    
    public static void clearObfid() {
        // putString with null removes the entry, so getObfid then falls back to its null default.
        prefs.edit().putString("OBFID", null).commit();
    }
    
    public static void setPassword(String value) {
        // Encrypted the same way as setAccount, with whatever cryptKey is current at the time of
        // the call.
        String encValue = AesCipher.encryptHex(cryptKey, value);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Password", encValue);
        editor.commit();
    }     
    
    public static void setAdvanceDirDownload(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("advance_dir_download", value);
        editor.commit();
    }
    
    public static String getHomeName() {
        return prefs.getString("HomeName", null);
    }
        
    public static void setProtocol(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("protocol", value);
        editor.commit();
    }    
    
    public static void setCacheModeOpened(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cacheModeopened", value);
        editor.commit();
    }       
    
    public static String getRecycle() {
        return prefs.getString("Recycle_v1", null);
    }
        
    public static void setServerAddress(String addr) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Server_Address", addr);
        editor.commit();
    }
    
    public static void clearUserHome() {
        // After removal, getUserHome returns its built-in default path rather than null.
        prefs.edit().remove("UserHome").commit();
    }
    
    public static void setAuthKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("auth_key", key);
        editor.commit();
    }
    
    public static String getUserHome() {
        // Unlike most string getters here, the fallback is a fixed path instead of null.
        return prefs.getString("UserHome", "/api/v1/nobinroot");
    }
    
    public static void setAccountId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account_id", id);
        editor.commit();
    }
    
    public static String getAccount() {
        // When no entry exists, an empty string is passed to decryptHex, so what callers receive
        // in that case depends on AesCipher.
        String encValue = prefs.getString("Account", "");
        String value = AesCipher.decryptHex(cryptKey, encValue);
        return value;
    }
    
    public static void setServiceId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("service_id", id);
        editor.commit();
    }
    
    public static void setLicenseStatus(String license) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("license_status", license);
        editor.commit();
    }

    public static boolean isBusiness() {
        return prefs.getBoolean("isBusiness", false);
    }
    
    public static void clearAccount() {
        prefs.edit().remove("Account").commit();
    }
    
    public static void setBizType(String biz_type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("biz_type", biz_type);
        editor.commit();
    }
      
    public static String getPassword() {
        // Reads the same way as getAccount, and gives the right text only if cryptKey matches the
        // key used when the password was saved.
        String encValue = prefs.getString("Password", "");
        String value = AesCipher.decryptHex(cryptKey, encValue);
        return value;
    }
    
    public static void setExpireDate(String date) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("expire_date", date);
        editor.commit();
    }
    
    public static void clearPassword() {
        prefs.edit().remove("Password").commit();
    }
    
    public static void setPhoneImei(String imei) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone_IMEI", imei);
        editor.commit();
    }
    
    public static void setHostUrl(String url) {
        prefs.edit().putString("host_url", url).commit();
    }
    
    public static boolean isRememberMe() {
        return prefs.getBoolean("RememberMe", false);
    }
    
    public static boolean isLoggedIn() {
        return prefs.getBoolean("LoggedIn", false);
    }    
    
    public static boolean isWifiOnly() {
        return prefs.getBoolean("WIFIONLY", false);
    }  
    
    public static boolean isAdvanceDirDownload() {
        Log.d("Riley", "IsAdvanceDirDownload=" + prefs.getBoolean("advance_dir_download", true));
        // Defaults to true when unset, like isCacheModeOpened; every other boolean flag here
        // defaults to false. The value is read twice, once for the log line and once for the
        // return.
        return prefs.getBoolean("advance_dir_download", true); 
    }      
    
    public static boolean isCacheModeOpened() {
        return prefs.getBoolean("cacheModeopened", true);
    }
    
    public static String getServerAddress() {
        // Returns an empty string rather than null when unset, so callers need an emptiness check,
        // not a null check.
        return prefs.getString("Server_Address", "");
    }
    
    public static int getVcastLicenseStatus() {
        // Returns -1 when no status has been stored; the Terra getter below uses the same value.
        return prefs.getInt("vcast_license_status", -1); 
    }      

    public static int getTerraLicenseStatus() {
        return prefs.getInt("Terra_license_status", -1); 
    }        

    public static int getVcastTestLicense() {
        // Defaults to 0 rather than -1, unlike the two license status getters above.
        return prefs.getInt("vcast_test_license", 0); 
    }      
    
    public static int getRandomHour() {
        int num = prefs.getInt("random_hour", -1);
        return num;
    }
    
    public static void setRandomHour(int num) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("random_hour", num);
        editor.commit();
    }
}
