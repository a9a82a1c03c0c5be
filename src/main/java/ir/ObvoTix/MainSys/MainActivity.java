/*
 * Opens the app. It prepares the local tables and sends a device with no active profile row to
 * registration. Otherwise it starts two background services and shows a grid of section tiles. A
 * worker thread in SyncWithServer sends the profile when needed and fetches a "~"-joined string of
 * new-item counts, which myHandlerCounts copies into StoragePaths statics on the main thread.
 * ListCreator and ShowCounts both read those statics, so they run again after each fetch and on
 * every resume. A tap on a tile is dispatched by the tile's ImageName, not by its position in the
 * grid.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: prepares the databases, sends a new user to registration, and shows the section
 * tiles with the counts of new items.
 */
public class MainActivity extends Activity {

	public static String VersionApp = "نسخه " + ServerApi.VersionSoft;

	GridView listMain;
	List<RecordMenu> Tiles = new ArrayList<RecordMenu>();
	/** The counters of new items (music, clips, pictures, questions, SMS, inbox), in the flipper's order. */
	TextView[] Counters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The crash handler is installed before anything else, so the setup below already runs
		// with it as the default handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;

		// Tables are created before the TInfo query below, so a first launch finds an empty table
		// rather than a missing one.
		CreateDataBase();
		InfoDatabase.CreateDataBaseSMS();
		SettingInitializer.Create();

		Cursor C = InfoDatabase.RunQueryWithResult("Select * from TInfo where Language<>'Remove'");
		// Rows whose Language is 'Remove' don't count as a profile. With no other row the user
		// goes to registration and this activity finishes without setting a layout.
		if (C.getCount() == 0) {
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			return;
		}
		// The services are started only once a profile row exists.
		startService(new Intent(this, FileDownloader.class));
		startService(new Intent(this, ServiceSynceMessage.class));

