/*
 * Lists the themes a user can switch to. onCreate first sets the shared statics
 * (AppSettings.manager, ServerApi.activeContext, StoragePaths.PathSave), then ListCreator fills
 * Themes: this app first, then each other installed package that has a FontHeader string resource.
 * A click sends the row's package name, which AppItem holds in ImageResource, to SelectTheme.
 * SelectTheme writes it to TSettingApp, resets AppSettings' cached theme fields and restarts
 * MainActivity. setTitle restyles the header from whichever theme AppSettings currently reads.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes: this app and every installed package whose resources define the theme strings.
 * A click stores the package as the Theme setting and starts the main screen again with it.
 */
public class ThemeActivity extends Activity {

	ListView menuList;
	List<AppItem> Themes = new ArrayList<AppItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before anything else, so a failure in the setup steps below also reaches
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		// ListCreator walks the installed packages through this manager, so it must be set before
		// ListCreator runs.
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		// Must come before setTitle, because the overridden setTitle looks up R.id.Title and the
		// other header views in this layout.
		setContentView(R.layout.f);
		setTitle(TextFixer.Tashih("تغییر تم زیب اینفو"));
		menuList = (ListView) findViewById(R.id.listallsms);
		// The explanation heads the list; it is not a row to choose.
		TextView Command = new TextView(this);
		Command.setText(TextFixer.Tashih(getString(R.string.CommandTheme)));
		Command.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf"));
		Command.setTextColor(Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
		Command.setPadding(12, 12, 12, 12);
		// The header is added before ListCreator sets the adapter, which older platform versions
		// require. Passing false makes it unclickable. It still takes position 0, but
		// getItemAtPosition resolves positions through the header, so the click handler can use
		// arg2 directly.
		menuList.addHeaderView(Command, null, false);
		ListCreator();
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// ImageResource carries the package name here, not an image.
				SelectTheme(((AppItem) arg0.getItemAtPosition(arg2)).ImageResource);
			}
		});
	}

	public void ListCreator() {
		// This app's own entry is added unconditionally and is always first.
		AppItem Item = new AppItem();
		Item.TextName = getString(R.string.app_name);
		Item.ImageResource = getPackageName();
		Themes.add(Item);
		for (ApplicationInfo App : AppSettings.manager.getInstalledApplications(0)) {
			try {
				Resources Res = AppSettings.manager.getResourcesForApplication(App.packageName);
				// getIdentifier returns 0 when the package has no FontHeader string. Such packages
				// are skipped, and so is this app, which is already in the list.
				if (App.packageName.equals(getPackageName()) || Res.getIdentifier("FontHeader", "string", App.packageName) == 0)
					continue;
				Item = new AppItem();
				Item.TextName = String.valueOf(App.loadLabel(AppSettings.manager));
				Item.ImageResource = App.packageName;
				Themes.add(Item);
			} catch (Exception e) {
			}
		}
		// The divider colour and list font, size and colour come from the theme that is active
		// now, not from the one about to be picked.
		menuList.setDivider(new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView"))));
		menuList.setDividerHeight(AppSettings.DividerHeight);
		menuList.setAdapter(new AppListAdapter(getApplicationContext(), R.layout.pn, Themes, AppSettings.dataString("FontLists1"),
				Integer.parseInt(AppSettings.dataString("SizeLists1")), Color.parseColor(AppSettings.dataString("ColorLists1"))));
	}

	/** Stores the theme, drops what AppSettings cached of the old one and starts the main screen anew. */
	void SelectTheme(String Package) {
		// The delete followed by the insert leaves exactly one Theme row. The package name is
		// bound as a parameter rather than joined into the SQL.
		SQLiteDatabase DB = SQLiteDatabase.openDatabase(InfoDatabase.PathSQL, null, SQLiteDatabase.OPEN_READWRITE);
		DB.execSQL("Delete from TSettingApp where ID='Theme'");
		DB.execSQL("Insert into TSettingApp values('Theme', ?)", new Object[] { Package });
		DB.close();
		// All three caches are reset before MainActivity starts, so its first AppSettings reads
		// happen after the reset.
		AppSettings.packName = "";
		AppSettings.resources = null;
		AppSettings.LiS.clear();
		Intent I = new Intent(this, MainActivity.class);
		// With CLEAR_TOP, an existing MainActivity in the task and everything above it are
		// finished, and a new MainActivity is created under the new theme.
		I.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(I);
		finish();
	}

	/** Restyles the header from the theme settings before the base class stores the title. */
	@Override
	public void setTitle(CharSequence title) {
		// The parse calls below are outside the try, so a bad SizeHeader or ColorHeader value
		// throws out of setTitle. Only the background step tolerates failure.
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			// View.setBackground exists from Jelly Bean on. Earlier versions fall back to the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.f)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.f)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception ex) {
		}
		// Called last, after the custom header has been filled in.
		super.setTitle(title);
	}
}
