/*
 * Holds the app's server endpoints as mutable static strings, built once when the class loads,
 * with hostName read from AppPrefs at that moment. The strings derived from baseUrl copy its
 * value, so assigning hostName or secureBase later changes nothing until reloadBaseUrls rebuilds
 * them, and assigning uniServiceBase needs reloadUniServiceUrls. Static initializers run in text
 * order, so hostName and the path fields must stay above the URLs built from them.
 */
package com.pelsavio.safesync.api;

import java.net.URLEncoder;
import java.util.HashMap;

import com.pelsavio.safesync.util.AppPrefs;

public final class ServerConfig {
	public static final HashMap permissionFlags = new HashMap();
	public static String recycleBinPath = "/api/v1/recyclebin";
	public static String recycleBinV2Path = "/api/v1/recyclebinv2";
	public static String serviceKey = "ODM3M2FjNzAyMjkxYzY3NDE3MzQxMmNlMGU0MWZlOWFlNzg1OGQ4ZGZhZTk1NDg4NGNjNjBmOGJhOGI1M2NjNwAxLjAAam9zZXBoX2xpbkB0cmVuZG1pY3JvLmNvLnVrADEzMzczMzc2NDAAMQBmbVE=";
	public static String sessionTokenPath = "/api/v1/sessiontoken";
	public static String httpPrefix = "http://";;
	public static String httpsPrefix = "https://";
	public static String secureBase = "https://";
	public static String hostName = AppPrefs.getServerAddress();
	public static String baseUrl = secureBase + hostName;
	private static String urlsForUserPath = "/api/v1/urlsforuser?loginname=%s&realm=%s&service=";
	/**
	 * URLEncoder output can contain % escapes, and doubling each one to %% lets the string serve
	 * as a String.format pattern whose %s slots sit at loginname and realm. For example, an
	 * encoded "ab%3D" is stored as "ab%%3D" and formats back to "ab%3D".
	 */
	private static String urlsForUserUrl = baseUrl + urlsForUserPath + URLEncoder.encode(serviceKey).replaceAll("%", "%%");
	private static String meFieldsPath = "/api/v1/me?Columns=http_host,spaceUsage,spaceQuota";
	public static String meUrl = baseUrl + meFieldsPath;
	public static String versionUrl = baseUrl + "/api/version";
	public static String hostForUserPath = "/api/v1/hostforuser?loginname=%s&realm=%s&service=";
	public static String hostForUserUrl = baseUrl + hostForUserPath + URLEncoder.encode(serviceKey).replaceAll("%", "%%");
	/**
	 * A format with one %s for the path: formatting it with "/f" yields baseUrl +
	 * "/f?action=Delete".
	 */
	public static String deleteUrlFormat = baseUrl + "%s?action=Delete";
	public static String productId = "USZ1001001";
	public static String grUrl = "https://gr.vendor.example";
	public static String uniServiceBase = "https://uniservice.vendor.example";
	public static String getTokenUrl = uniServiceBase + "/UniService/SAAS/GetToken";
	public static String createUserUrl = uniServiceBase + "/UniService/SAAS/CreateUser";
	public static String getAuthKeyUrl = uniServiceBase + "/UniService/SafeSync_XSP/GetAuthKey";
	public static String registerExistingUrl = uniServiceBase + "/UniService/SafeSync_XSP/RegisterWithExistAccount";
	public static String setLicenseUrl = uniServiceBase + "/UniService/SafeSync_XSP/SetLicense";
	public static String getLicenseUrl = uniServiceBase + "/UniService/SafeSync_XSP/GetLicense";
	/**
	 * %1$s is a positional slot for the language value.
	 */
	public static String forgotPasswordUrl = "https://sso1.vendor.example/sso_utility/account/forgot_password?LANG=%1$s";
	public static String serviceName = "safesync";
	
	static {
		permissionFlags.put("createTeamspace", 67108864);
		permissionFlags.put("download", 2);
		permissionFlags.put("downloadMulti", 4);
		permissionFlags.put("editTeamspace", 134217728);
		permissionFlags.put("embed", 64);
		permissionFlags.put("erase", 524288);
		permissionFlags.put("link", 256);
		permissionFlags.put("empty", 1024);
		permissionFlags.put("listDir", 1);
		permissionFlags.put("listVersions", 128);
		permissionFlags.put("moveCopy", 131072);
		permissionFlags.put("newFolder", 65536);
		permissionFlags.put("open", 8);
		permissionFlags.put("play", 32);
		permissionFlags.put("rename", 262144);
		permissionFlags.put("view", 16);
		permissionFlags.put("newFile", 1048576);
		permissionFlags.put("restore", 4194304);
	}
	
	/**
	 * Rebuilds the baseUrl-derived strings from the current secureBase and hostName; versionUrl is
	 * not among them and keeps its class-load value.
	 */
	public static void reloadBaseUrls() {
		
		baseUrl = secureBase + hostName;
		hostForUserUrl = baseUrl + hostForUserPath + URLEncoder.encode(ServerConfig.serviceKey).replaceAll("%", "%%");
		urlsForUserUrl = baseUrl + urlsForUserPath + URLEncoder.encode(ServerConfig.serviceKey).replaceAll("%", "%%");
		meUrl = baseUrl + meFieldsPath;
		deleteUrlFormat = baseUrl + "%s?action=Delete";
	}
	
	public static void reloadUniServiceUrls() {
		getAuthKeyUrl = uniServiceBase + "/UniService/SafeSync_XSP/GetAuthKey";
		registerExistingUrl = uniServiceBase + "/UniService/SafeSync_XSP/RegisterWithExistAccount";
		setLicenseUrl = uniServiceBase + "/UniService/SafeSync_XSP/SetLicense";
		getLicenseUrl = uniServiceBase + "/UniService/SafeSync_XSP/GetLicense";
		getTokenUrl = uniServiceBase + "/UniService/SAAS/GetToken";
		createUserUrl = uniServiceBase + "/UniService/SAAS/CreateUser";
	}
}
