/*
 * Holds app-wide settings as mutable static fields whose built-in defaults are overridden by
 * loadProductConfig from the bundled "product" asset. Some entries are written on into
 * ServerConfig and AppPrefs rather than kept here. The two replace methods substitute "{{...}}"
 * placeholders in text with the current field values. They therefore reflect only what
 * loadProductConfig has set by the time they run.
 */
package com.pelsavio.safesync.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.ui.SafeSync;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

public final class AppConfig {
	// Variables for product name
	public static String productName = "SafeSync";
	public static String privateBackupName = "Private Backup";
	// host name for product
	private static String defaultHost = "www.storage-portal.example";
	public static boolean hostForUser = true;
	public static boolean useImagoView = true;
	public static boolean canSetServerAddress  = false;
	public static boolean showForgetPassword   = true;
	public static boolean canCreateAccount     = true;
	public static boolean canUploadRootFolder  = false;
	public static boolean supportVersionSelect = false;
    public static boolean carrierMode          = false;
    public static boolean carrierTestMode      = false;
    public static boolean enableCertificateCheck = true;
	private static String cachedHost = null;
	public static String downloadFolder = "SafeSync_Download";
	public static boolean recycleV1 = false;
    public static int aboutTextColor = 0;
	private static String licenseUrl = "http://us.vendor-site.example/us/about/company/user_license_agreements/index.html";

    private static String createSbAccountUrl = "https://clp.vendor-site.example/Product/TrialRegistration";

    private static String activateAccountUrl = "www.storage-portal.example";
    
    public static String supportUrl = "http://www.vendor-site.example/mobile";

    private static String renewAccountUrl = "www.storage-portal.example";
    
    private static String feedbackUrl = null;
    
    public static String onlineHelpUrl = null;
    
    public static String createAccountWebUrl = null;
	
    
    /**
     * Replaces every "{{PRODUCT_NAME}}". productName is passed to replaceAll as a replacement
     * string, so a "$" or "\" in it is read as a group reference or escape.
     */
    public static String replaceProductName(String content) {
    	 return content.replaceAll("\\{\\{PRODUCT_NAME\\}\\}", productName);
    };
    
