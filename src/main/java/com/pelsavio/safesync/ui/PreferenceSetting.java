/*
 * Shows and edits the app's settings screen. It loads the preference XML, fills each summary from
 * AppPrefs and from external storage stats, and copies the current AppPrefs values into the
 * screen's SharedPreferences. While the activity is resumed it listens for preference changes and
 * writes each edited value back into AppPrefs (and the cache size into Main), then refreshes the
 * matching summary. Clicks on about, help and sign-out open other activities or a confirmation
 * dialog. onResume shows or removes the account category depending on login state and refreshes
 * its usage line.
 */
package com.pelsavio.safesync.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Window;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.SizeFormatter;

public class PreferenceSetting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, OnPreferenceClickListener {

    private String storageState;
    private SharedPreferences prefs;
    /**
     * Passed to DataManager.getUserInfo in onCreate when remember-me is set.
     */
    private Handler handler = new SettingHandler(this);
    private Intent helpIntent;
    /**
     * Assigned in onCreate; these must match the keys in the menu_setting XML, since both
     * findPreference and the change listener compare against them.
     */
    private String wifiKey, imageKey, cacheKey, downloadDirKey;
    private String screenKey, aboutKey, sdInfoKey, helpKey;
    private String accountKey, emailKey, usageKey, expirationKey, signOutKey;

    private PreferenceScreen preferenceScreen;
    private ListPreference imageQualityPref, cachePref;
    private Preference aboutPref, helpPref, sdInfoPref;
    private PreferenceCategory accountCategory;
    private Preference emailPref, usagePref, expirationPref, signOutPref;
    private StatFs statFs;

