/*
 * Shows a paged list of questions fetched from ServerApi.ListQ by CodeShow and Search, ten rows a
 * page, each next page asked for after the id of the last row received. FunectionUpdate fetches on
 * a worker thread and hands the reply to SetData on the main thread, or to HandleErrorUpdate on
 * failure. UpdateState keeps one request in flight: it is true while a page loads and after the
 * last page, and false only after a full page, when scrolling to the footer may ask for more.
 * Thumbnails download on their own threads and reach rows later through myHandlerSetImage, using
 * Pics, kept index for index with picItems.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The questions of one category (CodeShow 1..5), the user's own (100), those the user answered
 * (101) or a search (200, Search), ten a page; a row opens its thread in MessageListActivity.
 * CodeShow stays set for MessageListActivity (-1 there = a read-only thread).
 */
public class ListActivity extends Activity {

	/**
	 * Read here for the title and the request, and by MessageListActivity.
	 */
	public static int CodeShow = -1;
	public static String Search = "";
	/** Set when a thread changed its question (edit): the list reloads on resume. */
	public static boolean Refresh = false;

	ListView listView;
	LinearLayout LinerLoad;
	View vfooter;
	TextPicAdapter adapter;
	List<ITemTextAndPic> picItems = new ArrayList<ITemTextAndPic>();
	/** The picture name of each row, for thumbnails that arrive later. */
	List<String> Pics = new ArrayList<String>();
	/**
	 * Picture names whose download has started; a name is added once and never removed, so each
	 * picture is fetched at most once per instance, even after a failure.
	 */
	Set<String> Fetching = new HashSet<String>();
	/**
	 * Id of the last row received, sent with the next request; "0" asks for the first page.
	 */
	String LastRow = "0";
	/**
	 * First chooses between building the adapter and refreshing it; UpdateState starts true
	 * because the first page is requested in onCreate.
	 */
	boolean First = true, UpdateState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		setContentView(R.layout.frr);
		// Cleared so the instance started by Reload does not reload again on its own first resume.
		Refresh = false;

		// Categories 1 to 5 map to Q1..Q5 and other values are clamped, e.g. -1 gives Q1 and 9
		// gives Q5.
		int Title = CodeShow == 100 ? R.string.Q100 : CodeShow == 101 ? R.string.Q101 : CodeShow == 200 ? R.string.Q200
				: new int[] { R.string.Q1, R.string.Q2, R.string.Q3, R.string.Q4, R.string.Q5 }[Math.max(0, Math.min(4, CodeShow - 1))];
		setTitle(TextFixer.Tashih(getString(Title)));

