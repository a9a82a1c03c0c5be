/*
 * Shows a Hafez fortune. A worker thread calls ServerApi.FalHafez while a waiting message is
 * shown, and myHandler passes the resulting string back to the UI thread. Show renders every text
 * as an HTML page in the WebView, the placeholder included, so both go through the same escaping.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A Hafez fortune: FalHafez's poem and meaning shown as a page, paragraphs split on blank lines. */
public class HafezActivity extends Activity {

	WebView Page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loo);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		setTitle(TextFixer.Tashih("فال حافظ"));
		((ImageView) findViewById(R.id.imageView)).setImageDrawable(AppSettings.data("tmahafez"));
		Page = (WebView) findViewById(R.id.webViewReporter);
		Show(getString(R.string.MUpdate));
		// A null reply and a failure each turn into a message, so one string always reaches
		// myHandler.
		new Thread(new Runnable() {
			public void run() {
				String Data;
				try {
					Data = ServerApi.FalHafez();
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
			Show((String) msg.obj);
		}
	};

	/** Plain text as an HTML page in the app's font; blank lines start a paragraph, line breaks stay. */
	void Show(String Text) {
		// The & is escaped before < and >, or their entities would be escaped again. A blank line
		// is replaced before a single newline, so a, blank line, b, newline, c becomes
		// a</p><p>b<br/>c inside the outer paragraph.
		String Body = TextFixer.Tashih(Text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\n\n", "</p><p>").replace("\n", "<br/>");
		// The asset base URL lets the relative font url resolve to the app's assets folder.
		Page.loadDataWithBaseURL("file:///android_asset/", "<html><head><meta charset=\"utf-8\"/><style>"
				+ "@font-face{font-family:F;src:url('font/BNazanin.ttf')}"
				+ "body{font-family:F;direction:rtl;text-align:center;font-size:18px;color:#1A1A1A}</style></head><body><p>"
				+ Body + "</p></body></html>", "text/html", "utf-8", null);
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable; a
			// failure here is ignored so super.setTitle still runs.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
			else
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}
}
