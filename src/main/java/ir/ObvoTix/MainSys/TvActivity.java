/*
 * Shows today's TV guide and refreshes it from the server. onCreate lists whatever TFilm already
 * holds through RefList, then FunectionUpdate fetches ServerApi.ListTV on a worker thread and
 * rewrites TFilm. The worker reports back to the main thread through one of two handlers:
 * myHandler2 relists and shows a toast when nothing is left, and HandleErrorUpdate offers a retry
 * dialog. IDs runs parallel to the adapter rows and turns a click position into the TFilm ID that
 * msg4 opens. The title button runs the update again.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Today's TV guide: ListTV is kept in TFilm (a new row starts with Timer and Service 'False'), and
 * today's rows are listed by channel and time; a row opens msg4 with its alarm.
 */
public class TvActivity extends Activity {

	ListView menuList;
	/**
	 * Index i holds the TFilm ID of list row i. RefList rebuilds it together with the adapter, and
	 * because the list has no header view, click positions index it directly.
	 */
	List<String> IDs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		// Must precede setTitle, because the overridden setTitle finds its views in this layout.
		setContentView(R.layout.f);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		menuList = (ListView) findViewById(R.id.listallsms);
		setTitle(TextFixer.Tashih(getString(R.string.TitleTV)));
		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FunectionUpdate();
			}
		});
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// msg4 reads the programme from its static ID, so the ID has to be set before
				// startActivity. ISTimer is reset to false on every open from this list.
				msg4.ID = IDs.get(arg2);
				msg4.ISTimer = false;
				startActivity(new Intent(TvActivity.this, msg4.class));
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
		// Shows the stored rows at once. FunectionUpdate then relists through myHandler2 once the
		// fetch has finished.
		RefList();
		FunectionUpdate();
	}

	/**
	 * Locale.US keeps the digits ASCII whatever the device locale is. The same string is compared
	 * against TFilm.Date in both the query and the delete.
	 */
	static String Today() {
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
	}

	/** Lists today's programmes from TFilm; returns their count. */
	int RefList() {
		List<RecordMenu> ListText = new ArrayList<RecordMenu>();
		IDs.clear();
		SQLiteDatabase DB = SQLiteDatabase.openDatabase(InfoDatabase.PathSQL, null, SQLiteDatabase.OPEN_READONLY);
		// Time values are zero-padded "HH:mm", so they order correctly within a channel.
		Cursor C = DB.rawQuery("Select ID, Name, Time, Channel from TFilm where Date=? order by Channel, Time", new String[] { Today() });
		while (C.moveToNext()) {
			RecordMenu Tmp = new RecordMenu();
			// A row reads as time then name, for example "08:00 صبح بخیر ایران". Channel 3 gives
			// the image name "c3".
			Tmp.Text = C.getString(2) + " " + C.getString(1);
			Tmp.ImageName = "c" + C.getString(3);
			IDs.add(C.getString(0));
			ListText.add(Tmp);
		}
		C.close();
		DB.close();
		MenuAdapter adapter = new MenuAdapter(getApplicationContext(), R.layout.pn, ListText, AppSettings.dataString("FontLists1"),
				Integer.parseInt(AppSettings.dataString("SizeLists1")), Color.parseColor(AppSettings.dataString("ColorLists1")),
				Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
		menuList.setDivider(new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView"))));
		menuList.setDividerHeight(AppSettings.DividerHeight);
		menuList.setAdapter(adapter);
		// myHandler2 shows the no-data toast when this returns 0.
		return ListText.size();
	}

	/** Fetches the guide and stores it on a worker; rows of other days go. */
	void FunectionUpdate() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String Data = ServerApi.ListTV();
					// A null reply gives no records, so only the stale rows get deleted. The -1
					// limit keeps trailing empty fields, so an empty last field does not shift the
					// record alignment.
					String[] F = Data == null ? new String[0] : Data.split("~", -1);
					SQLiteDatabase DB = SQLiteDatabase.openDatabase(InfoDatabase.PathSQL, null, SQLiteDatabase.OPEN_READWRITE);
					try {
						// Only rows of other days are removed. Today's rows stay, together with
						// their Timer and Service flags.
						DB.execSQL("Delete from TFilm where Date<>?", new Object[] { Today() });
						// Each record is nine fields: ID, then Name, Type, Genre, Command, End,
						// Date, Time and Channel. A short tail is ignored; for example, 20 fields
						// give records at 0 and 9, and the last 2 fields are dropped.
						for (int j = 0; j + 9 <= F.length; j += 9) {
							Object[] Row = { F[j + 1], F[j + 2], F[j + 3], F[j + 4], F[j + 5], F[j + 6], F[j + 7], F[j + 8], F[j] };
							// The update rewrites only the guide columns. An existing row
							// therefore keeps its Timer and Service values, so an alarm already
							// set survives a refresh. The insert adds a row only when the ID is
							// missing.
							DB.execSQL("Update TFilm set Name=?, Type=?, Genre=?, Command=?, End=?, Date=?, Time=?, Channel=? where ID=?", Row);
							DB.execSQL("Insert into TFilm Select ?,?,?,?,?,?,?,?,?,'False','False' where not exists (Select 1 from TFilm where ID=?)",
									new Object[] { F[j], F[j + 1], F[j + 2], F[j + 3], F[j + 4], F[j + 5], F[j + 6], F[j + 7], F[j + 8], F[j] });
						}
					} finally {
						// The database is closed even when a statement fails, and the failure then
						// reaches the outer catch.
						DB.close();
					}
					// The worker must not touch views, so the relist is posted to the main thread.
					myHandler2.sendEmptyMessage(1);
				} catch (Throwable T) {
					// Throwable also covers errors such as a failed database open, so every
					// failure ends in the retry dialog.
					HandleErrorUpdate.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Built without a Looper argument while the activity is constructed, so it binds to the main
	 * thread's looper and handleMessage runs there.
	 */
	Handler myHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Rebuilds the adapter from TFilm. The toast appears only when no row carries today's
			// date.
			if (RefList() == 0)
				Toast.makeText(TvActivity.this, TextFixer.Tashih(getString(R.string.NoDataTVSedaSima)), Toast.LENGTH_LONG).show();
		}
	};

	Handler HandleErrorUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View textEntryView = LayoutInflater.from(TvActivity.this).inflate(R.layout.lo, null);
			TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);
			TEXT.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf"));
			TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
			AlertDialog alertDialog = new AlertDialog.Builder(TvActivity.this).setView(textEntryView).create();
			// Retry starts a fresh worker. If that one fails too, a new dialog appears.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							FunectionUpdate();
						}
					});
			// The null listener means Cancel just dismisses the dialog.
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)),
					(DialogInterface.OnClickListener) null);
			alertDialog.show();
		}
	};

	/**
	 * Same header styling as in the other activities: the parse calls can throw, and only the
	 * background step is guarded.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.f)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.f)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}
}
