/*
 * Shows the upload lists in a ViewPager fed by UploadPagerAdapter, with header buttons to refresh,
 * search, send a file and open SDD. Refresh deletes the cached list files and then restarts the
 * screen. Search comes from the header button or the device search key. It places an
 * UploadListFragment holding the query in the R.id.fr container and adds it to the back stack, so
 * Back returns to the pager.
 */
package ir.ObvoTix.MainSys;

import android.app.AlertDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * File sharing: the ten upload lists of UploadPagerAdapter in a pager; search, send a file and delete my files
 * in the header.
 */
public class F1Up extends FragmentActivity {

	ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate, so a crash anywhere in setup is still written to
		// crash.txt.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		setContentView(R.layout.fm);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new UploadPagerAdapter(getSupportFragmentManager()));
		setTitle(TextFixer.Tashih(getString(R.string.Host)));

		// Refresh: deletes the cached lists of the nine types, then opens a fresh copy of this screen.
		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setBackgroundResource(R.layout.c);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each file name is D_ListUP followed by the type, such as D_ListUP20 for type 20,
				// in the app's files folder.
				for (String Type : new String[] { "0", "1", "2", "3", "4", "5", "6", "8", "20" })
					FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_ListUP" + Type);
				// Finishing this copy and starting a new one rebuilds the pager and its fragments
				// from scratch.
				F1Up.this.finish();
				startActivity(new Intent(F1Up.this, F1Up.class));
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

		Button btnSend = (Button) findViewById(R.id.TitleBtn2);
		btnSend.setBackgroundResource(R.layout.ccc);
		btnSend.setText(TextFixer.Tashih(getString(R.string.SendTitle)));
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sending happens in FileUploadActivity, and this screen stays on the stack
				// beneath it.
				startActivity(new Intent(F1Up.this, FileUploadActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});

		Button btnDelete = (Button) findViewById(R.id.TitleBtn3);
		btnDelete.setBackgroundDrawable(AppSettings.data("deletedownload"));
		btnDelete.setText(TextFixer.Tashih("حذف"));
		btnDelete.setVisibility(View.VISIBLE);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(F1Up.this, SDD.class));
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

		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		// The tab strip takes the header color and background to match the title bar. Below Jelly
		// Bean the older setBackgroundDrawable is used, and a drawable that fails to load is
		// ignored.
		pagerTabStrip.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		try {
			RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.Title44);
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

	@Override
	public boolean onSearchRequested() {
		// Returning false tells the system that no search was started; this screen's own dialog is
		// shown instead.
		SearchS();
		return false;
	}

	/** A non-empty query puts a list of all types holding it over the pager; back returns to it. */
	private void SearchS() {
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.q, null);
		final TextView input = (TextView) textEntryView.findViewById(R.id.txttxt);
		new AlertDialog.Builder(this).setView(textEntryView).setIcon(android.R.drawable.ic_menu_set_as)
				.setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
				.setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String Data = input.getText().toString();
						// An empty query just closes the dialog and does nothing.
						if (Data.compareTo("") != 0) {
							Fragment newFragment = new UploadListFragment();
							Bundle data0 = new Bundle();
							data0.putString("SEARCH", Data);
							newFragment.setArguments(data0);
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							// Replacing the contents of R.id.fr and adding the change to the back
							// stack lets Back pop the results and restore what was there before.
							transaction.replace(R.id.fr, newFragment);
							transaction.addToBackStack(null);
							transaction.commit();
							pager.setCurrentItem(0);
						}
					}
				}).show();
	}
}