    /**
     * Builds the storage summary. In the mounted, unmounted or read-only states it queries StatFs
     * on the external storage root and formats used size, used percent and total size with the
     * account-usage template. Any other state yields the no-SD-card message. It also stores the
     * state and the StatFs in fields.
     */
    private String getSdCardInfo() {
        String infoStr;
        storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)
                || storageState.equals(Environment.MEDIA_UNMOUNTED)
                || storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            statFs = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            long blockSize = statFs.getBlockSize();
            int usedBlocks = statFs.getBlockCount()
                    - statFs.getAvailableBlocks();
            // The bytes in use: used blocks times block size.
            // Multiplying by the long blockSize widens the int, so 1,000 used blocks of 4,096
            // bytes gives 4,096,000.
            long usedBytes = usedBlocks * blockSize;
            // For example, 2,000 total blocks of 4,096 bytes gives 8,192,000 bytes.
            long totalBytes = statFs.getBlockCount() * blockSize;
            infoStr = String.format(
                    getString(R.string.setting_account_usage_subtitle),
                    SizeFormatter.formatFileSize(getApplicationContext(),
                            usedBytes),
                    SizeFormatter.formatPercent(usedBlocks,
                            statFs.getBlockCount()),
                    SizeFormatter.formatFileSize(getApplicationContext(),
                            totalBytes));
        } else {
            infoStr = getString(R.string.sdinfo_no_sdcard);
        }
        return infoStr;
    }

    /**
     * A quota of zero or less counts as unlimited, so only usage is shown, with a different
     * template. Otherwise it shows used, percent of quota and quota. Values are read from AppPrefs
     * on each call, which is why onResume calls it.
     */
    protected final void updateAccountUsage() {
        if (AppPrefs.getSpaceQuota() <= 0){
            usagePref.setSummary(String.format(getString(R.string.setting_account_unlimited_subtitle), SizeFormatter.formatFileSize(getApplicationContext(), AppPrefs.getSpaceUsage())));
        }else {
            usagePref.setSummary(String.format(getString(R.string.setting_account_usage_subtitle),
                                                      SizeFormatter.formatFileSize(getApplicationContext(), AppPrefs.getSpaceUsage()),
                                                      SizeFormatter.formatPercent(AppPrefs.getSpaceUsage(), AppPrefs.getSpaceQuota()),
                                                      SizeFormatter.formatFileSize(getApplicationContext(), AppPrefs.getSpaceQuota())));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, because PreferenceActivity adds its content there
        // and a window feature cannot be requested after that. setFeatureInt must come afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        addPreferencesFromResource(R.xml.menu_setting);
        this.prefs = getPreferenceScreen().getSharedPreferences();

        // User info is only requested for remembered logins; the result is delivered to the
        // handler.
        if (AppPrefs.isRememberMe()) {
            DataManager.getUserInfo(handler);
        }

        screenKey = "Settings";
        wifiKey = "setting_network_wifi";
        imageKey = "setting_advanced_image";
        cacheKey = "setting_advanced_cache";
        downloadDirKey = "setting_advanced_dir_download";
        aboutKey = "setting_information_about";
        helpKey = "setting_information_help";
        sdInfoKey = "setting_SD_Information";        
        accountKey = "Account";
        emailKey = "setting_account_email";
        usageKey = "setting_account_usage";
        expirationKey = "setting_account_expiration";
        signOutKey = "setting_account_signout";

        // The casts assume the XML declares these preference types, and a key missing from the XML
        // gives null here.
        preferenceScreen = (PreferenceScreen) findPreference(screenKey);
        imageQualityPref = (ListPreference) findPreference(imageKey);
        cachePref = (ListPreference) findPreference(cacheKey);
        aboutPref = findPreference(aboutKey);
        helpPref = findPreference(helpKey);
        sdInfoPref = findPreference(sdInfoKey);
        accountCategory = (PreferenceCategory) findPreference(accountKey);
        emailPref = findPreference(emailKey);
        usagePref = findPreference(usageKey);
        expirationPref = findPreference(expirationKey);
        signOutPref = findPreference(signOutKey);

        // A null entry means the stored value is not in the list. Defaulting to index 0 and index
        // 2 ensures that getEntry is non-null for the summaries set below.
        if (imageQualityPref.getEntry() == null) {
            imageQualityPref.setValueIndex(0);
        }
        if (cachePref.getEntry() == null) {
            cachePref.setValueIndex(2);
        }

        aboutPref.setOnPreferenceClickListener(this);
        helpPref.setOnPreferenceClickListener(this);
        signOutPref.setOnPreferenceClickListener(this);

        imageQualityPref.setSummary(String.format(getString(R.string.setting_advanced_image_subtitle), imageQualityPref.getEntry().toString()));
        cachePref.setSummary(cachePref.getEntry().toString());
        aboutPref.setSummary(AppConfig.replaceProductName(getString(R.string.setting_information_about_subtitle)));
        helpPref.setSummary(AppConfig.replaceProductName(getString(R.string.setting_information_help_subtitle)));


        emailPref.setSummary(AppPrefs.getAccount());
        expirationPref.setSummary(AppPrefs.getExpireDate());
        // The expiration summary is filled in, but the item is then removed from the category, so
        // it is not shown.
        accountCategory.removePreference(expirationPref);

        sdInfoPref.setSummary(getSdCardInfo());

        // These writes happen before onResume registers the listener, so they do not trigger
        // onSharedPreferenceChanged. They make the widgets reflect AppPrefs. commit writes
        // synchronously.
        prefs.edit()
                .putString(imageKey, imageQualityPref.getValue())
                .putString(cacheKey, cachePref.getValue())
                .putBoolean(downloadDirKey, AppPrefs.isAdvanceDirDownload())
                .putBoolean(wifiKey, AppPrefs.isWifiOnly()).commit();

        // Built once here and reused for every help click.
        helpIntent = new Intent(getApplicationContext(), Help.class);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so changes made while paused are not delivered.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String curKey = preference.getKey();
        Log.d("SafeSync.PreferenceSetting", "Click on the preference item: " + curKey);
        if (curKey.equals(aboutKey)) {
            Intent aboutIntent = new Intent(getApplication(), About.class);
            startActivity(aboutIntent);            
        } else if(curKey.equals(helpKey)){
            startActivity(helpIntent); 
        } else if (curKey.equals(signOutKey)) {

            // The OK and cancel actions live in listeners that receive this activity.
            new AlertDialog.Builder(this)
            .setTitle(R.string.logout)
            .setMessage(R.string.setting_account_signout_message)
            .setPositiveButton(R.string.ok, new LogoutDialogListener(this))
            .setNegativeButton(R.string.cancel, new CancelLogoutListener(this))
            .show();

        }
        // Returning false leaves the click unconsumed, so the framework's default handling still
        // runs.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Only delegates to the superclass.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Refreshed on each resume, since storage may change while the screen is away.
        sdInfoPref.setSummary(getSdCardInfo());

        if (AppPrefs.isLoggedIn()) {
            // Presence is checked before adding or removing, so the category is never added twice
            // or removed when absent. The category object kept from onCreate is what gets
            // re-added.
            if (preferenceScreen.findPreference(accountKey) == null) {
                preferenceScreen.addPreference(accountCategory);
            }
            updateAccountUsage();
        } else {
            if (preferenceScreen.findPreference(accountKey) != null) {
                preferenceScreen.removePreference(accountCategory);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Each default only matters inside its own branch.
        int iImagequality = 0;
        boolean blWifionly = true;
        boolean blCacheMode = true;
        boolean blDirDownload = true;
        int iCachesize = 0;

        String mImageQt = null;
        String mCachesize = null;

        // Keys other than these four are ignored.
        if (key.equals(wifiKey)) {

            Log.d("SafeSync.PreferenceSetting", "Wifi preference changed to: " + sharedPreferences.getBoolean(wifiKey, false));
            blWifionly = sharedPreferences.getBoolean(wifiKey, false);
            Log.d("SafeSync.PreferenceSetting", "WriteWIFIONLY changed to: " + blWifionly);
            AppPrefs.setWifiOnly(blWifionly);

        } else if (key.equals(imageKey)) {
            // Checked by substring in the order 0, 1, 2, so the first digit found wins; for
            // example, a value of "2" gives 2. The "empty" default contains no digit, so it logs
            // an error and uses 0.
            mImageQt = sharedPreferences.getString(imageKey, "empty");
            if (mImageQt.trim().contains("0")) {
                iImagequality = 0;
            } else if (mImageQt.trim().contains("1")) {
                iImagequality = 1;
            } else if (mImageQt.trim().contains("2")) {
                iImagequality = 2;
            } else {
                Log.d("SafeSync.PreferenceSetting", "iImagequality error");
                iImagequality = 0;
            }
            AppPrefs.setPictureQuality(iImagequality);

            imageQualityPref.setSummary(String.format(getString(R.string.setting_advanced_image_subtitle), imageQualityPref.getEntry().toString()));

        } else if (key.equals(cacheKey)) {
            // This reads the selected entry label, not the stored value, so matching depends on
            // the label text. "No cache" turns caching off and leaves the size at 0, "1 GB" maps
            // to 1000, and an unmatched label falls to 100 with cache mode still on.
            mCachesize = cachePref.getEntry().toString();
            if (mCachesize.trim().contains("No cache"))
                blCacheMode = false;
            else if (mCachesize.trim().contains("10 MB"))
                iCachesize = 10;
            else if (mCachesize.trim().contains("100 MB"))
                iCachesize = 100;
            else if (mCachesize.trim().contains("500 MB"))
                iCachesize = 500;
            else if (mCachesize.trim().contains("1 GB"))
                iCachesize = 1000;
            else {
                Log.d("SafeSync.PreferenceSetting", "ICachsize error");
                iCachesize = 100;
            }
            Log.d("SafeSync.PreferenceSetting", "Cache size preference changed to:" + mCachesize.trim() + "iCachesize="+ iCachesize + " useCacheMode=" + blCacheMode);
            AppPrefs.setCacheModeOpened(blCacheMode);
            // The size is applied to Main before it is stored in AppPrefs.
            Main.applyCacheSize(iCachesize);
            AppPrefs.setCacheSize(iCachesize);        

            cachePref.setSummary(cachePref.getEntry().toString());

        } else if (key.equals(downloadDirKey)) {

            // If the key is absent, the value defaults to true.
            blDirDownload = sharedPreferences.getBoolean(downloadDirKey, true);
            Log.d("SafeSync.PreferenceSetting", "Download directory preference changed to: " + blDirDownload);
            AppPrefs.setAdvanceDirDownload(blDirDownload);
        }
    }
}
