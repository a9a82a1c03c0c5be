/*
 * Shows one TV programme row from the Tfilm table, picked by the static ID, and lets the user arm
 * a wake-up alarm for its start. onCreate reads the row and fills the labels in the BNazanin font.
 * It then takes one of two paths: when the static ISTimer flag is set it plays the tvplay sound
 * with a stop button, otherwise it shows the alarm checkbox, checked from the stored Timer column.
 * The checkbox listener writes Timer back and schedules a TimerReceiver broadcast through
 * AlarmManager. setTitle styles the header from AppSettings values.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class msg4 extends Activity {
	TextView txtTime, txtNameFilm, txtKar, txtCommand;
	ImageView filmImage;
	CheckBox alarmCheckBox;
	Button showTvButton, BSttop;
	/**
	 * Static, so a value set before launch survives into onCreate; it must parse as an int when an
	 * alarm is armed, because it becomes the PendingIntent request code.
	 */
	public static String ID = "-1";
	/**
	 * When true, the next onCreate takes the sound path and clears it at once, so a later
	 * recreation shows the alarm checkbox instead.
	 */
	public static Boolean ISTimer = false;
	String Chanel = "1";
	/**
	 * Created only on the ISTimer path and null otherwise, which onDestroy checks before stopping
	 * it.
	 */
	MediaPlayer mPlayer = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back calls onLowMemory and finishes, and the key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onLowMemory();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The process-wide default handler is installed before any other setup, so a crash during
		// setup reaches it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.z);
			// Static globals are pointed at this activity's package manager, context and files
			// directory before any query or settings lookup.
			AppSettings.manager = getPackageManager();
			ServerApi.activeContext = this;
			StoragePaths.PathSave = getFilesDir().getAbsolutePath();
			setTitle(TextFixer.Tashih(getString(R.string.TitleTVData)));
			try {
				// On a fresh launch the bundle is null, so the exception is swallowed and the
				// static ID stays as it was set; a saved ID overrides it.
				String temp = savedInstanceState.getString("ID");
				if (temp != null)
					ID = temp;
			} catch (Exception e) {
			}
			if (ID.compareTo("-1") == 0)
				finish();
			// sqlEscapeString quotes ID as a SQL string literal, so 12 becomes '12'.
			Cursor cur = InfoDatabase.RunQueryWithResult("Select * from Tfilm where ID="
					+ DatabaseUtils.sqlEscapeString(ID.toString()));
			// With no matching row, every view is left as inflated and no listener is attached.
			if (cur.getCount() == 0)
				return; 
			cur.moveToNext();
			txtNameFilm = (TextView) findViewById(R.id.txtFilm);
			txtKar = (TextView) findViewById(R.id.txtKa);
			txtCommand = (TextView) findViewById(R.id.txtCommand);
			txtTime = (TextView) findViewById(R.id.txtTimeAndDate);
			filmImage = (ImageView) findViewById(R.id.imgLab);
			showTvButton = (Button) findViewById(R.id.btnShowTV);
			BSttop = (Button) findViewById(R.id.btnStopMusic);
			BSttop.setText(TextFixer.Tashih("قطع صدا"));
			alarmCheckBox = (CheckBox) findViewById(R.id.chAlarmTv);
			alarmCheckBox.setText(TextFixer.Tashih("هنگام شروع این برنامه به من خبربده"));
			showTvButton.setText(TextFixer.Tashih(getString(R.string.PlayTV)));
			Typeface face = Typeface.createFromAsset(txtNameFilm.getContext()
					.getAssets(), "font/BNazanin.ttf");
			txtNameFilm.setTypeface(face);
			txtKar.setTypeface(face);
			txtCommand.setTypeface(face);
			txtTime.setTypeface(face);
			showTvButton.setTypeface(face);
			BSttop.setTypeface(face);
			alarmCheckBox.setTypeface(face);
			txtNameFilm.setText(TextFixer.Tashih(getString(R.string.NameFilm)
					+ " : " + cur.getString(1)));
			txtKar.setText(TextFixer.Tashih(getString(R.string.KarType) + " : "
					+ cur.getString(2) + " - " + cur.getString(3)));
			txtTime.setText(TextFixer.Tashih(getString(R.string.TimeShow) + " : "
					+ cur.getString(6) + " - " + cur.getString(7)));

			if (cur.getString(4).compareTo("") == 0)
				txtCommand.setText("");
			else
				txtCommand.setText(TextFixer.Tashih(getString(R.string.CommandFilm)
						+ " : " + cur.getString(4)));
			if (ISTimer) {
				ISTimer = false;
				mPlayer = MediaPlayer.create(msg4.this, R.raw.tvplay);
				mPlayer.start();
				alarmCheckBox.setVisibility(View.GONE);
				BSttop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mPlayer.stop();
					}
				});

			} else {
				// The listener is attached only at the end of onCreate, so restoring the checkbox
				// here neither re-arms the alarm nor writes to the table; only the exact string
				// True checks it.
				Cursor cur1 = InfoDatabase
						.RunQueryWithResult("Select Timer from TFilm where ID="
								+ DatabaseUtils.sqlEscapeString(ID));
				cur1.moveToNext();
				if (cur1.getString(0).compareTo("True") == 0)
					alarmCheckBox.setChecked(true);
				cur1.close();
				// ID is replaced by the row's first column, which the checkbox listener later uses
				// for its updates and as the request code.
				ID = cur.getString(0);
				BSttop.setVisibility(View.GONE);
			}
			filmImage.setImageDrawable(AppSettings.data("c"
					+ cur.getString(8)));
			Chanel = cur.getString(8);
			showTvButton.setVisibility(View.GONE);
			
			alarmCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking writes Timer='True' before any time check, so a start that
							// has already passed sets it back to False below.
							if (alarmCheckBox.isChecked()) {
								InfoDatabase
										.RunQuery("Update TFilm set Timer='True' where ID="
												+ DatabaseUtils.sqlEscapeString(ID));
								Calendar now = Calendar.getInstance();
								now.setTimeInMillis(System.currentTimeMillis());
								int HourNow = now.getTime().getHours();
								int MinuteNow = now.getTime().getMinutes();
								int HourStart, MinuteStart, HoursLeft, MinutesLeft;
								// Column 7 is read as the start time H:M; text without a colon or
								// with non-digits throws NumberFormatException out of the
								// listener.
								String temp1 = cur.getString(7);
								String[] sp = temp1.split(":");

								HourStart = Integer.parseInt(sp[0]);
								MinuteStart = Integer.parseInt(sp[1]);
								// Only hours of the same day are compared. Example: start 19:00,
								// now 20:30 gives HoursLeft = -1, so the box is disabled and
								// unchecked.
								HoursLeft = HourStart - HourNow;
								if (HoursLeft < 0) {
									alarmCheckBox.setEnabled(false);
									// Unchecking from inside this listener does not call it again
									// (CompoundButton skips nested calls), so Timer is reset here.
									alarmCheckBox.setChecked(false);
									InfoDatabase.RunQuery("Update TFilm set Timer='False' where ID="
											+ DatabaseUtils.sqlEscapeString(ID));
									return;
								}
								// alarm fires three minutes before the show starts
								MinutesLeft = MinuteStart - MinuteNow;
								MinutesLeft-=3;
								// Borrows an hour. Example: start 21:10, now 20:45 gives MinutesLeft =
								// 10-45-3 = -38, which becomes 22 with HoursLeft = 0. The alarm is
								// set 22 minutes ahead, at 21:07.
								if (MinutesLeft < 0) {
									MinutesLeft += 60;
									HoursLeft--;
								}
								// Catches starts less than three minutes away once the hour is
								// borrowed: start 21:02, now 21:00 gives MinutesLeft 2-0-3 = -1,
								// then 59, with HoursLeft -1.
								if (HoursLeft < 0) {
									alarmCheckBox.setEnabled(false);
									alarmCheckBox.setChecked(false);
									InfoDatabase.RunQuery("Update TFilm set Timer='False' where ID="
											+ DatabaseUtils.sqlEscapeString(ID));
									return;
								} else {
									// Example: start 22:30, now 20:15 gives HoursLeft 2 and
									// MinutesLeft 12, so the alarm is 132 minutes ahead.
									int MinutesAhead = HoursLeft * 60 + MinutesLeft;
									Intent intent = new Intent(msg4.this,
											TimerReceiver.class);
									Bundle bundle = new Bundle();
									bundle.putString("ID", ID);
									intent.putExtras(bundle);
									// The parsed ID is the request code, so each film gets its own
									// PendingIntent; arming the same film again reuses it, and
									// AlarmManager replaces the earlier alarm.
									PendingIntent pendingIntent = PendingIntent
											.getBroadcast(msg4.this,
													Integer.parseInt(ID),
													intent, 0);
									AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
									Calendar calendar = Calendar.getInstance();
									calendar.setTimeInMillis(System
											.currentTimeMillis());
									calendar.add(Calendar.MINUTE, MinutesAhead);
									am.set(AlarmManager.RTC_WAKEUP,
											calendar.getTimeInMillis(),
											pendingIntent);
									Toast.makeText(msg4.this,
											TextFixer.Tashih("فعال شد"),
											Toast.LENGTH_LONG).show();
								}
							} else {
								InfoDatabase
										.RunQuery("Update TFilm set Timer='False' where ID="
												+ DatabaseUtils.sqlEscapeString(ID));
								Toast.makeText(msg4.this,
										TextFixer.Tashih("انصراف"),
										Toast.LENGTH_LONG).show();

							}
						}
					});
			

		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		// release frees the native player after stop.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		// Cleared again so that a later launch without the flag takes the checkbox path.
		ISTimer = false;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void setTitle(CharSequence t) {
		// Styles the custom header view: the font file name, the size and the colour all come from
		// AppSettings strings.
		TextView tv = (TextView) findViewById(R.id.Title);
		tv.setText(t);
		Typeface face = Typeface.createFromAsset(tv.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf");
		tv.setTypeface(face);
		// These parses are outside the inner try, so a malformed size or colour throws to the
		// caller, where onCreate's catch skips the rest of its setup.
		tv.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		tv.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate))
				.setBackgroundResource(R.layout.c);
		try {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44))
						.setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.z))
						.setBackgroundDrawable(AppSettings
								.data("backgroundother"));

			} else {
				((RelativeLayout) findViewById(R.id.Title44))
						.setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.z))
						.setBackground(AppSettings
								.data("backgroundother"));

			}
		} catch (Exception e) {
		}
		super.setTitle(t);
	}
}
