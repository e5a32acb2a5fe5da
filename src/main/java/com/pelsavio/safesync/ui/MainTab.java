/*
 * Hosts three tabs, each an activity started by class name (Main, SDLocalFileList, TaskTab), with
 * custom text indicators whose colour and weight mark the current tab. The title bar's tip text
 * and progress bar are kept in static fields so other code can reach them. "ImageUri" or "dir"
 * extras that arrive with the launching intent or a later one go to the first tab, and onNewIntent
 * restarts that tab so they take effect.
 */
package com.pelsavio.safesync.ui;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hgc.homecloud.R;

public class MainTab extends TabActivity {
    /**
     * Static, so each new instance's onCreate points them at its own title views.
     */
    public static TextView titleTip;
    private static ProgressBar titleProgress;
    private String[] tabTitles;
    TabHost tabHost;
    /**
     * The array order sets the tab index. updateTabStyles and the indicator array both assume
     * exactly three tabs.
     */
    private final String[] tabClassNames = {"com.pelsavio.safesync.ui.Main", "com.pelsavio.safesync.ui.SDLocalFileList", "com.pelsavio.safesync.ui.TaskTab"};
    TextView[] tabIndicatorViews = new TextView[3];

    /** Highlights the indicator of the current tab and dims the others. */
    static void updateTabStyles(MainTab tab) {
        // Indices 0 to 2 follow the order of tabClassNames. For example, switching to tab 2 makes
        // its text white and bold, and the other two grey and normal.
        int currentTab = tab.tabHost.getCurrentTab();
        for (int i = 0; i < 3; i++) {
            if (currentTab == i) {
                tab.tabIndicatorViews[i].setTextColor(Color.WHITE);
                tab.tabIndicatorViews[i].setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else {
                tab.tabIndicatorViews[i].setTextColor(Color.GRAY);
                tab.tabIndicatorViews[i].setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resource = getResources();
        // The titles also serve as tab tags, and TabHost uses the tag as the id of the tab's
        // activity, which onNewIntent relies on.
        this.tabTitles = new String[]{resource.getString(R.string.MainTab_SafeSync), resource.getString(R.string.MainTab_Download), resource.getString(R.string.MainTab_Task)};
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main_tab);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        titleTip = (TextView) findViewById(R.id.title_tip);
        titleProgress = (ProgressBar) findViewById(R.id.title_progress);

        this.tabHost = getTabHost();
        LayoutInflater factory = LayoutInflater.from(this);
        for (int i = 0; i < 3; i++) {
            Intent intent = new Intent();
            intent.setClassName(this, this.tabClassNames[i]);
            // Only the first tab receives an image passed in at launch.
            if (i == 0 && getIntent() != null && getIntent().hasExtra("ImageUri")) {
                intent.putExtra("ImageUri", (Parcelable) getIntent().getParcelableExtra("ImageUri"));
            }

            View indicatorView = factory.inflate(R.layout.tab_indicator, null);
            this.tabIndicatorViews[i] = (TextView) indicatorView.findViewById(R.id.tab_indicator_text);
            this.tabIndicatorViews[i].setTextSize(14.0f);
            this.tabIndicatorViews[i].setText(this.tabTitles[i]);

            this.tabHost.addTab(this.tabHost.newTabSpec(this.tabTitles[i]).setIndicator(indicatorView).setContent(intent));
        }

        // Tab 0 is current at start; the other two are dimmed here because no change event has
        // fired yet.
        this.tabIndicatorViews[1].setTextColor(Color.GRAY);
        this.tabIndicatorViews[2].setTextColor(Color.GRAY);

        TabWidget tabWidget = this.tabHost.getTabWidget();
        tabWidget.getChildAt(0).setBackgroundResource(R.xml.tab_indicator);
        tabWidget.getChildAt(1).setBackgroundResource(R.xml.tab_indicator);
        tabWidget.getChildAt(2).setBackgroundResource(R.xml.tab_indicator);

        this.tabHost.setOnTabChangedListener(new TabChangeListener(this));
    }

    protected void onNewIntent(Intent intent) {
        boolean needRefreshMain = false;
        super.onNewIntent(intent);

        Intent mainIntent = new Intent(this, Main.class);
        // "ImageUri" takes precedence, so "dir" is used only when no image is present.
        if (intent.hasExtra("ImageUri")) {
            mainIntent.putExtra("ImageUri", (Parcelable) intent.getParcelableExtra("ImageUri"));
            needRefreshMain = true;
        } else if (intent.hasExtra("dir")) {
            mainIntent.putExtra("dir", intent.getStringExtra("dir"));
            needRefreshMain = true;
        }

        if (needRefreshMain) {
            LocalActivityManager am = getLocalActivityManager();
            // The first tab's activity is destroyed and restarted under the same id so it reads
            // the new extras.
            am.destroyActivity(this.tabTitles[0], true);
            am.startActivity(this.tabTitles[0], mainIntent);
            // Switching away and back makes TabHost show the newly started activity's view.
            this.tabHost.setCurrentTab(1);
            this.tabHost.setCurrentTab(0);
        }
    }
}
