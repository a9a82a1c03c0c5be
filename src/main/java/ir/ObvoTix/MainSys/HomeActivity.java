package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * One host for several lists, chosen by the statics set before it is started: Switch 2/3 the
 * users who liked/disliked a Q&A row, 7/8 an SMS (CodeShowing = its id), 6 the change of the
 * display name, 20 the inbox (one row per conversation).
 */
public class HomeActivity extends Activity {

	public static int Switch = 20;
	public static String CodeShowing = "";
	/** Set whenever a chat reloads: the inbox reloads on resume. */
	public static boolean RefreshResume = false;

	ListView menuList;
	List<RecordMenu> ListText = new ArrayList<RecordMenu>();
	/** User or partner id of each row. */
	List<String> IDs = new ArrayList<String>();
	MenuAdapter adapter;
	View vfooter;
	/** The mode and code on screen; -1 = nothing shown yet. */
	int Mode = -1;
	String Code = "";
	String LastRow = "0";
	boolean LoadFirst, Update;
	int Unread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		menuList = (ListView) findViewById(R.id.listallsms);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Only inbox rows open something: the conversation with that partner.
				if (Mode != 20 || arg2 >= IDs.size())
					return;
				// Opening a chat marks its messages read, so the counts are fetched again on return.
				RefreshResume = true;
				Intent I = new Intent(HomeActivity.this, ChatActivity.class);
				I.putExtra("IDSeter", IDs.get(arg2));
				I.putExtra("Name", ListText.get(arg2).Text);
				startActivity(I);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
		menuList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page loads once the last row (the footer) shows after a scroll.
				if (totalItemCount == 0 || visibleItemCount == 0 || firstVisibleItem == 0)
					return;
				if (firstVisibleItem + visibleItemCount == totalItemCount && !Update) {
					Update = true;
					FunectionUpdate();
				}
			}
		});
	}

	/** Started again (e.g. from a notification) with other statics. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Mode = -1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerApi.activeContext = this;
		if (Mode != Switch || !Code.equals(String.valueOf(CodeShowing)) || (Mode == 20 && RefreshResume))
			Show();
	}

	/** Shows what the statics ask for, from the first page. */
	void Show() {
		Mode = Switch;
		Code = String.valueOf(CodeShowing);
		RefreshResume = false;
		if (Mode == 6) {
			setTitle(TextFixer.Tashih(getString(R.string.ChangeUserName)));
			ChangeName();
			return;
		}
		setTitle(TextFixer.Tashih(getString(Mode == 20 ? R.string.ChatPrivate
				: Mode == 2 || Mode == 7 ? R.string.PlasNazzar : R.string.MinesNazzar)));
		ListText.clear();
		IDs.clear();
		LastRow = "0";
		Unread = 0;
		LoadFirst = true;
		Update = true;
		FunectionUpdate();
	}

	void FunectionUpdate() {
		final int ModeAsked = Mode;
		new Thread(new Runnable() {
			public void run() {
				try {
					String Data = ModeAsked == 20 ? ServerApi.ListSandogh(LastRow) : ServerApi.ListLiker(Code, ModeAsked, LastRow);
					myHandler2.sendMessage(myHandler2.obtainMessage(ModeAsked, Data));
				} catch (Throwable T) {
					HandleErrorUpdate.sendMessage(HandleErrorUpdate.obtainMessage(ModeAsked, 0));
				}
			}
		}).start();
	}

	Handler myHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A page of a mode no longer on screen is dropped.
			if (msg.what == Mode)
				SetData((String) msg.obj);
		}
	};

	/**
	 * Adds a page: rows userId~name~pic (likers) or partnerId~name~pic~unread~lastDate (inbox).
	 * null is the end of the list; Update stays set then, so no further page is asked for.
	 */
	public void SetData(String Data) {
		int Fields = Mode == 20 ? 5 : 3;
		String[] DataResult = Data == null ? new String[0] : Data.split("~");
		int CountRow = DataResult.length / Fields;
		for (int i = 0; i != CountRow; i++) {
			int j = i * Fields;
			RecordMenu Tmp = new RecordMenu();
			Tmp.Text = DataResult[j + 1];
			if (Mode == 20) {
				Tmp.CountUpdate = DataResult[j + 3];
				Tmp.ImageName = "message";
				Unread += Integer.parseInt(DataResult[j + 3]);
			} else
				Tmp.ImageName = Mode == 2 || Mode == 7 ? "like" : "dislik";
			IDs.add(DataResult[j]);
			ListText.add(Tmp);
			LastRow = DataResult[j];
		}
		if (Mode == 20)
			StoragePaths.Inbox = Unread;
		if (LoadFirst) {
			adapter = new MenuAdapter(getApplicationContext(), R.layout.pn, ListText, AppSettings.dataString("FontLists1"),
					Integer.parseInt(AppSettings.dataString("SizeLists1")), Color.parseColor(AppSettings.dataString("ColorLists1")),
					Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
			if (vfooter != null)
				menuList.removeFooterView(vfooter);
			vfooter = getLayoutInflater().inflate(R.layout.fot, null);
			// A full first page may have more: the footer shows the loading of the next one.
			if (CountRow >= 20)
				menuList.addFooterView(vfooter, null, false);
			menuList.setDivider(new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView"))));
			menuList.setDividerHeight(AppSettings.DividerHeight);
			menuList.setAdapter(adapter);
			LoadFirst = false;
		} else
			adapter.notifyDataSetChanged();
		if (Data == null)
			vfooter.findViewById(R.id.ProgressEndList).setVisibility(View.GONE);
		else
			Update = false;
	}

	Handler HandleErrorUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != Mode)
				return;
			View textEntryView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.lo, null);
			TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);
			TEXT.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf"));
			TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
			AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).setView(textEntryView).create();
			alertDialog.setCancelable(false);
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

	/** Mode 6: the name dialog, prefilled with the registered name; the screen closes after. */
	void ChangeName() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.q, null);
		final TextView T = (TextView) textEntryView.findViewById(R.id.txttxt);
		Cursor C = InfoDatabase.RunQueryWithResult("Select * from TInfo where Language<>'Remove'");
		if (C.moveToLast())
			T.setText(C.getString(1));
		C.close();
		new AlertDialog.Builder(this).setView(textEntryView).setTitle(TextFixer.Tashih(getString(R.string.ChangeUserName)))
				.setPositiveButton(TextFixer.Tashih(getString(R.string.Save)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SendName(T.getText().toString().trim());
					}
				}).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	void SendName(final String Name) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", TextFixer.Tashih(getString(R.string.MUpdate)));
		new Thread(new Runnable() {
			public void run() {
				String Reply;
				try {
					Reply = ServerApi.ChangeUserName(Name);
					if ("1".equals(Reply)) {
						SQLiteDatabase DB = SQLiteDatabase.openDatabase(InfoDatabase.PathSQL, null, SQLiteDatabase.OPEN_READWRITE);
						DB.execSQL("Update TInfo set Name=? where Language<>'Remove'", new Object[] { Name });
						DB.close();
						Reply = getString(R.string.SuccessSend);
					}
				} catch (Throwable T) {
					Reply = getString(R.string.ErrorUpdate);
				}
				progressDialog.dismiss();
				myHandlerName.sendMessage(myHandlerName.obtainMessage(1, Reply));
			}
		}).start();
	}

	Handler myHandlerName = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(HomeActivity.this, TextFixer.Tashih((String) msg.obj), Toast.LENGTH_LONG).show();
			finish();
		}
	};

	/** Restyles the header from the theme settings before the base class stores the title. */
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
