/*
 * Lists tones for one of two carriers, chosen by the static My before launch, and loads them from
 * the server a page at a time. FunectionUpdate fetches the page after LastRow on a worker thread
 * and hands it to myHandler2. The handler appends rows to ListText and their codes to Codes at the
 * same index. Scrolling to the last row requests the next page, and Update blocks a second request
 * while one is running. Tapping a row opens an SMS composer with that row's code as the message,
 * and a failed fetch shows a retry dialog.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringback tones of one carrier (My: 0 Irancell, 1 MCI), page by page; a row opens the SMS
 * app with the tone's code as the message.
 */
public class MusicSelectActivity extends Activity {

	/**
	 * My is read in onCreate and on each page load. 0 picks the first carrier label and clears the
	 * P1 badge; any other value picks the second and clears P2. The icon name ends in My's value.
	 */
	public static int My = 0;

	ListView menuList;
	List<RecordMenu> ListText = new ArrayList<RecordMenu>();
	List<String> Codes = new ArrayList<String>();
	MenuAdapter adapter;
	View vfooter;
	/**
	 * Holds the id of the last row received and is passed to ListPishvaz for the next page. "0" is
	 * the value before any page has loaded.
	 */
	String LastRow = "0";
	/**
	 * Update starts true, so scrolling cannot request a page before the first one arrives.
	 * LoadFirst stays true until the adapter is built.
	 */
	boolean LoadFirst = true, Update = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fff);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		setTitle(TextFixer.Tashih(getString(R.string.MusicSelect)));
		TextView Carrier = (TextView) findViewById(R.id.TitlePishvaz);
		Carrier.setText(TextFixer.Tashih(My == 0 ? "ایرانسل" : "همراه اول"));
		Carrier.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontLists1") + ".ttf"));
		Carrier.setCompoundDrawablesWithIntrinsicBounds(null, null, AppSettings.data("pishvaz" + My), null);

		menuList = (ListView) findViewById(R.id.listallsms);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions past Codes belong to the loading footer and are ignored.
				if (arg2 >= Codes.size())
					return;
				Intent I = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
				I.putExtra("sms_body", Codes.get(arg2));
				// Without an app that handles the sms: intent, startActivity throws; the exception
				// is caught and nothing opens.
				try {
					startActivity(I);
				} catch (Exception e) {
				}
			}
		});
		menuList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scroll events with an empty list, no visible rows, or the first row at the top
				// are skipped.
				if (totalItemCount == 0 || visibleItemCount == 0 || firstVisibleItem == 0)
					return;
				// The last row is visible and no request is running. Update is set before the
				// fetch to block repeats until the handler clears it.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !Update) {
					Update = true;
					FunectionUpdate();
				}
			}
		});
		FunectionUpdate();
	}

	void FunectionUpdate() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String Data = ServerApi.ListPishvaz(My, LastRow);
					myHandler2.sendMessage(myHandler2.obtainMessage(1, Data));
				} catch (Throwable T) {
					// Any Throwable from the fetch goes to the retry dialog. Update stays true, so
					// only the dialog's retry loads again.
					HandleErrorUpdate.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/** Adds a page of id~title~singer~code rows; null is the end of the list. */
	Handler myHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Data = (String) msg.obj;
			String[] DataResult = Data == null ? new String[0] : Data.split("~");
			// Each row takes four fields, and trailing fields that don't fill a row are dropped.
			// For example, 9 fields give 2 rows and LastRow becomes field 4.
			int CountRow = DataResult.length / 4;
			for (int i = 0; i != CountRow; i++) {
				int j = i * 4;
				RecordMenu Tmp = new RecordMenu();
				Tmp.Text = DataResult[j + 1] + " - " + DataResult[j + 2] + "\nکد : " + DataResult[j + 3];
				Tmp.ImageName = "tmapishvaz";
				// Codes and ListText grow together, so a row's position also indexes its code.
				Codes.add(DataResult[j + 3]);
				ListText.add(Tmp);
				LastRow = DataResult[j];
			}
			// The tones are seen: the menu's badge of this carrier clears.
			if (My == 0)
				StoragePaths.P1 = "0";
			else
				StoragePaths.P2 = "0";
			if (LoadFirst) {
				adapter = new MenuAdapter(getApplicationContext(), R.layout.pn, ListText, AppSettings.dataString("FontLists1"),
						Integer.parseInt(AppSettings.dataString("SizeLists1")), Color.parseColor(AppSettings.dataString("ColorLists1")),
						Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
				vfooter = getLayoutInflater().inflate(R.layout.fot, null);
				// The footer is added only when the first page has at least 20 rows, and before
				// setAdapter, which older platform versions require for footers.
				if (CountRow >= 20)
					menuList.addFooterView(vfooter, null, false);
				menuList.setDivider(new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView"))));
				menuList.setDividerHeight(AppSettings.DividerHeight);
				menuList.setAdapter(adapter);
				LoadFirst = false;
			} else
				adapter.notifyDataSetChanged();
			// A null reply ends the list: the footer's progress view is hidden and Update stays
			// true, so scrolling requests nothing more.
			if (Data == null)
				vfooter.findViewById(R.id.ProgressEndList).setVisibility(View.GONE);
			else
				Update = false;
		}
	};

	Handler HandleErrorUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View textEntryView = LayoutInflater.from(MusicSelectActivity.this).inflate(R.layout.lo, null);
			TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);
			TEXT.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf"));
			TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
			AlertDialog alertDialog = new AlertDialog.Builder(MusicSelectActivity.this).setView(textEntryView).create();
			// Retry calls FunectionUpdate again with the same LastRow; cancel only closes the
			// dialog.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							FunectionUpdate();
						}
					});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)),
					(DialogInterface.OnClickListener) null);
			alertDialog.show();
		}
	};

	@Override
	public void setTitle(CharSequence title) {
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			// Before Jelly Bean setBackground is unavailable, so setBackgroundDrawable is used.
			// Errors while applying the theme backgrounds are ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.fff)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.fff)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}
}
