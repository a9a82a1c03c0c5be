/*
 * Shows one app from the list held in the static Data string and lets the user fetch, install,
 * open or remove it. onCreate splits Data into Fields, fills the picture, rating and text, wires
 * the buttons, then starts LoadDetails on a worker thread. The details reply, handled on the main
 * thread by HandlerDetails, supplies the package name and screenshot count, and ShowButtons uses
 * those two fields to choose which buttons appear; it runs again on every resume. DownloadApp asks
 * ServerApi for a link on another thread, and HandlerDownload either reports an error, opens a
 * purchase or starts the file download.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * First tab of MainActivity2: one app with its picture, rating, details and the buttons to
 * download, run, remove it, read its comments and see its screenshots.
 */
public class HomeTabActivity extends Activity {

	/** id~name~size~subject~downloads~rating~ as AppListFragment stores it. */
	public static String Data = "";

	/**
	 * Data split on "~"; Fields[0] is the id used in file names and server calls, and Fields[1]
	 * the name that labels the download.
	 */
	String[] Fields;
	/**
	 * Empty until the details reply names the package; ShowButtons treats an empty name as not
	 * installed.
	 */
	String Package = "";
	/**
	 * Screenshot count from the details reply; 0 hides the screenshots button.
	 */
	int CountShots = 0;
	Button btnRun, btnInstall, btnUpdate, btnUninstall, btnComments, btnShots;
	TextView txtCommandApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		setContentView(R.layout.y);
		// Data must hold at least six fields, since Fields[0] to Fields[5] are read below;
		// String.split drops trailing empty strings, so the closing "~" adds no field.
		Fields = Data.split("~");

		// The cached picture is the id plus "S.zip" in the files dir, e.g. id 12 gives
		// <files>/12S.zip; without that file the "noimage" drawable is shown.
		String Picture = StoragePaths.PathSave + "/" + Fields[0] + "S.zip";
		ImageView imgApp = (ImageView) findViewById(R.id.imgApp);
		if (new File(Picture).exists())
			imgApp.setImageBitmap(BitmapFactory.decodeFile(Picture));
		else
			imgApp.setImageDrawable(AppSettings.data("noimage"));
		((ImageView) findViewById(R.id.imgEmtyazeApkDetails)).setImageDrawable(AppSettings.data(RatingImage(Double.parseDouble(Fields[5]))));

		TextView txtDetails = (TextView) findViewById(R.id.txtDetails);
		// A downloads field of "-1" hides the count and only the size is shown; any other value is
		// appended after the size, followed by the downloads word.
		txtDetails.setText(TextFixer.Tashih(Fields[1] + "\n" + Fields[3] + "\n"
				+ (Fields[4].compareTo("-1") == 0 ? Fields[2] : Fields[2] + Fields[4] + " دانلود")));
		Style(txtDetails, "FontLists1", "SizeLists1", "ColorLists1");
		txtCommandApp = (TextView) findViewById(R.id.txtCommandApp);
		txtCommandApp.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
		Style(txtCommandApp, "FontLists2", "SizeLists2", "ColorLists2");