		setContentView(R.layout.l);
		// setTitle is overridden below and looks up header views, so it must come after
		// setContentView.
		setTitle(TextFixer.Tashih(getString(R.string.TitleMainMenu)));
		listMain = (GridView) findViewById(R.id.listMain);
		listMain.setOnItemClickListener(new HandleClick());
		SyncWithServer();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// recreate rebuilds the activity, so a relaunch intent reruns the whole onCreate path,
		// including the registration check.
		recreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerApi.activeContext = this;
		// listMain stays null when onCreate took the registration path, so the grid is only
		// rebuilt once the layout exists.
		if (listMain != null) {
			ListCreator();
			ShowCounts();
		}
	}

	/** Creates the main tables and seeds the rows that the code only updates. */
	private void CreateDataBase() {
		SQLiteDatabase DB = SQLiteDatabase.openDatabase(InfoDatabase.PathSQL, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		DB.execSQL("CREATE TABLE IF NOT EXISTS TSettingApp (ID Text, VAL Text)");
		DB.execSQL("CREATE TABLE IF NOT EXISTS TInfo (Type Text, Name Text, Email Text, Province Text, Mobile Text, Language Text, Moaref Text)");
		DB.execSQL("CREATE TABLE IF NOT EXISTS TFilm (ID Text, Name Text, Type Text, Genre Text, Command Text, End Text, Date Text, Time Text, Channel Text, Timer Text, Service Text)");
		DB.execSQL("CREATE TABLE IF NOT EXISTS TNews (ID Text, Text Text, Date Text)");
		String[] Rows = { "IDCity", "LastSMS1", "LastSMS2", "LastSMS3", "LastSMS4", "LastSMS5",
				"LastSMS6", "LastSMS7", "LastSMS8", "LastApp", "LastMusic", "LastClip",
				"LastPicArtist", "Upload", "Theme" };
		// The INSERT ... SELECT ... WHERE NOT EXISTS adds each ID only when it is absent, so
		// running this on every launch neither duplicates rows nor resets stored values. A new row
		// gets the package name for Theme and "0" for every other ID.
		for (String Row : Rows)
			DB.execSQL("INSERT INTO TSettingApp (ID, VAL) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM TSettingApp WHERE ID=?)",
					new Object[] { Row, Row.equals("Theme") ? "ir.ObvoTix.MainSys" : "0", Row });
		DB.close();
	}

	/**
	 * Sends the registration when it was never sent or was changed, then fetches the counts of
	 * new items.
	 */
	void SyncWithServer() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The profile is sent when a REGChange flag exists or when REGSent has never
					// been written.
					if (InfoDatabase.ReadSetting("REGChange") != null || InfoDatabase.ReadSetting("REGSent") == null) {
						Cursor C = InfoDatabase.RunQueryWithResult("Select * from TInfo where Language<>'Remove'");
						// The last matching TInfo row is sent. Indices 1, 2, 3, 4 and 6 are Name,
						// Email, Province, Mobile and Moaref in the column order that
						// CreateDataBase creates.
						C.moveToLast();
						String Reply = ServerApi.SaveUser(C.getString(1), C.getString(2), C.getString(3), C.getString(4), C.getString(6));
						C.close();
						// Only a reply of exactly "1" clears REGChange and leaves a single REGSent
						// row. Any other reply keeps the flags, so a later launch sends again.
						if ("1".equals(Reply)) {
							InfoDatabase.RunQuery("Delete from TSettingApp where ID='REGChange'");
							InfoDatabase.RunQuery("Delete from TSettingApp where ID='REGSent'");
							InfoDatabase.RunQuery("insert into TSettingApp values('REGSent','1')");
						}
					}
					// The counts are fetched inside the same try block, so an exception during
					// registration also skips them. The result is posted to the handler because
					// the views may only be touched on the main thread.
					myHandlerCounts.sendMessage(myHandlerCounts.obtainMessage(1, ServerApi.CountNew()));
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/** App~CMusic~CClip~PicArtist~P1~P2~Q1..Q5~Uplod~Inbox~CSMS1..CSMS8 */
	Handler myHandlerCounts = new Handler() {
		public void handleMessage(Message msg) {
			String[] C = String.valueOf(msg.obj).split("~");
			// Twenty-one fields are needed: thirteen single counts at indices 0..12 and eight SMS
			// category counts at 13..20. A shorter reply changes nothing.
			if (C.length < 21)
				return;
			StoragePaths.App = C[0];
			StoragePaths.CMusic = C[1];
			StoragePaths.CClip = C[2];
			StoragePaths.PicArtist = C[3];
			StoragePaths.P1 = C[4];
			StoragePaths.P2 = C[5];
			StoragePaths.Q1 = C[6];
			StoragePaths.Q2 = C[7];
			StoragePaths.Q3 = C[8];
			StoragePaths.Q4 = C[9];
			StoragePaths.Q5 = C[10];
			StoragePaths.Uplod = C[11];
			// Only Inbox is stored as an int, parsed through Count, so a non-numeric field becomes
			// 0.
			StoragePaths.Inbox = Count(C[12]);
			// CSMS must have room for eight entries, one per SMS category, in the order that
			// SmsChooser lists them.
			System.arraycopy(C, 13, StoragePaths.CSMS, 0, 8);
			// The reply can arrive after the activity began finishing. In that case the statics
			// are still updated but the views are left alone.
			if (!isFinishing()) {
				ListCreator();
				ShowCounts();
			}
		}
	};

	/** The section tiles in CountCol columns (2..10, default widhPictueMenu). */
	public void ListCreator() {
		// Tiles is the list that both the adapter and HandleClick read, so it is rebuilt in place
		// and a fresh adapter is set below.
		Tiles.clear();
		// The multimedia badge sums the music, clip and artist picture counts. Other tiles take
		// one count, a sum, or 0 where the section has no counter.
		AddTile(getString(R.string.TitleMenuMusic), "partmultimedia",
				Count(StoragePaths.CMusic) + Count(StoragePaths.CClip) + Count(StoragePaths.PicArtist));
		AddTile(getString(R.string.M10), "partquestion", CountQ());
		int SMS = 0;
		for (String Count : StoragePaths.CSMS)
			SMS += Count(Count);
		AddTile(getString(R.string.SMS), "partsms", SMS);
		AddTile(getString(R.string.TitleNews), "partnews", 0);
		AddTile(getString(R.string.Host), "partupload", Count(StoragePaths.Uplod));
		AddTile(getString(R.string.ChatPrivate), "partonline", StoragePaths.Inbox);
		AddTile(getString(R.string.MA0), "partmarket", Count(StoragePaths.App));
		AddTile(getString(R.string.M14), "partsetting", 0);
		AddTile(getString(R.string.TitleBuy), "partbuy", 0);
		AddTile(getString(R.string.About), "partrole", 0);

		int Columns;
		try {
			String Stored = InfoDatabase.ReadSetting("CountCol" + AppSettings.packName);
			// A stored per-package setting takes priority over the theme default. A missing or
			// non-numeric value falls back to 3 columns.
			Columns = Integer.parseInt(Stored != null ? Stored : AppSettings.dataString("widhPictueMenu"));
		} catch (Exception e) {
			Columns = 3;
		}
		// The column count is clamped to 2..10, e.g. a stored "12" gives 10 columns and "1" gives
		// 2.
		listMain.setNumColumns(Math.max(2, Math.min(10, Columns)));
		listMain.setAdapter(new MenuAdapter(getApplicationContext(), R.layout.pn, Tiles,
				AppSettings.dataString("FontLists1"), Integer.parseInt(AppSettings.dataString("SizeLists1")),
				Color.parseColor(AppSettings.dataString("ColorLists1")),
				Color.parseColor(AppSettings.dataString("ColorListsUpdate"))));
	}

	private void AddTile(String Text, String ImageName, int Count) {
		RecordMenu Tile = new RecordMenu();
		Tile.Text = Text;
		Tile.ImageName = ImageName;
		Tile.CountUpdate = String.valueOf(Count);
		Tiles.add(Tile);
	}

	/** The counts of new items, in the flipper above the tiles. */
	void ShowCounts() {
		int SMS = 0;
		for (String Count : StoragePaths.CSMS)
			SMS += Count(Count);
		ViewFlipper Flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		// The flipper holds the non-zero counters only, and shows one at a time.
		if (Counters == null) {
			// The six counter views are captured once, before the first removeAllViews, because
			// after that the flipper holds only the non-zero ones. The layout must list them in
			// the order of the indexes used below.
			Counters = new TextView[Flipper.getChildCount()];
			for (int i = 0; i != Counters.length; i++)
				Counters[i] = (TextView) Flipper.getChildAt(i);
		}
		// Clearing and re-adding keeps the shown order fixed even when counts change between
		// calls.
		Flipper.removeAllViews();
		SetCount(Flipper, 0, R.string.ExistMusic, Count(StoragePaths.CMusic));
		SetCount(Flipper, 1, R.string.ExistClip, Count(StoragePaths.CClip));
		SetCount(Flipper, 2, R.string.ExisteImage, Count(StoragePaths.PicArtist));
		SetCount(Flipper, 3, R.string.ExistQ1, CountQ());
		SetCount(Flipper, 4, R.string.ExistSMS, SMS);
		SetCount(Flipper, 5, R.string.ExistSandogh, StoragePaths.Inbox);
		// With counts 3, 0, 0, 2, 0, 0, only music and questions are added, so two counters cycle.
		// With none the flipper is hidden, and flipping starts only for two or more.
		int Shown = Flipper.getChildCount();
		Flipper.setVisibility(Shown == 0 ? View.GONE : View.VISIBLE);
		if (Shown > 1)
			Flipper.startFlipping();
		else
			Flipper.stopFlipping();
	}

	private void SetCount(ViewFlipper Flipper, int Index, int Text, int Count) {
		TextView T = Counters[Index];
		T.setText(TextFixer.Tashih(getString(Text) + " : " + Count));
		// The typeface is loaded from assets on every call, using the font named by the
		// FontUpdates setting.
		T.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf"));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
		if (Count != 0)
			Flipper.addView(T);
	}

	/** New questions of the five categories. */
	private static int CountQ() {
		// The five question counts are summed through Count, so a missing or non-numeric field
		// adds 0.
		int Q = 0;
		for (String Count : new String[] { StoragePaths.Q1, StoragePaths.Q2, StoragePaths.Q3, StoragePaths.Q4, StoragePaths.Q5 })
			Q += Count(Count);
		return Q;
	}

	private static int Count(String Count) {
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
		// each of those reads as 0.
		try {
			return Integer.parseInt(Count);
		} catch (Exception e) {
			return 0;
		}
	}

	public class HandleClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The tile is found by its ImageName in Tiles, which must be the same list the grid
			// adapter shows. Each of the ten names set in ListCreator has a branch below.
			String Tile = Tiles.get(arg2).ImageName;
			Intent I = null;
			if (Tile.equals("partmultimedia")) {
				I = new Intent(MainActivity.this, MainMenuActivity.class);
			} else if (Tile.equals("partnews")) {
				I = new Intent(MainActivity.this, msg5.class);
			} else if (Tile.equals("partonline")) {
				HomeActivity.Switch = 20;
				HomeActivity.CodeShowing = "";
				I = new Intent(MainActivity.this, HomeActivity.class);
			} else if (Tile.equals("partmarket")) {
				I = new Intent(MainActivity.this, F1ap.class);
			} else if (Tile.equals("partupload")) {
				I = new Intent(MainActivity.this, F1Up.class);
			} else if (Tile.equals("partsms")) {
				// The SMS and buy tiles open a dialog instead and return before startActivity.
				SmsChooser();
				return;
			} else if (Tile.equals("partbuy")) {
				ChooseBuy();
				return;
			} else if (Tile.equals("partrole"))
				I = new Intent(MainActivity.this, F1Gh.class);
			else if (Tile.equals("partquestion"))
				I = new Intent(MainActivity.this, MenuActivity.class);
			else if (Tile.equals("partsetting"))
				I = new Intent(MainActivity.this, MainMenuActivity2.class);
			startActivity(I);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	/**
	 * The SMS categories 1..8 with their counts of new SMS, then "send SMS": a category opens F1SM
	 * with its Code, the last row the composer with the folder picker.
	 */
	void SmsChooser() {
		String[] Names = { getString(R.string.MA1), getString(R.string.MA2), getString(R.string.MA3),
				getString(R.string.MA4), getString(R.string.MA5), "آیا میدونید ؟!", getString(R.string.MA7), "مناسبتی",
				getString(R.string.NEWSMS) };
		List<RecordMenu> Rows = new ArrayList<RecordMenu>();
		// Rows 1..8 pair a category with its count (row n uses CSMS[n - 1]) and the icon tmams n.
		// Row 9 is the composer and always shows 0.
		for (int n = 1; n <= 9; n++) {
			RecordMenu Row = new RecordMenu();
			Row.Text = Names[n - 1];
			Row.ImageName = "tmams" + n;
			Row.CountUpdate = n == 9 ? "0" : String.valueOf(Count(StoragePaths.CSMS[n - 1]));
			Rows.add(Row);
		}
		new AlertDialog.Builder(this).setTitle(TextFixer.Tashih(getString(R.string.SMS)))
				.setAdapter(new MenuAdapter(this, R.layout.pn, Rows, AppSettings.dataString("FontLists1"),
						Integer.parseInt(AppSettings.dataString("SizeLists1")),
						Color.parseColor(AppSettings.dataString("ColorLists1")),
						Color.parseColor(AppSettings.dataString("ColorListsUpdate"))),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which is zero-based. 8 is the ninth row, which opens the
								// composer with Folder 0; 0..7 open F1SM with Code 1..8, so the
								// first row sends Code 1.
								if (which == 8)
									startActivity(new Intent(MainActivity.this, SendMessageActivity.class)
											.putExtra("StringTitleAdminShowUSer", TextFixer.Tashih("ارسال اس ام اس")).putExtra("Folder", 0));
								else
									startActivity(new Intent(MainActivity.this, F1SM.class).putExtra("Code", which + 1));
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							}
						}).show();
	}

	/** Subscription (months) or tickets: the purchase screen opens for the one chosen. */
	void ChooseBuy() {
		DialogInterface.OnClickListener Choice = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface D, int Which) {
				// Both buttons share one listener. Only the neutral button sets ISBillet, the
				// positive one clears it, and ISApp is always cleared before the purchase screen
				// opens.
				PurchaseActivity.ISBillet = Which == DialogInterface.BUTTON_NEUTRAL;
				PurchaseActivity.ISApp = false;
				startActivity(new Intent(MainActivity.this, PurchaseActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		};
		new AlertDialog.Builder(this).setTitle(TextFixer.Tashih(getString(R.string.TitleBuy)))
				.setMessage(TextFixer.Tashih(getString(R.string.MessageBuy)))
				.setPositiveButton(TextFixer.Tashih(getString(R.string.BtnBuy)), Choice)
				.setNeutralButton(TextFixer.Tashih(getString(R.string.Buy)), Choice).show();
	}

	@Override
	public void setTitle(CharSequence title) {
		// The header views come from the current layout, so this override works only after
		// setContentView.
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(Name.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			// setBackground exists from Jelly Bean on, so older versions use
			// setBackgroundDrawable. Any error while applying the theme backgrounds is ignored and
			// the layout's own backgrounds stay.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.l)).setBackgroundDrawable(AppSettings.data("backgroundfirst"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.l)).setBackground(AppSettings.data("backgroundfirst"));
			}
		} catch (Exception ex) {
		}
		// super.setTitle still receives the title, so the window title is set as well.
		super.setTitle(title);
	}
}
