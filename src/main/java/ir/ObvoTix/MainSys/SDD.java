/*
 * Shows the server-reported size of files the user has sent and lets the user delete sent files in
 * bulk, by category or all at once. onCreate installs a crash handler, fills shared static fields,
 * and wires five buttons to Deleteing with a mode code. It then starts FunectionRead, which
 * fetches the size text on a worker thread and posts it through myHandler to TInfo. Confirming a
 * delete runs FunectionDelete, which calls ServerApi.RemoveFileAll and then restarts this activity
 * so the size is read again.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SDD extends Activity {

	/**
	 * Found in onCreate before FunectionRead starts, so it is set by the time myHandler writes to
	 * it.
	 */
	TextView TInfo;

	/**
	 * Created while the activity is built, so handleMessage runs on that thread; it expects a
	 * String in msg.obj and ignores msg.what. Any exception, such as a non-String obj, is dropped
	 * and the text stays as it was.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String Data = (String) msg.obj;
				TInfo.setText(TextFixer.Tashih(Data));
			} catch (Exception r) {
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, onLowMemory and finish run before the key event also reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onLowMemory();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so that failures during the rest of setup also reach
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		// These shared statics are filled before FunectionRead at the end of onCreate makes this
		// activity's first ServerApi call.
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		// Must precede setTitle, because the overridden setTitle looks up views in this layout.
		setContentView(R.layout.xxx);
		setTitle(TextFixer.Tashih("حذف دسته ای فایل ها"));
		TInfo = (TextView) findViewById(R.id.txtShowDataUpload);
		// The five buttons differ only in their label and the code they pass to Deleteing: 1, 2,
		// 3, 4 and 10.
		Button BNoTranc = (Button) findViewById(R.id.btnDelNoTranclate);
		BNoTranc.setText(TextFixer.Tashih("حذف تمام فایل های ناقص ارسال شده"));
		BNoTranc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Deleteing(1);
			}
		});
		Button BDFQ = (Button) findViewById(R.id.btnDelFileQuestion);
		BDFQ.setText(TextFixer.Tashih("حذف تمام فایل های اشتراک گزاری شده در بخش سوالات"));
		BDFQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Deleteing(2);
			}
		});
		Button BDESH = (Button) findViewById(R.id.btnDelEshterak);
		BDESH.setText(TextFixer.Tashih("حذف تمام فایل های اشتراک گزاری شده در بخش اشتراک گزاری"));
		BDESH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Deleteing(3);
			}
		});
		Button BDIn = (Button) findViewById(R.id.btnDelInbox);
		BDIn.setText(TextFixer.Tashih("حذف تمام فایل های اشتراک گزاری شده در بخش صندوق پستی"));
		BDIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Deleteing(4);
			}
		});
		Button BDAll = (Button) findViewById(R.id.btnDelAll);
		BDAll.setText(TextFixer.Tashih("حذف تمام فایل های ارسال شده "));
		BDAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Deleteing(10);
			}
		});
		// Runs last, after TInfo has been found.
		FunectionRead();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Switcher picks both the message and the mode passed to ServerApi.RemoveFileAll: 1, 2, 3, 4 or 10.
	 * Any other value shows only the closing line, yet confirming still deletes with that code.
	 */
	private void Deleteing(int Switcher) {
		String Text = "";
		switch (Switcher) {
		case 1:
			Text = "این عملیات برای پاک کردن ، فایل های است که به طور کامل آپلود نشده اند و توسط شما انصراف از آپلود زده شده است در صورتی که هم اکنون فایلی در حال ارسال هستید با انجام این عملیات ارسال فایل شما به شکست مواجعه میشود";
			break;
		case 2:
			Text = "با استفاده از این عملیات تمام پاسخ های داده شده به شما در بخش پرسش و پاسخ که دارای فایل ضمیمه هستند پاک خواهند شد\n"
					+ "توجه داشته باشید فایل های ضمیمه برای شما حساب خواهد شد نه کاربر پاسخ دهنده";
			break;
		case 3:
			Text = "با استفاده از این عملیات میتوانید تمام فایل های اشتراک گزاری شده در بخش اشتراک گزاری را پاک نمایید";
			break;
		case 4:
			Text = "با استفاده از این عملیات تمام فایل های ارسال شده از دوستان در قسمت صندوق پستی شما پاک خواهند شد\n"
					+ "توجه داشته باشید فایل های دریافتی برای شما ذخیره خواهند شد";
			break;
		case 10:
			Text = "با استفاده از این عملیات تمام عملیات های قبل به طور یک جا انجام میشود در این عملیات تمام فایل های ارسال شده در بخش اشتراک گزاشته شده ، پرسش و پاسخ و همچنین صندوق پستی شما پاک خواهند شد";
			break;
		}
		// Appended in every case, so an unknown code shows only this line.
		Text += "\n\nبرای انجام این عملیات کلید تایید را بفشارید";
		// Cannot be cancelled, so only the two buttons close it; the negative button does nothing
		// else.
		new AlertDialog.Builder(this).setTitle("عملیات حذف")
				.setCancelable(false)
				.setPositiveButton(TextFixer.Tashih("تایید"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								FunectionDelete(Switcher);
							}
						})
				.setNegativeButton(TextFixer.Tashih("انصراف"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).setMessage(TextFixer.Tashih(Text)).show();
	}

	private void FunectionDelete(final int SW) {
		// The toast is built up front with the generic error text; on success its text is replaced
		// with the server's reply.
		final ProgressDialog D2 = ProgressDialog.show(SDD.this, "",TextFixer.Tashih(getString(R.string.MUpdate)));
		((TextView) D2.findViewById(android.R.id.message)).setTypeface(Typeface.createFromAsset(D2.getContext().getAssets(),"font/" + AppSettings.dataString("FontUpdates") +".ttf"));
		final Toast T3 = Toast.makeText(getApplicationContext(),getString(R.string.ErrorUpdate), Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// On success the server's reply is shown, then a fresh copy of this activity
					// starts and this one finishes, so the new copy reads the updated size.
					String All = ServerApi.RemoveFileAll(SW);
					D2.dismiss();
					T3.setText(All);
					T3.show();
					Intent I = new Intent(SDD.this, SDD.class);
					startActivity(I);
					finish();
				} catch (Throwable e) {
					T3.show();
					D2.dismiss();
				}
			}
		}).start();
	}

	private void FunectionRead() {
		// Unlike FunectionDelete, the font here is fixed rather than read from AppSettings.
		final ProgressDialog D2 = ProgressDialog.show(SDD.this, "",TextFixer.Tashih(getString(R.string.MUpdate)));
		((TextView) D2.findViewById(android.R.id.message)).setTypeface(Typeface.createFromAsset(D2.getContext().getAssets(),"font/BHoma.ttf"));
		final Toast T3 = Toast.makeText(getApplicationContext(),getString(R.string.ErrorUpdate), Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String All = ServerApi.ReadSizeFileSend();
					// The text goes through myHandler with code 34, so TInfo is written on the
					// handler's thread, not this worker thread.
					Message msg = myHandler.obtainMessage(34, All);
					myHandler.sendMessage(msg);
					D2.dismiss();
				} catch (Throwable e) {
					// A failed read shows the error toast and closes the activity.
					T3.show();
					D2.dismiss();
					finish();
				}
			}
		}).start();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Writes the title into the layout's own header view, styled from the FontHeader, SizeHeader
	 * and ColorHeader settings; the size and colour parsing sits outside the try, so a malformed
	 * setting throws.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView T = (TextView) findViewById(R.id.Title);
		T.setText(title);
		T.setTypeface(Typeface.createFromAsset(T.getContext().getAssets(),"font/" + AppSettings.dataString("FontHeader") +".ttf"));
		T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			// Before API 16 setBackground is not available, so setBackgroundDrawable is used; any
			// failure while setting backgrounds is dropped.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.xxx)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.xxx)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception e) {
		}
		// Also passes the title to Activity, so the title the platform keeps matches the header
		// text.
		super.setTitle(title);
	}
}
