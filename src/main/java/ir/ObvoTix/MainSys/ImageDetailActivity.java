/*
 * Loads one music item's details from ServerApi on a worker thread and shows them, keeping the
 * split reply in Detail for the two buttons. The worker always posts to myHandler: what 1 with the
 * reply string, what 0 with a string resource id for the error. myHandler either toasts and closes
 * the screen when the reply has fewer than seven fields, or fills five labels through Show and
 * enables the buttons.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The details of one music item (String extra "DATA" = its id): singer, album, dates and address,
 * with a button that downloads the demo and one that opens the item's site.
 */
public class ImageDetailActivity extends Activity {

	/** name~album~english~persian~demoUrl~siteUrl~address, once the reply came. */
	String[] Detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		setContentView(R.layout.j);
		// setTitle is overridden below and looks up R.id.Title, so it must follow setContentView.
		setTitle(TextFixer.Tashih(getString(R.string.Music)));

		Button btnDemo = (Button) findViewById(R.id.btnDemo);
		btnDemo.setText(TextFixer.Tashih(getString(R.string.DemoDownload)));
		btnDemo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Detail[0], the name, labels the download and Detail[4] is the demo URL; Detail
				// is null until a full reply has been shown.
				FileDownloader.DownloadFromUrl(Detail[0], Detail[4], FileDownloader.PathFile.Music, true, true, false,
						ImageDetailActivity.this, "");
				startActivity(new Intent(ImageDetailActivity.this, DownloadProgressActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		Button btnSait = (Button) findViewById(R.id.btnSait);
		btnSait.setText(TextFixer.Tashih(getString(R.string.SaitKon)));
		btnSait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_VIEW on Detail[5] lets the system pick the app that handles that URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Detail[5])));
			}
		});

		final String ID = getIntent().getStringExtra("DATA");
		new Thread(new Runnable() {
			public void run() {
				try {
					String Data = ServerApi.MusicDetail(ID);
					myHandler.sendMessage(myHandler.obtainMessage(1, Data));
				} catch (Throwable T) {
					// Throwable is caught so any failure still reaches the handler; the message is
					// an Integer resource id, which handleMessage casts back when what is 0.
					myHandler.sendMessage(myHandler.obtainMessage(0, "No route to host".equals(T.getMessage())
							? R.string.ErrorHost : R.string.ErrorUpdate));
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerApi.activeContext = this;
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 with a null reply yields an empty array, which falls into the length check
			// below.
			String[] Data = msg.what == 1 && msg.obj != null ? ((String) msg.obj).split("~") : new String[0];
			// A failed call, an unknown id (null) or a short reply: nothing to show.
			if (Data.length < 7) {
				Toast.makeText(ImageDetailActivity.this, TextFixer.Tashih(getString(msg.what == 0 ? (Integer) msg.obj
						: R.string.NoFondData)), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			Detail = Data;
			Show(R.id.txtName, R.string.KHAN, Data[0]);
			Show(R.id.txtAlbum, R.string.Album, Data[1]);
			// Data[2] and Data[3] are the two dates; Data[4] and Data[5] are used only by the
			// buttons.
			Show(R.id.TxtEnglish, R.string.DateEnglish, Data[2]);
			Show(R.id.txtPersion, R.string.DatePer, Data[3]);
			Show(R.id.txtAddress, R.string.AddressKon, Data[6]);
			findViewById(R.id.btnDemo).setEnabled(true);
			findViewById(R.id.btnSait).setEnabled(true);
		}
	};

	/** "label : value" in the list font of the theme. */
	void Show(int Id, int Label, String Value) {
		TextView T = (TextView) findViewById(Id);
		T.setText(TextFixer.Tashih(getString(Label) + " : " + Value));
		T.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + AppSettings.dataString("FontLists1") + ".ttf"));
		// The size setting must parse as an integer, e.g. "14"; the header size in setTitle is
		// parsed as a float instead.
		T.setTextSize(Integer.parseInt(AppSettings.dataString("SizeLists1")));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorLists1")));
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(Name.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		try {
			// setBackground exists only from Jelly Bean (API 16), so older systems use
			// setBackgroundDrawable; any failure leaves the default backgrounds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.j)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.j)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}
}
