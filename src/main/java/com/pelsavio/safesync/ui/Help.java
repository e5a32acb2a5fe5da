/*
 * Shows help in a WebView. A configured online help address takes priority; otherwise a bundled
 * HTML asset is chosen from the device language. One branch tests for a localized page by listing
 * the asset root, and the other scans the application's own package archive for an assets/ entry.
 * Both fall back to the English page when the file is absent. Chinese locales add the upper-case
 * country to the file name, for example zh_TW.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.AppConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Help extends Activity {

    /**
     * Static; set on each onCreate from whether the product name equals the private backup name.
     */
    private static boolean isPrivateBackupBuild = false;

    /**
     * Returns true only when the folder lists at least one file and one of them equals the name
     * exactly; an IOException yields false.
     */
    private boolean assetExists(String assetFileLocation, String assetFileName) {
        boolean assetExists = false;
        try {
            String[] files = getResources().getAssets().list(assetFileLocation);
            if (files != null && files.length > 0) {
                assetExists = Arrays.asList(files).contains(assetFileName);
            }
        } catch (IOException e) {
        }

        return assetExists;
    }

    /**
     * Walks the archive entries until one is named assets/ followed by the name: asset Foo.html
     * matches assets/Foo.html but not assets/sub/Foo.html. Any error yields false, and the file is
     * closed in finally whether or not a match was found.
     */
    private static boolean zipContainsAsset(String zipFilePath, String assetFileName) {
        boolean assetExists = false;

        if (zipFilePath != null) {
            String assetFile;
            ZipEntry zipEntry;
            ZipFile zipFile;

            zipFile = null;
            try {
                zipFile = new ZipFile(zipFilePath);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    zipEntry = entries.nextElement();
                    assetFile = zipEntry.getName();
                    if (assetFile.startsWith("assets/")
                            && assetFile.substring("assets/".length()).equals(assetFileName)) {
                        assetExists = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException iex) {
                        iex.printStackTrace();
                    }
                }
            }
        }

        return assetExists;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to precede setContentView; the custom title layout is set after
        // the content view further down.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        String locale;
        String url;

        isPrivateBackupBuild = AppConfig.productName.equals(AppConfig.privateBackupName);

        setContentView(R.layout.help);

        final WebView helpWebView = (WebView) findViewById(R.id.help);
        helpWebView.setWebViewClient(new WebViewClient());

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        // A non-null online address skips all locale handling.
        if (AppConfig.onlineHelpUrl != null) {
            helpWebView.loadUrl(AppConfig.onlineHelpUrl);
        } else {
            url = "file:///android_asset/";

            // Only the language part, such as zh or fr, is read here.
            locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            if (isPrivateBackupBuild) {
                if (locale == null || locale.toLowerCase().equals("en")) {
                    // English
                    url += "Private_Backup_Help.html";
                } else {
                    locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                    // For Chinese, the upper-cased country is appended, so zh with tw becomes
                    // zh_TW; other languages keep the bare code.
                    if (locale.toLowerCase().equals("zh")) {
                        String country = getApplicationContext().getResources().getConfiguration().locale.getCountry();
                        if (country != null && country.length() > 0) {
                            locale = locale + "_" + country.toUpperCase();
                        }
                    }

                    // An empty location lists the asset root, so only top-level files count.
                    if (assetExists("", "Private_Backup_Help_" + locale + ".html")) {
                        url += "Private_Backup_Help_" + locale + ".html";
                    } else {
                        url += "Private_Backup_Help.html";
                    }
                }
            } else {
                if (locale == null || locale.toUpperCase().equals("EN")) {
                    // English
                    url += "TMSafeSync_Help.html";
                } else {
                    // Non-Chinese languages use the language code alone, giving a name ending in
                    // _fr.html for French.
                    url += "TMSafeSync_Help_" + locale + ".html";
                    if (locale.toUpperCase().equals("ZH")) {
                        // Chinese rebuilds the whole path to insert the country: zh with country
                        // TW gives a name ending in _zh_TW.html, and an empty country gives
                        // _zh.html.
                        url = "file:///android_asset/TMSafeSync_Help_" + locale;
                        if (getApplicationContext().getResources().getConfiguration().locale.getCountry().length() > 0) {
                            url += ("_" + getApplicationContext().getResources().getConfiguration().locale.getCountry()
                                    .toUpperCase());
                        }
                        url += ".html";
                    }

                    // Only the file name after the last slash is checked against the archive's
                    // assets/ entries; a missing localized page falls back to the English one.
                    if (!zipContainsAsset(getPackageCodePath(), url.substring(url.lastIndexOf("/") + 1))) {
                        url = "file:///android_asset/TMSafeSync_Help.html";
                    }
                }
            }
            helpWebView.loadUrl(url);
        }
    }
}
