/*
 * Shows the help pages in a ViewPager fed by HelpPagerAdapter, under a styled header whose refresh
 * button restarts the screen. setTitle styles both the title bar and the pager's tab strip from
 * AppSettings, so it runs after setContentView, once both views exist.
 */
package ir.ObvoTix.MainSys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The help pages (rules, senior users, support managers) in a pager of HelpPagerAdapter.
 */
public class F1Gh extends FragmentActivity {

	ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		setContentView(R.layout.fm);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
		setTitle(TextFixer.Tashih(getString(R.string.About)));

		// Refresh: a fresh copy of this screen loads the pages again.
		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setBackgroundResource(R.layout.c);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This copy finishes before the new one starts, so the new onCreate builds a fresh
				// HelpPagerAdapter and its pages.
				F1Gh.this.finish();
				startActivity(new Intent(F1Gh.this, F1Gh.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView txttitle = (TextView) findViewById(R.id.Title);
		txttitle.setText(title);
		txttitle.setTypeface(Typeface.createFromAsset(txttitle.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		txttitle.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		txttitle.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));

		// The tab strip takes the header's text color and background, so the tabs match the title
		// bar.
		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		try {
			RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.Title44);
			// Only setBackgroundDrawable exists below Jelly Bean. A drawable that fails to load is
			// ignored and leaves the layout's backgrounds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				titlebar.setBackgroundDrawable(AppSettings.data("head"));
				pagerTabStrip.setBackgroundDrawable(AppSettings.data("head"));
			} else {
				titlebar.setBackground(AppSettings.data("head"));
				pagerTabStrip.setBackground(AppSettings.data("head"));
			}
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}
}