		LinerLoad = (LinearLayout) findViewById(R.id.panelupdatelist);
		TextView TEXT = (TextView) findViewById(R.id.txtprogressupdate);
		TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
		TEXT.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf"));

		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Reload();
			}
		});

		listView = (ListView) findViewById(R.id.listallFRAG);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The footer row sits after the items, at position picItems.size(), and opens
				// nothing.
				if (arg2 >= picItems.size())
					return;
				ITemTextAndPic Row = picItems.get(arg2);
				MessageListActivity.CodeList = Row.ID;
				// The markers "\n@@", "\n##" and "\n**" are removed from the row text to form the
				// thread title.
				MessageListActivity.Title = Row.Text.replace("\n@@", "").replace("\n##", "").replace("\n**", "");
				MessageListActivity.TopPost = Row.Top;
				startActivity(new Intent(ListActivity.this, MessageListActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page loads once the footer shows after a scroll.
				if (totalItemCount == 0 || visibleItemCount == 0 || firstVisibleItem == 0)
					return;
				// The last visible item is the last one, the footer when a full page came;
				// UpdateState is set before the request so later scroll events start no second
				// one.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !UpdateState) {
					UpdateState = true;
					FunectionUpdate();
				}
			}
		});
		FunectionUpdate();
	}

	@Override
	protected void onResume() {
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		ServerApi.activeContext = this;
		if (Refresh)
			Reload();
		super.onResume();
	}

	/** A new instance loads the list from its first page; CodeShow and Search are static. */
	void Reload() {
		Refresh = false;
		startActivity(new Intent(this, ListActivity.class));
		finish();
	}

	void FunectionUpdate() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// An empty Search is sent as "0".
					String Data = ServerApi.ListQ(Search.compareTo("") == 0 ? "0" : Search, CodeShow, LastRow);
					myHandler2.sendMessage(myHandler2.obtainMessage(1, Data));
				} catch (Throwable e) {
					// Any failure, errors included, opens the retry dialog.
					HandleErrorUpdate.sendMessage(HandleErrorUpdate.obtainMessage(1, 0));
				}
			}
		}).start();
	}

	Handler myHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			SetData((String) msg.obj);
		}
	};

	/**
	 * Adds a page of rows id~text~pic~like~command~accept~top. A page of fewer than ten rows, or
	 * null, is the end of the list.
	 */
	void SetData(String Data) {
		LinerLoad.setVisibility(View.GONE);
		String[] F = Data == null ? new String[0] : Data.split("~");
		// Rows are seven fields each and leftovers are dropped: 23 fields give 3 rows, and null
		// gives none.
		int CountRow = F.length / 7;
		for (int i = 0; i != CountRow; i++) {
			int j = i * 7;
			ITemTextAndPic Row = new ITemTextAndPic();
			Row.ID = F[j];
			Row.Text = F[j + 1];
			Row.Color = AppSettings.dataString("ColorLists1");
			Row.AddressPic = Thumbnail(F[j + 2]);
			Row.Like = F[j + 3];
			Row.Command = F[j + 4];
			Row.ImgAccept = F[j + 5];
			Row.Top = F[j + 6].compareTo("1") == 0;
			picItems.add(Row);
			// Pics gets the raw picture name at the same index as the row, for myHandlerSetImage.
			Pics.add(F[j + 2]);
			LastRow = F[j];
		}
		if (First) {
			adapter = new TextPicAdapter(getApplicationContext(), R.layout.ppr, picItems, Integer.parseInt(AppSettings.dataString("SizeLists1")),
					AppSettings.dataString("FontLists1"), Color.parseColor(AppSettings.dataString("ColorLists1")), false);
			vfooter = getLayoutInflater().inflate(R.layout.fot, null);
			// The footer is added only when the first page is full; a shorter first page means the
			// list has ended.
			if (CountRow >= 10)
				listView.addFooterView(vfooter, null, false);
			listView.setDivider(new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView"))));
			listView.setDividerHeight(AppSettings.DividerHeight);
			listView.setAdapter(adapter);
			First = false;
		} else
			adapter.notifyDataSetChanged();
		// A short page hides the footer's progress and leaves UpdateState true, so no more pages
		// are asked for; a full page clears it to let the next scroll load.
		if (CountRow < 10)
			vfooter.findViewById(R.id.ProgressEndList).setVisibility(View.GONE);
		else
			UpdateState = false;
	}

	/**
	 * The thumbnail of a user picture: its path when on disk, else "" while it downloads (the rows
	 * with that picture get it when it arrives), "0" for none or a name leaving PathSave.
	 */
	String Thumbnail(final String Pic) {
		final File Small = new File(StoragePaths.PathSave, Pic + "S.rar");
		// The download is written to the .rar part file and renamed to the S.rar name only when
		// complete, so Small exists only for finished thumbnails.
		final File Part = new File(StoragePaths.PathSave, Pic + ".rar");
		if (Pic.compareTo("0") == 0 || !MessageListActivity.isInsideFolder(StoragePaths.PathSave, Small.getPath())
				|| !MessageListActivity.isInsideFolder(StoragePaths.PathSave, Part.getPath()))
			return "0";
		if (Small.exists())
			return Small.getPath();
		// Set.add returns false when the name is already there, so rows sharing a picture start
		// only one download.
		if (Fetching.add(Pic))
			new Thread(new Runnable() {
				public void run() {
					try {
						MessageListActivity.Download(StoragePaths.bdF() + "Uploading/ImageUser/S/" + Pic + ".rar", Part.getPath());
						if (Part.renameTo(Small))
							myHandlerSetImage.sendMessage(myHandlerSetImage.obtainMessage(1, Pic));
					} catch (Throwable e) {
					}
				}
			}).start();
		return "";
	}

	Handler myHandlerSetImage = new Handler() {
		public void handleMessage(Message msg) {
			// Every row with the arrived picture name gets the path, since several rows can share
			// one picture.
			for (int i = 0; i != Pics.size(); i++)
				if (Pics.get(i).compareTo((String) msg.obj) == 0)
					picItems.get(i).AddressPic = new File(StoragePaths.PathSave, msg.obj + "S.rar").getPath();
			adapter.notifyDataSetChanged();
		}
	};

	/** Retry asks for the same page again; cancel only hides the loading panel. */
	Handler HandleErrorUpdate = new Handler() {
		public void handleMessage(Message msg) {
			View textEntryView = LayoutInflater.from(ListActivity.this).inflate(R.layout.lo, null);
			TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);
			TEXT.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf"));
			TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
			AlertDialog AL = new AlertDialog.Builder(ListActivity.this).setView(textEntryView).create();
			// Not cancelable, so the dialog closes only through its two buttons.
			AL.setCancelable(false);
			AL.setButton(DialogInterface.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							FunectionUpdate();
						}
					});
			AL.setButton(DialogInterface.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// UpdateState stays true after a cancel, so scrolling asks for no more
							// pages; the refresh button starts over.
							LinerLoad.setVisibility(View.GONE);
						}
					});
			AL.show();
		}
	};

	@Override
	public void setTitle(CharSequence title) {
		TextView T = (TextView) findViewById(R.id.Title);
		T.setText(title);
		T.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		// The header text is kept to one line.
		T.setSingleLine(true);
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((RelativeLayout) findViewById(R.id.frr)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((RelativeLayout) findViewById(R.id.frr)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception x) {
		}
		super.setTitle(title);
	}
}
