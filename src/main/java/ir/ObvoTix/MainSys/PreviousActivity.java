/*
 * Lists the user's feedback in pages. onCreate sets the shared statics that ServerApi reads,
 * builds the list and starts the first fetch. Each fetch calls ListNazar on a worker thread and
 * passes the reply to myHandler2, which parses the rows into ListText on the main thread, moves
 * the LastRow cursor and asks for the next page while pages come back full.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's earlier feedback with the answers it got, newest first; the header button writes a
 * new one in SendMessageActivity, which comes back here after a successful send.
 */
public class PreviousActivity extends Activity {

	ListView listView;
	List<RecordText> ListText = new ArrayList<RecordText>();
	TextAdapter adapter;
	/**
	 * Paging cursor: "0" asks for the first page, and each parsed row moves it to that row's id.
	 */
	String LastRow = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before any other setup, so a failure in the rest of onCreate also reaches the
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		// Call and TextFixer read PathSave, and SD() reads activeContext for the serial, so these
		// must be set before FunectionUpdate runs.
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		setContentView(R.layout.f);
		setTitle(TextFixer.Tashih(getString(R.string.Nazaraat)));

		Button btnNew = (Button) findViewById(R.id.TitleBtn1);
		btnNew.setVisibility(View.VISIBLE);
		btnNew.setBackgroundResource(R.layout.ccc);
		btnNew.setText(TextFixer.Tashih("جدید"));
		btnNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent I = new Intent(PreviousActivity.this, SendMessageActivity.class);
				I.putExtra("StringTitleAdminShowUSer", TextFixer.Tashih(getString(R.string.Nazaraat)));
				I.putExtra("StringTitle", "N~`0");
				I.putExtra("BackToNazaraat", true);
				I.putExtra("EnableS", true);
				startActivity(I);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				// After a send, the return opens a new instance, which starts again from LastRow
				// "0".
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listallsms);
		listView.setDivider(new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView"))));
		listView.setDividerHeight(AppSettings.DividerHeight);
		// The adapter is given ListText itself, so rows the handler adds appear after
		// notifyDataSetChanged.
		adapter = new TextAdapter(getApplicationContext(), R.layout.p, ListText, Integer.parseInt(AppSettings.dataString("SizeLists1")),
				AppSettings.dataString("FontLists1"), Color.parseColor(AppSettings.dataString("ColorLists1")), false);
		listView.setAdapter(adapter);
		FunectionUpdate();
	}

	@Override
	protected void onResume() {
		// Other screens overwrite activeContext, so it is set back when this one returns to the
		// front.
		ServerApi.activeContext = this;
		super.onResume();
	}

	void FunectionUpdate() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Any Throwable from the call, including a parse failure in Payload, becomes
					// what 0.
					myHandler2.sendMessage(myHandler2.obtainMessage(1, ServerApi.ListNazar(LastRow)));
				} catch (Throwable e) {
					myHandler2.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/** Rows id~text~answer~date; a full page of 20 asks for the next one. what 0: the call failed. */
	Handler myHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(PreviousActivity.this, TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG).show();
				return;
			}
			String Data = (String) msg.obj;
			// A null reply (the server's "-10") gives no rows. For example, "5~hi~~d1~4~q~ok~d2"
			// gives 8 fields and two rows, and LastRow ends at "4".
			String[] F = Data == null ? new String[0] : Data.split("~");
			// A trailing group of fewer than four fields is skipped.
			for (int j = 0; j + 3 < F.length; j += 4) {
				RecordText Row = new RecordText();
				Row.ID = F[j];
				Row.Text = F[j + 1] + "\n" + (F[j + 2].compareTo("") == 0 ? "هنوز پاسخی داده نشده است" : "پاسخ : " + F[j + 2]) + "\n" + F[j + 3];
				ListText.add(Row);
				LastRow = F[j];
			}
			adapter.notifyDataSetChanged();
			// Exactly 80 fields is a full page of 20, so the next fetch starts after the new
			// LastRow.
			if (F.length == 20 * 4)
				FunectionUpdate();
		}
	};

	@Override
	public void setTitle(CharSequence title) {
		// This looks up views of R.layout.f, so it works only after setContentView.
		TextView T = (TextView) findViewById(R.id.Title);
		T.setText(title);
		T.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			// setBackground exists only from API 16, so older versions use setBackgroundDrawable;
			// a failure here keeps the layout's own backgrounds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.f)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.f)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception x) {
		}
		super.setTitle(title);
	}
}
