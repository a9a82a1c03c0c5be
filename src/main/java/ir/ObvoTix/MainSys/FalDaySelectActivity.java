/*
 * Shows the fortune for one month. The static IDSeter picks the month name, which is shown at
 * once. A worker thread asks ServerApi.FalDay for the text while a waiting message stands in. The
 * worker always ends by sending one string to myHandler, which puts it into txtFaleDay on the UI
 * thread. IDSeter has to be set before the activity starts.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The fortune of a birth month: IDSeter 0..11 (Farvardin..Esfand), the text from FalDay. */
public class FalDaySelectActivity extends Activity {

	/**
	 * Indexes MONTH, so it must lie in 0..11; any other value throws
	 * ArrayIndexOutOfBoundsException in onCreate.
	 */
	public static int IDSeter = 0;
	static final String[] MONTH = { "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی",
			"بهمن", "اسفند" };

	TextView txtFaleDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		setTitle(TextFixer.Tashih("فال روزانه"));
		// Copied to a final local so the worker asks for the month shown here, even if IDSeter
		// changes meanwhile.
		final int Month = IDSeter;
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontLists1") + ".ttf");
		TextView Date = (TextView) findViewById(R.id.textDateFale);
		Date.setTypeface(tf);
		Date.setText(TextFixer.Tashih(MONTH[Month]));
		((ImageView) findViewById(R.id.imageFaleD)).setImageDrawable(AppSettings.data("dayfal"));
		txtFaleDay = (TextView) findViewById(R.id.txtFaleDay);
		txtFaleDay.setTypeface(tf);
		txtFaleDay.setText(TextFixer.Tashih(getString(R.string.MUpdate)));
		// The request runs off the UI thread, and the view is only touched in myHandler.
		new Thread(new Runnable() {
			public void run() {
				String Data;
				try {
					Data = ServerApi.FalDay(Month);
					// A null reply and any Throwable each become a message string, so the handler
					// always gets text to show.
					if (Data == null)
						Data = getString(R.string.NoFondData);
				} catch (Throwable T) {
					Data = getString(R.string.InternetError);
				}
				myHandler.sendMessage(myHandler.obtainMessage(1, Data));
			}
		}).start();
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			txtFaleDay.setText(TextFixer.Tashih((String) msg.obj));
		}
	};

	@Override
	public void setTitle(CharSequence title) {
		// The header views exist only after setContentView, which is why onCreate calls setTitle
		// after it.
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.cc)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.cc)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}
}
