/*
 * Shows the app market in a ViewPager fed by AppPagerAdapter, with header buttons to refresh,
 * search and open DownloadProgressActivity. Refresh restarts the screen. Search places an
 * AppListFragment holding the trimmed query in R.id.fr and adds it to the back stack. The options
 * menu is filled through the static ListsMenu, so its items can be added from other places too.
 */
package ir.ObvoTix.MainSys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The market: latest and Iranian apps, then the program, game and graphics categories (AppPagerAdapter).
 */
public class F1ap extends FragmentActivity {

	ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		// ServerApi.activeContext is set again in onResume, because other screens, such as the
		// download list, set it to themselves when they come to the front.
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		setContentView(R.layout.fm);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new AppPagerAdapter(getSupportFragmentManager()));
		setTitle(TextFixer.Tashih(getString(R.string.MA0)));

		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setBackgroundResource(R.layout.c);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes this copy and starts a new one, so the pager and its pages are built
				// again. Unlike F1Up, no cached files are removed first.
				F1ap.this.finish();
				startActivity(new Intent(F1ap.this, F1ap.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});

		Button btnSearch = (Button) findViewById(R.id.TitleBtn1);
		btnSearch.setBackgroundResource(R.layout.cccc);
		btnSearch.setText(TextFixer.Tashih(getString(R.string.TitleSearch)));
		btnSearch.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchS();
			}
		});

		Button btnDownloads = (Button) findViewById(R.id.TitleBtn2);
		btnDownloads.setBackgroundResource(R.drawable.download);
		btnDownloads.setText(TextFixer.Tashih(getString(R.string.DownloadForm)));
		btnDownloads.setVisibility(View.VISIBLE);
		btnDownloads.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(F1ap.this, DownloadProgressActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerApi.activeContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ListsMenu(this, menu);
		// The three items are added before super's result decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The items the app and clip lists answer (AppListFragment and VideoListFragment
	 * onOptionsItemSelected match the titles).
	 */
	static void ListsMenu(Context context, Menu menu) {
		// Items are added by title alone, with no ids, so a handler can tell them apart only by
		// their text.
		menu.add(TextFixer.Tashih(context.getString(R.string.DownloadForm)));
		menu.add(TextFixer.Tashih(context.getString(R.string.RemoveCatch)));
		menu.add(TextFixer.Tashih(context.getString(R.string.GiveProg)));
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView txttitle = (TextView) findViewById(R.id.Title);
		txttitle.setText(title);
		txttitle.setTypeface(Typeface.createFromAsset(txttitle.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		txttitle.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		txttitle.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));

		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		try {
			// setBackground exists only from Jelly Bean, so older systems use
			// setBackgroundDrawable. A drawable that fails to load is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				pagerTabStrip.setBackgroundDrawable(AppSettings.data("head"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				pagerTabStrip.setBackground(AppSettings.data("head"));
			}
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false reports that no system search started; the app's dialog stands in for
		// it.
		SearchS();
		return false;
	}

	/** A non-empty query shows the matching apps over the pager (Back returns). */
	private void SearchS() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.q, null);
		final TextView input = (TextView) textEntryView.findViewById(R.id.txttxt);
		new AlertDialog.Builder(this).setView(textEntryView).setIcon(android.R.drawable.ic_menu_set_as)
				.setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
				.setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The query is trimmed, so one made only of spaces counts as empty and
						// nothing is searched.
						String Data = input.getText().toString().trim();
						if (Data.compareTo("") != 0) {
							Fragment newFragment = new AppListFragment();
							Bundle data0 = new Bundle();
							data0.putString("SEARCH", Data);
							// The query reaches the fragment as its "SEARCH" argument.
							newFragment.setArguments(data0);
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							transaction.replace(R.id.fr, newFragment);
							// Adding the change to the back stack lets Back pop the results and
							// show the pager again.
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
				}).show();
	}
}