		btnInstall = SetButton(R.id.btnInstalApp, getString(R.string.DownloadApp));
		btnUpdate = SetButton(R.id.btnUpdateApp, getString(R.string.Update));
		btnRun = SetButton(R.id.btnRunApp, "اجرا");
		btnUninstall = SetButton(R.id.btnUninstallApp, "حذف برنامه");
		btnComments = SetButton(R.id.btnNazaarApk, getString(R.string.Commad));
		btnShots = SetButton(R.id.btnShowScreanShoot, "تصاویر برنامه");
		View.OnClickListener Download = new View.OnClickListener() {
			public void onClick(View v) {
				DownloadApp();
			}
		};
		btnInstall.setOnClickListener(Download);
		btnUpdate.setOnClickListener(Download);
		btnRun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getLaunchIntentForPackage gives null when the package has no launchable activity
				// or is not installed, and the click then does nothing.
				Intent I = getPackageManager().getLaunchIntentForPackage(Package);
				if (I != null)
					startActivity(I);
			}
		});
		btnUninstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DELETE with a package: URI asks the system to uninstall that package; the
				// new state is picked up by ShowButtons in onResume.
				startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + Package)));
			}
		});
		btnComments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tab index 1 of the host's TabHost holds the comments.
				MainActivity2.tabHost.setCurrentTab(1);
			}
		});
		btnShots.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One path per screenshot, numbered from 1: id 12 with CountShots 3 gives
				// 12-1.png, 12-2.png and 12-3.png under the ScreenShot folder.
				String[] List = new String[CountShots];
				for (int i = 0; i != CountShots; i++)
					List[i] = StoragePaths.bdF() + "ScreenShot/" + Fields[0] + "-" + (i + 1) + ".png";
				startActivity(new Intent(HomeTabActivity.this, ImageViewerActivity.class).putExtra("LIST", List));
			}
		});
		// Runs before the details arrive, so at first only the install button shows and the
		// screenshots button is hidden.
		ShowButtons();
		LoadDetails();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerApi.activeContext = this;
		// Rechecks installation on return, e.g. after the installer or uninstaller closes.
		ShowButtons();
	}

	private Button SetButton(int Id, String Text) {
		Button B = (Button) findViewById(Id);
		B.setText(TextFixer.Tashih(Text));
		B.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf"));
		return B;
	}

	private void Style(TextView T, String FontName, String SizeName, String ColorName) {
		T.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString(FontName) + ".ttf"));
		T.setTextSize(Integer.parseInt(AppSettings.dataString(SizeName)));
		T.setTextColor(Color.parseColor(AppSettings.dataString(ColorName)));
	}

	/** The rating icon, in the bands of the app list: 90 and more e5, then half a grade each 10 points. */
	static String RatingImage(double CoEM) {
		String[] Names = { "e0", "e05", "e1", "e15", "e2", "e25", "e3", "e35", "e4", "e45", "e5" };
		// Example: 45 gives ceil(4.5) = 5, "e25"; 85 gives 9, "e45"; 5 gives 1, "e05"; 1 or less
		// gives "e0".
		return Names[CoEM >= 90 ? 10 : CoEM <= 1 ? 0 : (int) Math.ceil(CoEM / 10)];
	}

	/** Install when the app is not on the phone; run, update and remove when it is. */
	void ShowButtons() {
		boolean Installed = false;
		try {
			// getPackageInfo throws when the package is not installed; the catch leaves Installed
			// false, so the install button shows.
			Installed = Package.length() != 0 && getPackageManager().getPackageInfo(Package, 0) != null;
		} catch (Exception e) {
		}
		btnInstall.setVisibility(Installed ? View.GONE : View.VISIBLE);
		btnRun.setVisibility(Installed ? View.VISIBLE : View.GONE);
		btnUpdate.setVisibility(Installed ? View.VISIBLE : View.GONE);
		btnUninstall.setVisibility(Installed ? View.VISIBLE : View.GONE);
		btnShots.setVisibility(CountShots > 0 ? View.VISIBLE : View.GONE);
	}

	void LoadDetails() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A null reply becomes an exception with an empty message, which ErrorText
					// maps to the general update error.
					String Details = ServerApi.DetailsApp(Fields[0]);
					if (Details == null)
						throw new Exception("");
					HandlerDetails.sendMessage(HandlerDetails.obtainMessage(1, Details));
				} catch (Exception e) {
					HandlerDetails.sendMessage(HandlerDetails.obtainMessage(0, ErrorText(e)));
				}
			}
		}).start();
	}

	/** details~screenshotCount~package */
	final Handler HandlerDetails = new Handler() {
		public void handleMessage(Message msg) {
			// Created as a field on the main thread, so handleMessage runs there and may touch
			// views; what 1 carries the reply, what 0 an error text that is shown as is.
			String Reply = String.valueOf(msg.obj);
			if (msg.what == 1) {
				String[] D = Reply.split("~");
				Reply = D[0];
				// Missing fields fall back to no screenshots and no package, e.g. "text~4" gives
				// CountShots 4 and an empty Package.
				CountShots = D.length > 1 ? Integer.parseInt(D[1]) : 0;
				Package = D.length > 2 ? D[2] : "";
				ShowButtons();
			}
			txtCommandApp.setText(TextFixer.Tashih(Reply));
		}
	};

	String ErrorText(Exception e) {
		// Only a message exactly equal to "No route to host" selects the host error; any other
		// message, including null, selects the update error.
		return getString("No route to host".equals(e.getMessage()) ? R.string.ErrorHost : R.string.ErrorUpdate);
	}

	void DownloadApp() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Same pattern as LoadDetails: a null link becomes an empty-message exception.
					String Url = ServerApi.DownloadApp(Fields[0]);
					if (Url == null)
						throw new Exception("");
					HandlerDownload.sendMessage(HandlerDownload.obtainMessage(1, Url));
				} catch (Exception e) {
					HandlerDownload.sendMessage(HandlerDownload.obtainMessage(0, ErrorText(e)));
				}
			}
		}).start();
	}

	/**
	 * The apk URL starts the download (x.apk.zip saved as x.apk, the installer opens at the end);
	 * "-2" (nothing left to download with) opens the purchase of a subscription.
	 */
	final Handler HandlerDownload = new Handler() {
		public void handleMessage(Message msg) {
			String Reply = String.valueOf(msg.obj);
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), TextFixer.Tashih(Reply), Toast.LENGTH_LONG).show();
			} else if (Reply.compareTo("-2") == 0) {
				// The static flags are set before the purchase screen is started.
				PurchaseActivity.ISApp = true;
				PurchaseActivity.ISBillet = false;
				startActivity(new Intent(HomeTabActivity.this, PurchaseActivity.class));
			} else {
				// Fields[1], the app name, labels the download.
				FileDownloader.DownloadFromUrl(Fields[1], Reply, FileDownloader.PathFile.OtherDownload, true, true, true,
						HomeTabActivity.this, "");
				startActivity(new Intent(HomeTabActivity.this, DownloadProgressActivity.class));
			}
		}
	};
}
