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
 * The daily news (first tab of msg5): the news of NewsListActivity.Folder, newest first, a page
 * at a time as the list is scrolled to its end. A row opens the news page through ArticleActivity.
 */
public class DailyNewsActivity extends Activity {

	ListView listView;
	List<RecordText> dataList = new ArrayList<RecordText>();
	TextAdapter adapter;
	View vfooter;
	String LastRow = "0";
	boolean LoadFirst, Update;
	/** Counts the Show() calls: a page asked for before the latest one is dropped. */
	int Shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		setTitle(TextFixer.Tashih(getString(R.string.TitleNews)));
		listView = (ListView) findViewById(R.id.listallsms);
		listView.setOnItemClickListener(new HandleClick());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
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
		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Show();
			}
		});
		Show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerApi.activeContext = this;
	}

	/** Shows the list again from its first page. */
	void Show() {
		Shown++;
		dataList.clear();
		LastRow = "0";
		LoadFirst = true;
		Update = true;
		FunectionUpdate();
	}

	void FunectionUpdate() {
		final String Cursor = LastRow;
		final int Asked = Shown;
		new Thread(new Runnable() {
			public void run() {
				try {
					String Data = ServerApi.ListNews(NewsListActivity.Folder, Cursor);
					myHandlerNews.sendMessage(myHandlerNews.obtainMessage(1, Asked, 0, Data));
				} catch (Throwable e) {
					myHandlerNews.sendMessage(myHandlerNews.obtainMessage(0, Asked, 0, e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Adds a page of pairs id~text; null is the end of the list (Update stays set, so no further
	 * page is asked for). After a failure the next scroll to the end asks again.
	 */
	Handler myHandlerNews = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Data = (String) msg.obj;
			if (msg.arg1 != Shown)
				return;
			if (msg.what == 0) {
				Toast.makeText(DailyNewsActivity.this, TextFixer.Tashih(getString("No route to host".equals(Data)
						? R.string.ErrorHost : R.string.ErrorUpdate)), Toast.LENGTH_LONG).show();
				Update = LoadFirst;
				return;
			}
			String[] DataResult = Data == null ? new String[0] : Data.split("~");
			int CountRow = DataResult.length / 2;
			for (int i = 0; i != CountRow; i++) {
				RecordText Row = new RecordText();
				Row.ID = DataResult[i * 2];
				Row.Text = DataResult[i * 2 + 1];
				dataList.add(Row);
				LastRow = Row.ID;
			}
			if (LoadFirst) {
				adapter = new TextAdapter(getApplicationContext(), R.layout.p, dataList,
						Integer.parseInt(AppSettings.dataString("SizeListsNews")), AppSettings.dataString("FontListsNews"),
						Color.parseColor(AppSettings.dataString("ColorLists1")), true);
				if (vfooter != null)
					listView.removeFooterView(vfooter);
				vfooter = getLayoutInflater().inflate(R.layout.fot, null);
				// A full first page may have more: the footer shows the loading of the next one.
				if (CountRow >= 20)
					listView.addFooterView(vfooter, null, false);
				listView.setDivider(new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView"))));
				listView.setDividerHeight(AppSettings.DividerHeight);
				listView.setAdapter(adapter);
				LoadFirst = false;
			} else
				adapter.notifyDataSetChanged();
			if (Data == null)
				vfooter.findViewById(R.id.ProgressEndList).setVisibility(View.GONE);
			else
				Update = false;
		}
	};

	/** Hands the tapped news to ArticleActivity through its statics, as NewsListActivity does. */
	public class HandleClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= dataList.size())
				return;
			ArticleActivity.URL = dataList.get(position).ID;
			ArticleActivity.ID = position;
			ArticleActivity.Title = dataList.get(position).Text;
			ArticleActivity.Folder = Integer.parseInt(NewsListActivity.Folder);
			startActivity(new Intent(DailyNewsActivity.this, ArticleActivity.class));
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView T = (TextView) findViewById(R.id.Title);
		T.setText(title);
		T.setTypeface(Typeface.createFromAsset(T.getContext().getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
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
