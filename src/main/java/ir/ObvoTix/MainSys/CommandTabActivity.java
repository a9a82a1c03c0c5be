/*
 * Lists the comments on the app named by the static CodeApp. Each onResume starts LoadComments,
 * which pages through ServerApi.ListCommandApp on a worker thread. The worker hands the finished
 * list to HandlerComments on the UI thread, which replaces Comments and sets a new TextAdapter.
 * The Loading flag is set before the thread starts and cleared only in the handler, so only one
 * load runs at a time. The add button opens SendMessageActivity with CodeApp behind a CA~` prefix.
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
 * Second tab of MainActivity2: the comments on one app, newest first; the header button writes
 * a new one.
 */
public class CommandTabActivity extends Activity {

	/** Id of the app whose comments are shown. */
	public static String CodeApp = "";

	/**
	 * Only HandlerComments touches this list, on the UI thread. The worker fills its own list and
	 * passes it in the message.
	 */
	List<RecordText> Comments = new ArrayList<RecordText>();
	ListView listall;
	boolean Loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		setContentView(R.layout.f);
		setTitle(TextFixer.Tashih(getString(R.string.Commad)));

		listall = (ListView) findViewById(R.id.listallsms);
		listall.setDivider(new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView"))));
		listall.setDividerHeight(AppSettings.DividerHeight);

		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoadComments();
			}
		});
		Button btnAdd = (Button) findViewById(R.id.TitleBtn1);
		btnAdd.setBackgroundResource(R.layout.ccc);
		btnAdd.setText(TextFixer.Tashih("جدید"));
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CommandTabActivity.this, SendMessageActivity.class)
						.putExtra("StringTitleAdminShowUSer", TextFixer.Tashih(getString(R.string.Commad)))
						.putExtra("StringTitle", "CA~`" + CodeApp));
			}
		});
	}

	/** Reloads the comments each time the tab shows (also after writing one). */
	@Override
	protected void onResume() {
		super.onResume();
		ServerApi.activeContext = this;
		// onCreate does not load, so the first fetch comes from here. Returning from
		// SendMessageActivity also lands here and refetches the list.
		LoadComments();
	}

	/** Fetches all pages (LastRow = rows already fetched) on a worker. */
	void LoadComments() {
		// A refresh tap or resume while a load is running is ignored instead of starting a second
		// thread.
		if (Loading)
			return;
		Loading = true;
		new Thread(new Runnable() {
			public void run() {
				List<RecordText> Rows = new ArrayList<RecordText>();
				try {
					String Data;
					// Each call asks for the page that starts at the number of rows fetched so
					// far: 0 first, then 1 after one comment. The loop stops when the call returns
					// null.
					while ((Data = ServerApi.ListCommandApp(CodeApp, String.valueOf(Rows.size()))) != null) {
						String[] F = Data.split("~");
						// Fields come in triples. "a~b~c~d" yields one row "a :\nb\nc", and the
						// incomplete trailing field d is dropped.
						for (int i = 0; i + 2 < F.length; i += 3) {
							RecordText Row = new RecordText();
							Row.Text = F[i] + " :\n" + F[i + 1] + "\n" + F[i + 2];
							Rows.add(Row);
						}
					}
					HandlerComments.sendMessage(HandlerComments.obtainMessage(1, Rows));
				} catch (Exception e) {
					// An exception whose message is exactly "No route to host" picks ErrorHost;
					// any other failure shows ErrorUpdate. Loading is still cleared, because the
					// handler runs for both outcomes.
					HandlerComments.sendMessage(HandlerComments.obtainMessage(0,
							getString("No route to host".equals(e.getMessage()) ? R.string.ErrorHost : R.string.ErrorUpdate)));
				}
			}
		}).start();
	}

	final Handler HandlerComments = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Loading = false;
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), TextFixer.Tashih(String.valueOf(msg.obj)), Toast.LENGTH_LONG).show();
				return;
			}
			Comments.clear();
			Comments.addAll((List<RecordText>) msg.obj);
			// An empty result still shows one row with the NoFondData text, so the list is never
			// blank after a successful load.
			if (Comments.isEmpty()) {
				RecordText None = new RecordText();
				None.Text = getString(R.string.NoFondData);
				Comments.add(None);
			}
			// A new adapter on each load picks up the current SizeLists1, FontLists1 and
			// ColorLists1 values. A SizeLists1 that is not an integer throws here.
			listall.setAdapter(new TextAdapter(CommandTabActivity.this, R.layout.p, Comments,
					Integer.parseInt(AppSettings.dataString("SizeLists1")), AppSettings.dataString("FontLists1"),
					Color.parseColor(AppSettings.dataString("ColorLists1")), false));
		}
	};

	@Override
	public void setTitle(CharSequence title) {
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(Name.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf"));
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
