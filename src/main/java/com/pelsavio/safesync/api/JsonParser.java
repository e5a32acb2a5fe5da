/*
 * Turns server response strings into model objects: account, status and session replies, token and
 * license wrappers, node and media URLs, and whole folder listings as CloudFile with FileInfo2
 * children. The private getters are lenient, returning null, -1 or an empty array, while the
 * public parsers also use JSONObject's strict getters, so a missing required key reaches the
 * caller as JSONException. parseFile sends the folder and each child through parseActions and
 * reads AppPrefs and AppConfig to rewrite home folder paths.
 */
package com.pelsavio.safesync.api;

import android.util.Log;

import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {

    private static String TAG = "SafeSync.JsonParser";

    /**
     * Returns defaultValue only when the key is absent. Android's org.json turns a JSON null into the text
     * "null", not defaultValue, and CloudFile.isOrphan relies on that.
     */
    private static String getString(JSONObject json, String key, String defaultValue) {
        String s;
        try {
            s = json.getString(key);
        } catch (JSONException e) {
            s = defaultValue;
        }
        return s;
    }

    /**
     * Gives -1 for an absent or non-numeric key, so a stored -1 and a missing value look the same
     * to callers.
     */
    private static int getInt(JSONObject json, String key) {
        int i;
        try {
            i = json.getInt(key);
            Log.d(TAG, "Key: " + key + " get int: " + i);
        } catch (JSONException e) {
            i = -1;
            Log.d(TAG, "JSONException" + e.toString());
        }
        return i;
    }

    private static long getLong(JSONObject json, String key) {
        long l;
        try {
            l = json.getLong(key);
            Log.d(TAG, "Key: " + key + " get long: " + l);
        } catch (JSONException e) {
            l = -1l;
            Log.d(TAG, "JSONException" + e.toString());
        }
        return l;
    }

    /**
     * Reads the sharingData text as its own JSON document and returns the id of the first node
     * entry whose icon is public, ignoring case. Null text, malformed JSON or a missing node array
     * give null, and an entry without icon stops the scan before later entries.
     */
    private static String parsePublicId(String s) {
        String pid = null;
        try {
            if (s == null) {
                return null;
            }

            JSONObject obj = new JSONObject(s);
            JSONArray arr = obj.getJSONArray("node");
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                if (obj.getString("icon").equalsIgnoreCase("public")) {
                    pid = obj.getString("id");
                    break;
                }
            }
        } catch (JSONException ignored) {
        }
        return pid;
    }

    /**
     * Adds one mask per action id found in ServerConfig.permissionFlags; non-object actions,
     * missing ids and unknown ids add nothing.
     */
    private static void parseActions(JSONObject jo, FlaggedNode fn) {

        JSONArray actions = getArray(jo, "actions");

        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = getObject(actions, i);
                if (action != null) {
                    String value = getString(action, "id", null);
                    if (value != null) {
                        Integer mask = (Integer) ServerConfig.permissionFlags.get(value);
                        if (mask != null) {
                            fn.addFlags(mask);
                        }
                    }
                }
            }
        }
    }

    private static JSONObject getObject(JSONArray array, int i) {
        JSONObject o = null;
        try {
            o = array.getJSONObject(i);
        } catch (JSONException ignored) {
        }
        return o;
    }

    /**
     * Never returns null: an absent or non-array key yields an empty array, so loops over it run
     * zero times.
     */
    private static JSONArray getArray(JSONObject json, String key) {
        JSONArray a;
        try {
            a = json.getJSONArray(key);
        } catch (JSONException e) {
            a = new JSONArray();
        }
        return a;

    }

    /**
     * id and uri must be present, since an absent key gives null and the replace call then throws
     * NullPointerException; every :user in them becomes a slash, and missing quota or usage arrive
     * as -1.
     */
    public static UserInfo parseAccountInfo(String s) throws JSONException {

        JSONObject obj = new JSONObject(s);

        UserInfo ui = new UserInfo(
                getString(obj, "id", null).replace(":user", "/"),
                getString(obj, "http_host", null),
                getString(obj, "uri", null).replace(":user", "/"),
                getLong(obj, "spaceQuota"),
                getLong(obj, "spaceUsage"));

        return ui;
    }

    public static PostApiResponse parseStatus(String s) throws JSONException {

        JSONObject jo = new JSONObject(s);
        // Fully lenient: absent Code or Status become the empty string, and the middle argument is
        // always null.
        return new PostApiResponse(getString(jo, "Code", ""), null, getString(jo, "Status", ""));
    }

    public static LoginResponse parseSession(String s) throws JSONException {

        JSONObject jo = new JSONObject(s);

        // Code and Status use the strict getter and throw JSONException when absent; only the
        // session token may be missing, as null.
        return new LoginResponse(jo.getString("Code"), getString(jo, "sessiontoken", null), jo.getString("Status"));
    }

    public static HostForUserResponse parseDataCenter(String s) throws JSONException {

        JSONObject jo = new JSONObject(s);

        // Same split as parseSession: dc may be absent, Code and Status may not.
        return new HostForUserResponse(jo.getString("Code"), getString(jo, "dc", null), jo.getString("Status"));
    }

    /**
     * Takes the uri of the first added entry, falling back to the first updated entry when there
     * is none or it lacks a uri; a first element that is not an object throws JSONException.
     */
    public static ShareUriResponse parseUpload(String s) throws JSONException {

        JSONObject jo = new JSONObject(s);
        JSONArray a = getArray(jo, "added");
        String uri = null;
        if ((a != null) && a.length() != 0) {
            uri = getString(a.getJSONObject(0), "uri", null);

        }

        if (uri == null) {

            a = getArray(jo, "updated");
            if ((a != null) && a.length() != 0) {
                uri = getString(a.getJSONObject(0), "uri", null);

            }

        }

        return new ShareUriResponse(jo.getString("Code"), jo.getString("Status"), uri);

    }

    /**
     * Null comes back both for a nonzero ReturnCode and for a successful reply without a Token.
     */
    public static String parseToken(String s) throws JSONException {

        JSONObject jo = new JSONObject(s).getJSONObject("GetTokenResponse");
        if (jo.getInt("ReturnCode") == 0) {

            jo = jo.getJSONObject("Response");
            return getString(jo, "Token", null);

        }
        return null;
    }

    /**
     * On ReturnCode 0 every Response field read must exist or JSONException is thrown; any other
     * code returns just that code with null fields, the same pattern parseRegisterWithAccount and
     * parseAuthKey follow.
     */
    public static CreateUserResult parseCreateUser(String s) throws JSONException {

        JSONObject jo = new JSONObject(s).getJSONObject("CreateUserResponse");
        int iReturnCode = jo.getInt("ReturnCode");

        if (iReturnCode == 0) {

            jo = jo.getJSONObject("Response");

            return new CreateUserResult(jo.getString("Email"), jo.getString("ExpireDate"), iReturnCode);
        } else {

            return new CreateUserResult(null, null, iReturnCode);

        }

    }

    public static RegisterResponse parseRegisterWithAccount(String s) throws JSONException {

        JSONObject jo = new JSONObject(s).getJSONObject("RegisterWithExistAccountResponse");
        int iReturnCode = jo.getInt("ReturnCode");

        if (iReturnCode == 0) {

            jo = jo.getJSONObject("Response");

            return new RegisterResponse(jo.getString("LicenseStatus"), jo.getString("BizType"),
                    jo.getString("ExpireDate"), jo.getString("ServiceID"), iReturnCode);
        } else {

            return new RegisterResponse(null, null, null, null, iReturnCode);

        }
    }

    /**
     * ReturnCode is read as text and compared with "0"; org.json's getString also turns a numeric
     * 0 into that text, so either form counts as success, as in parseGetLicense.
     */
    public static AuthResult parseSetLicense(String s) throws JSONException {

        JSONObject jo = new JSONObject(s).getJSONObject("SetLicenseResponse");
        String strReturnCode = jo.getString("ReturnCode");

        if (strReturnCode.equals("0")) {

            jo = jo.getJSONObject("Response");

            return new AuthResult(jo.getString("LicenseStatus"), jo.getString("BizType"),
                    jo.getString("ServiceID"), jo.getString("ExpireDate"), jo.getString("SUB"), strReturnCode);
        } else {

            return new AuthResult(null, null, null, null, null, strReturnCode);
        }

    }

    public static FileRecord parseAuthKey(String s) throws JSONException {

        JSONObject jo = new JSONObject(s).getJSONObject("GetAuthKeyResponse");
        int iReturnCode = jo.getInt("ReturnCode");

        if (iReturnCode == 0) {

            jo = jo.getJSONObject("Response");

            return new FileRecord(jo.getString("AuthKey"), jo.getString("AccountID"), iReturnCode);
        } else {

            return new FileRecord(null, null, iReturnCode);

        }

    }

    public static GetLicenseResponse parseGetLicense(String s) throws JSONException {

        JSONObject jo = new JSONObject(s).getJSONObject("GetLicenseResponse");
        String strReturnCode = jo.getString("ReturnCode");

        if (strReturnCode.equals("0")) {

            jo = jo.getJSONObject("Response");

            return new GetLicenseResponse(jo.getString("LicenseStatus"), jo.getString("BizType"),
                    jo.getString("ServiceID"), jo.getString("ExpireDate"), strReturnCode);
        } else {

            return new GetLicenseResponse(null, null, null, null, strReturnCode);

        }

    }

    /**
     * Uses the first node entry's dataURI, or the empty string from optString when that key is
     * missing; with no node entries it joins ServerConfig.baseUrl and the parent key.
     */
    public static String parseNodeUrl(String s) throws JSONException {
        Log.d(TAG, "json string: " + s);
        String returnUrl;
        JSONObject jo = new JSONObject(s);
        JSONArray a = getArray(jo, "node");
        if (a.length() > 0) {
            JSONObject obj = a.getJSONObject(0);
            returnUrl = obj.optString("dataURI");
        } else {
            returnUrl = ServerConfig.baseUrl + getString(jo, "parent", null);
        }
        return returnUrl;
    }

    /**
     * Returns the dataURI of the first entry whose format is MP3 or MP4 in any case, or null; an
     * entry before the match without format throws JSONException.
     */
    public static String parseMediaUrl(String result) throws JSONException {
        JSONObject mJSONObj = null;
        mJSONObj = new JSONObject(result);
        JSONArray mJSONArray = mJSONObj.getJSONArray("node");
        for (int i = 0; i < mJSONArray.length(); i++) {
            JSONObject jsonObject = mJSONArray.getJSONObject(i);
            String format = jsonObject.getString("format");
            if (format.equalsIgnoreCase("MP3")) {
                return jsonObject.getString("dataURI");
            } else if (format.equalsIgnoreCase("MP4")) {
                return jsonObject.getString("dataURI");
            }
        }
        return null;
    }

    public static CloudFile parseFile(String s) throws JSONException {

        CloudFile humyoFile = new CloudFile();

        JSONObject cf = new JSONObject(s);

        String displayName = getString(cf, "name", null);
        humyoFile.setName(displayName);


        humyoFile.setUri(getString(cf, "uri", null));
        humyoFile.setPaired(getInt(cf, "isPairedFolder") != 0);
        String parent = getString(cf, "parent", null);
        if (parent != null) {
            // the home folder is shown as the paired or root folder view
            if ((parent.equalsIgnoreCase(AppPrefs.getHomeName()))) {
                // Worked case: parent equal to the home name, isPairedFolder 1 and useImagoView on
                // gives /api/v1/:home:pairfolders; isPairedFolder 0 gives
                // /api/v1/:home:rootfolder; with useImagoView off the parent is kept.
                if (humyoFile.isPaired()) {
                    if (AppConfig.useImagoView)
                        humyoFile.setParent("/api/v1/:home:pairfolders");
                    else
                        humyoFile.setParent(parent);
                } else {
                    if (AppConfig.useImagoView)
                        humyoFile.setParent("/api/v1/:home:rootfolder");
                    else
                        humyoFile.setParent(parent);
                }

            } else
                humyoFile.setParent(parent);
        }
        // items arrives as text for setItemCount, so an absent key gives 0 while non-numeric text
        // throws NumberFormatException.
        humyoFile.setItemCount(getString(cf, "items", null));
        humyoFile.setIcon(getString(cf, "icon", null));
        humyoFile.setPages(getInt(cf, "pages"));
        humyoFile.setPage(getInt(cf, "page"));
        humyoFile.setId(getString(cf, "id", null));

        humyoFile.setSearchId(getString(cf, "searchId", null));

        humyoFile.setPasswordProtected(getInt(cf, "isPasswordProtected"));
        long expire = getLong(cf, "expires");
        humyoFile.setExpires(expire);
        humyoFile.setVersion(getInt(cf, "Version"));

        parseActions(cf, humyoFile);

        // A node entry that is not a JSON object throws JSONException and ends the whole parse.
        JSONArray children = getArray(cf, "node");

        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject entry = children.getJSONObject(i);
                FileInfo2 f = new FileInfo2();

                f.setDisplayModified(getString(entry, "displayModified", null));
                f.setDisplaySize(getString(entry, "displaySize", null));
                f.setFileType(getString(entry, "icon", null));
                f.setName(getString(entry, "name", null));
                f.setThumb(getString(entry, "thumb", null));
                f.setId(getString(entry, "id", null));
                String uri = getString(entry, "uri", null);
                if(uri != null){
                    // The home name maps to the paired folders view whenever useImagoView is on,
                    // paired or not; otherwise folder uri /api/v1/a with child uri /b resolves to
                    // /api/v1/a/b.
                    if ((uri.equalsIgnoreCase(AppPrefs.getHomeName()))) {
                        if(AppConfig.useImagoView)
                            f.setUri("/api/v1/:home:pairfolders");
                        else
                            f.setUri(uri);
                    } else if (uri.startsWith("/api/v1/"))
                        f.setUri(uri);

                    else
                        // relative uris are resolved against this folder's uri
                        f.setUri(humyoFile.getUri()+uri);
                }
                f.setFolder(getString(entry, "container", null));
                f.setSharingUri(getString(entry, "sharingURI", null));
                f.setPublicId(parsePublicId(getString(entry, "sharingData", null)));
                f.setFormatsUri(getString(entry, "formatsURI", null));


                // Each child's bits come from its own actions array, independent of the folder's.
                parseActions(entry, f);

                if (getArray(entry, "overlays") != null) {
                    String overlayName = getString(entry, "overlays", null);
                    // getString yields the array's JSON text, e.g. ["shared"] of ten characters,
                    // and cutting two from each end leaves shared; an array of two or more names
                    // matches neither check.
                    if (overlayName != null && overlayName.length() >= 4) {
                        // strip the surrounding ["..."] of the single overlay entry
                        overlayName = overlayName.substring(2, overlayName.length() - 2);
                        if (overlayName.equals("shared") ){
                            f.markShared();
                        }
                        if(overlayName.equals("recycle")) {
                            f.markRecycled();
                        }
                    }

                }

                humyoFile.addChild(f);
            }
        }

        return humyoFile;
    }

}