    /**
     * Reads lines of the form key=value, matching keys case-insensitively and ignoring unknown
     * keys. A later line wins over an earlier one with the same key. Returns false only if the
     * asset can't be opened or read; entries applied before that failure stay in effect.
     */
    public static boolean loadProductConfig(Context aContext) {
    	boolean returnValue = true;
        String[] items = null;
        AssetManager asset = aContext.getResources().getAssets();
        String currLine = null;
        int splitterPos = -1;
        InputStream input = null;
        try {
        	input = asset.open("product");
            BufferedReader r = new BufferedReader(new InputStreamReader(input, "utf-8"));

            while((currLine = r.readLine()) != null) {
                // The whole line is trimmed, but key and value are not trimmed separately, so
                // "enable_ssl = true" yields the key "enable_ssl ", which matches nothing.
                currLine = currLine.trim();
                if(currLine == null)
                    continue;

                splitterPos = currLine.indexOf("=");
                // Lines without "=" or starting with it, such as blank lines or "=x", are skipped.
                if(splitterPos <= 0)
                    continue;
                
                items = new String[2];
                // Splitting at the first "=" keeps later ones in the value: "Support_Link=a?b=c"
                // gives the value "a?b=c".
                items[0] = currLine.substring(0, splitterPos);
                items[1] = currLine.substring(splitterPos + 1);
                
                if(items[0].equalsIgnoreCase("enable_ssl")) {
                    // Any value other than "true", in any case, selects the plain prefix.
                    if(items[1].equalsIgnoreCase("true"))
                    	ServerConfig.secureBase = ServerConfig.httpsPrefix;
                    else
                    	ServerConfig.secureBase = ServerConfig.httpPrefix;
                } else if (items[0].equalsIgnoreCase("product_name")) {
                    productName = items[1];

                } else if (items[0].equalsIgnoreCase("Api_Key")) {
                	ServerConfig.serviceKey = items[1].trim();
                	// Uses ServerConfig.baseUrl as it stands when this line is read. The encoded
                	// key then has each "%" doubled: a key "a/b" encodes to "a%2Fb" and then
                	// becomes "a%%2Fb".
                	ServerConfig.hostForUserUrl = ServerConfig.baseUrl +
                			ServerConfig.hostForUserPath +
                			URLEncoder.encode(ServerConfig.serviceKey).replaceAll("%", "%%");
                } else if (items[0].equalsIgnoreCase("server_address")) {
                	// With a session already ready, the address stored in AppPrefs wins over the
                	// file; otherwise the file value is adopted and persisted.
                	if (SafeSync.isSessionReady())
                		defaultHost = AppPrefs.getServerAddress();
                	else {
                		defaultHost = items[1];
                		AppPrefs.setServerAddress(defaultHost);
                	}
                	ServerConfig.hostName = defaultHost;
                	ServerConfig.reloadBaseUrls();
                } else if (items[0].equalsIgnoreCase("hostforuser")) {
                	// Every boolean flag below follows the same rule: "true" in any case sets it,
                	// and anything else clears it.
                	hostForUser = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Use_Imago_View")) {
                	useImagoView = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("can_set_server_address")) {
                	canSetServerAddress = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Show_Forget_Password")) {
                	showForgetPassword = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Can_Create_Account")) {
                	canCreateAccount = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Recycle_v1")) {
                	recycleV1 = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("can_upload_root_folder")) {
                	canUploadRootFolder = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Support_Version_select")) {
                	supportVersionSelect = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Verizon")) {
                	carrierMode = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Verizon_TestMode")) {
                	carrierTestMode = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Enable_Certificate_Check")) {
                	enableCertificateCheck = items[1].equalsIgnoreCase("true");
                } else if (items[0].equalsIgnoreCase("Terra_Web")) {
                	ServerConfig.grUrl = items[1];
                } else if (items[0].equalsIgnoreCase("Terra_UniService")) {
                	ServerConfig.uniServiceBase = items[1];
                	// The base is assigned before the reload, so the derived service URLs are
                	// rebuilt from the new value.
                	ServerConfig.reloadUniServiceUrls();
                } else if (items[0].equalsIgnoreCase("Forget_Password")) {
                	ServerConfig.forgotPasswordUrl = items[1].trim();
                } else if (items[0].equalsIgnoreCase("Renew_Account_Url")) {
                	renewAccountUrl = items[1].trim();
                } else if (items[0].equalsIgnoreCase("Feedback_URL")) {
                	feedbackUrl = items[1].trim();
                } else if (items[0].equalsIgnoreCase("Online_Help_URL")) {
                	onlineHelpUrl = items[1].trim();
                } else if (items[0].equalsIgnoreCase("Support_Link")) {
                	supportUrl = items[1].trim();
                } else if (items[0].equalsIgnoreCase("Realm")) {
                	ServerConfig.serviceName = items[1].trim();
                } else if (items[0].equalsIgnoreCase("Download_Folder")) {
                	downloadFolder = items[1].trim();
                } else if (items[0].equalsIgnoreCase("About_Page_Text_Color")) {
                	String[] cvlist = items[1].trim().split(",");
                	// Expects "r,g,b" decimal components, e.g. "51,102,153" gives Color.rgb(51,
                	// 102, 153). Fewer than three parts, or a non-number, throws an unchecked
                	// exception that the IOException handler does not catch, ending the load.
                	aboutTextColor = Color.rgb(Integer.parseInt(cvlist[0]), Integer.parseInt(cvlist[1]), Integer.parseInt(cvlist[2]));
                } else if (items[0].equalsIgnoreCase("Create_Account_Web_Url")) {
                	createAccountWebUrl = items[1].trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
        	// Closing in finally releases the asset stream on both the normal and the failure
        	// path; a close error is only logged.
        	if (input != null) {
        		try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return returnValue;
    }
    
    /**
     * Substitutes the six URL placeholders in turn from the fields above and ServerConfig. Text
     * rendered before loadProductConfig runs therefore gets the built-in field defaults.
     */
    public static String replaceUrlPlaceholders(String str) {
        str = str.replaceAll("\\{\\{LICENSE_URL\\}\\}", licenseUrl);
        str = str.replaceAll("\\{\\{CREATE_SBACCOUNT_URL\\}\\}", createSbAccountUrl);
        str = str.replaceAll("\\{\\{ACTIVATE_ACCOUNT_URL\\}\\}", activateAccountUrl);
        str = str.replaceAll("\\{\\{FORGET_PASSWORD_URL\\}\\}", ServerConfig.forgotPasswordUrl);
        str = str.replaceAll("\\{\\{SUPPORT_URL\\}\\}", supportUrl);
        str = str.replaceAll("\\{\\{RENEW_ACCOUNT_URL\\}\\}", renewAccountUrl);
        return str;
    }

}
