package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.AppConfig;

import java.util.Locale;

public class About extends Activity {
	/**
	 * setContentView runs on every call, so each findViewById below returns a view from the newly
	 * inflated layout and any text set earlier is discarded.
	 */
	private void refreshBuildInfo() {
		setContentView(R.layout.about);
		TextView build_info = (TextView) findViewById(R.id.build_info);
		String infoText = getString(R.string.build_number);
		// replaceAll takes a regex, hence the escaped braces; every literal {{version}} token in
		// the resource string is replaced with the fixed build string.
		infoText = infoText.replaceAll("\\{\\{version\\}\\}", "1.6.0.1128");
		build_info.setText(infoText);

		TextView support = (TextView) findViewById(R.id.support);
		support.setText(AppConfig.replaceUrlPlaceholders(getString(R.string.support)));

		TextView copyright_1 = (TextView) findViewById(R.id.copyright_1);
		ImageView logo = (ImageView) findViewById(R.id.logo);

		if (AppConfig.productName.equals(AppConfig.privateBackupName)) {
			support.setVisibility(View.GONE);
			copyright_1.setText(R.string.copyright_pb);
			logo.setVisibility(View.VISIBLE);
		} else {
			// Forms a tag from language and country, for example "ja" + "-" + "JP" gives ja-JP;
			// the comparison below ignores case.
			String current = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
			if (current.equalsIgnoreCase("ja-JP") || AppConfig.supportUrl.equals("null")) {
				support.setVisibility(View.GONE);
			} else {
				support.setVisibility(View.VISIBLE);
			}
			copyright_1.setText(R.string.copyright_1);
			logo.setVisibility(View.GONE);

		}
		// Zero means no custom color is configured, and the layout's own colors are kept.
		if (AppConfig.aboutTextColor != 0) { // exist a custom color
			TextView copyright_2 = (TextView) findViewById(R.id.copyright_2);
			build_info.setTextColor(AppConfig.aboutTextColor);
			copyright_1.setTextColor(AppConfig.aboutTextColor);
			copyright_2.setTextColor(AppConfig.aboutTextColor);
			support.setTextColor(AppConfig.aboutTextColor);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		// This callback arrives only when the activity handles the change itself, so the layout is
		// reinflated here to pick up resources for the new configuration.
		refreshBuildInfo();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before any setContentView, which is why it runs before
		// refreshBuildInfo.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		refreshBuildInfo();
	}

}
