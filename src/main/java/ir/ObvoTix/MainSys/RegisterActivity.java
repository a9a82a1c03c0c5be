/*
 * Collects a user's name, email, mobile number, referrer number and province on a form, checks
 * them, and stores them in the local TInfo table, with the chosen province index kept in
 * TSettingApp under IDCity. onCreate binds the views, fills the province spinner and applies
 * labels and fonts through Language and the overridden setTitle. It then prefills the form, either
 * from the current database in edit mode or from the database at StoragePaths.PathOldVersion.
 * onResume sends the user to AlgorithmSelectActivity while no TextShow setting exists, and uses
 * the static RUN flag to restart this screen on return. The Handel listener validates the fields
 * in nested steps and, on success, writes the row and opens MainActivity.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class RegisterActivity extends Activity {
	TextView txtName;

	TextView txtEmail;
	TextView txtMobile;
	TextView txtMoaref;
	Spinner txtTel;

	Button btnSave;
	TextView txtCommand;

	/**
	 * Shared by all instances: onResume sets it when it launches AlgorithmSelectActivity, so the
	 * next onResume restarts this screen and clears it.
	 */
	public static Boolean RUN = false;

	/**
	 * The spinner's choices. An item's position, not its text, is saved as IDCity and later passed
	 * back to setSelection, so reordering or inserting entries changes which province a stored
	 * index restores. Each name goes through TextFixer.Tashih when the instance is created.
	 */
	String[] provinces = { TextFixer.Tashih("اردبيل"),
			TextFixer.Tashih("اصفهان"), TextFixer.Tashih("البرز"),
			TextFixer.Tashih("ايلام"),
			TextFixer.Tashih("آذربايجان شرقي"),
			TextFixer.Tashih("آذربايجان غربي"), TextFixer.Tashih("بوشهر"),
			TextFixer.Tashih("تهران"),
			TextFixer.Tashih("چهارمحال و بختياري"),
			TextFixer.Tashih("خراسان رضوي"),
			TextFixer.Tashih("خراسان شمالي"),
			TextFixer.Tashih("خراسان جنوبی"),
			TextFixer.Tashih("خوزستان"), TextFixer.Tashih("دبی"),
			TextFixer.Tashih("زنجان"), TextFixer.Tashih("سمنان"),
			TextFixer.Tashih("سيستان و بلوچستان"),
			TextFixer.Tashih("فارس"), TextFixer.Tashih("قزوين"),
			TextFixer.Tashih("قم"),
			TextFixer.Tashih("كردستان"),
			TextFixer.Tashih("كرمان"), TextFixer.Tashih("كرمانشاه"),
			TextFixer.Tashih("كهكيلويه و بويراحمد"),
			TextFixer.Tashih("کیش"),
			TextFixer.Tashih("گلستان"), TextFixer.Tashih("گيلان"),
			TextFixer.Tashih("لرستان"),
			TextFixer.Tashih("مازندران"), TextFixer.Tashih("مركزي"),
			TextFixer.Tashih("هرمزگان"), TextFixer.Tashih("همدان"),
			TextFixer.Tashih("يزد"),
			TextFixer.Tashih("خارج از کشور") };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back calls onLowMemory and finish, then still passes the key to super, which handles
			// back as well.
			onLowMemory();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so that a crash anywhere in setup already goes to
		// CrashHandler; it replaces the process-wide default handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		// These static fields are overwritten by each new instance, so other classes that read
		// them see the screen created most recently.
		StoragePaths.PathSave = this.getFilesDir().getAbsolutePath();

		ServerApi.activeContext = this;
		AppSettings.manager = getPackageManager();

		// The layout must be set before the findViewById calls below, and Language and setTitle
		// need the bound views, so this order matters.
		setContentView(R.layout.x);

		btnSave = (Button) findViewById(R.id.button1);
		btnSave.setOnClickListener(new Handel());
		txtName = (TextView) findViewById(R.id.editText1);

		txtEmail = (TextView) findViewById(R.id.editText2);
		txtMobile = (TextView) findViewById(R.id.editText3);
		txtMoaref = (TextView) findViewById(R.id.txtMoaref);

		txtTel = (Spinner) findViewById(R.id.spinner1);
		SetSpinner();

		Language();
		// In edit mode, the form is prefilled from the last TInfo row, the one saved last. Columns 1, 2, 4 and 6
		// match the order written by the insert in onClick. The referrer field is locked so it
		// cannot change.
		if (StoragePaths.EditAccont) {

			Cursor c = InfoDatabase.RunQueryWithResult("select * from TInfo");
			Cursor c2 = InfoDatabase
					.RunQueryWithResult("select * from TSettingApp where ID='IDCity'");
			if (c.getCount() != 0) {
				c.moveToLast();
				// moveToNext places c2 on its first IDCity row. Column 1 holds the position
				// written by the update in onClick and is parsed as the spinner index, so a
				// non-numeric value throws NumberFormatException out of onCreate.
				c2.moveToNext();

				txtName.setText(c.getString(1));
				txtEmail.setText(c.getString(2));
				txtMobile.setText(c.getString(4));
				txtMoaref.setText(c.getString(6));
				txtTel.setSelection(Integer.parseInt(c2.getString(1)));
				txtMoaref.setEnabled(false);
			}
		}

		else if (StoragePaths.PathOldVersion.compareTo("") != 0) {

			// This branch reads the first Tinfo row of the old database, not the last one. It
			// locks the referrer field without filling it.
			Cursor c = InfoDatabase.RunQueryWithResult("select * from Tinfo",
					StoragePaths.PathOldVersion);
			Cursor c2 = InfoDatabase
					.RunQueryWithResult(
							"select * from TSettingApp where ID='IDCity'",
							StoragePaths.PathOldVersion);

			c.moveToNext();
			c2.moveToNext();
			if (c.getCount() != 0) {
				txtName.setText(c.getString(1));
				txtEmail.setText(c.getString(2));
				txtMobile.setText(c.getString(4));

				txtTel.setSelection(Integer.parseInt(c2.getString(1)));

				txtMoaref.setEnabled(false);
			}

		}
	}

	public void Language() {
		setTitle(TextFixer.Tashih(getString(R.string.TitleSabtenam)));
		txtName.setHint(TextFixer.Tashih(getString(R.string.NameAndFamily)));
		txtEmail.setHint(TextFixer.Tashih(getString(R.string.Email)));
		txtMobile.setHint(TextFixer.Tashih(getString(R.string.Mobile)));
		txtMoaref.setHint(TextFixer.Tashih(getString(R.string.Moaref)));

		btnSave.setText(TextFixer.Tashih(getString(R.string.SaveData)));

		TextView TV = (TextView) findViewById(R.id.txtShowResult);
		TV.setText(TextFixer.Tashih(getString(R.string.TextCommandSaveUser)));

		TextView SX1 = (TextView) findViewById(R.id.SX1);
		SX1.setText(TextFixer
				.Tashih("نام کاربری فارسی (برای نام نمایش در نرم افزار - فارسی وارد نمایید در صورتی که امکان تایپ فارسی در گوشی خود ندارید از عدد استفاده نمایید): "));
		TextView SX2 = (TextView) findViewById(R.id.SX2);
		SX2.setText(TextFixer
				.Tashih("ایمیل (برای ارتباط با شما - نمایش غیر فعال): "));
		TextView SX3 = (TextView) findViewById(R.id.SX3);
		SX3.setText(TextFixer
				.Tashih("شماره همراه خود (برای دسترسی سریع - نمایش غیر فعال) :"));

		TextView SX4 = (TextView) findViewById(R.id.SX4);
		SX4.setText(TextFixer
				.Tashih("شماره همراه شخص معرفی کننده زیب اینفو به شما(در صورت وجود):"));

		Typeface tf = Typeface.createFromAsset(btnSave.getContext()
				.getAssets(), "font/BHoma.ttf");

		btnSave.setTypeface(tf);
		txtName.setTypeface(tf);
		txtEmail.setTypeface(tf);
		txtMobile.setTypeface(tf);
		txtMoaref.setTypeface(tf);

		SX1.setTypeface(tf);
		SX2.setTypeface(tf);
		SX3.setTypeface(tf);
		SX4.setTypeface(tf);

		TV.setTypeface(tf);

	}

	@Override
	protected void onResume() {

		// On return from AlgorithmSelectActivity, the same intent is started again and this
		// instance finished, so a fresh instance rebuilds the form.
		if (RUN) {
			Intent intent = getIntent();
			startActivity(intent);
			finish();
			RUN = false;

		}

		// Runs on every resume, including right after the restart above. While no TextShow row
		// exists, AlgorithmSelectActivity opens again and RUN is set.
		Cursor c = InfoDatabase
				.RunQueryWithResult("Select * from TSettingApp where ID='TextShow'");
		if (c.getCount() == 0) {
			Intent intent = new Intent(this, AlgorithmSelectActivity.class);

			startActivity(intent);

			RUN = true;
		}
		c.close();

		super.onResume();
	}

	public void SetSpinner() {
		// The item view and the dropdown view both use the app's own R.layout.simple_list_item_1,
		// not the one in android.R.layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.simple_list_item_1, provinces);
		adapter.setDropDownViewResource(R.layout.simple_list_item_1);
		txtTel.setAdapter(adapter);

	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public class Handel implements View.OnClickListener, AdapterView.OnItemSelectedListener {

		public void onClick(View v) {
			// Labels and fonts are applied again on every click, before validation.
			Language();
			try {

				if (v == btnSave) {

					String NF = txtName.getText().toString();

					String Email = txtEmail.getText().toString();

					String Mob = txtMobile.getText().toString();
					String Moaref = txtMoaref.getText().toString();
					// A name without case (upper equals lower) is taken as non-Latin text
					if (NF.length() >= 4 && NF != null
							&& NF.toUpperCase().compareTo(NF.toLowerCase()) == 0) {
						// Digits have no case, so "12345" passes the check above, while "Alex"
						// fails because "ALEX" differs from "alex". Names that contain ~, ## or **
						// are rejected here.
						if (NF.indexOf("~", 0) < 0
								&& NF.indexOf("##", 0) < 0
								&& NF.indexOf("**", 0) < 0) {

							int Sp1 = Email.indexOf("@");
							int Sp2 = Email.indexOf(".");
							if (Email.length() >= 6 && Sp1 != -1 && Sp2 != -1) {

								// getChars(0, 2, ...) copies only the first two characters. A
								// number of three or fewer characters leaves M1 at its defaults,
								// so M1[1] is '0' and both tests below fail.
								char[] M1 = { '0', '0', '0' };

								if (Mob.length() > 3) {
									Mob.getChars(0, 2, M1, 0);

								}
								// Example: "09123456789" has length 11 and starts with 0 and 9, so
								// it passes. The second alternative accepts a number that starts
								// with the Persian digits ۰ and ۹ and does not check its length.
								if ((Mob.length() == 11 && M1[0] == '0' && M1[1] == '9')
										|| (M1[1] == '۹' && M1[0] == '۰')) {

									char[] M2 = { '0', '0', '0' };

									if (Moaref.length() > 3) {
										Moaref.getChars(0, 2, M2, 0);

									}

									// The referrer must differ from the user's own number and be
									// either empty or 11 characters starting with "09". An empty
									// referrer differs from Mob, because the mobile check above
									// already required Mob to be longer than 3.
									if (Moaref.compareTo(Mob) != 0
											&& (Moaref.length() == 0 || Moaref
													.length() == 11)
											&& (Moaref.length() == 0 || (M2[0] == '0' && M2[1] == '9'))) {

										// Stored as column 5 of the TInfo row.
										String Lan = "TFA";

										// When editing, existing TInfo rows are marked
										// Language='Remove' and a REGChange setting is added
										// before the new row is inserted, only when the serial
										// check below lets that row be written.
										if (StoragePaths.EditAccont && StoragePaths.SD() != null && StoragePaths.SD().indexOf("00000000000000")<0) {
											InfoDatabase
													.RunQuery("Update TInfo set Language='Remove'");
											InfoDatabase
													.RunQuery("insert into TSettingApp values('REGChange','REGChange')");
											StoragePaths.EditAccont = false;

										}
										
										// The row is written only when StoragePaths.SD() returns a
										// value without fourteen consecutive zeros. Otherwise a
										// fixed message is shown and nothing is saved.
										if (StoragePaths.SD() != null && StoragePaths.SD().indexOf("00000000000000")<0) {
										
										// Single quotes in user text are doubled so the SQL
										// literal stays closed; the province name comes from the
										// fixed array and is not escaped. The column order 'SER',
										// name, email, province, mobile, Lan, referrer gives the
										// indexes 1, 2, 4 and 6 that onCreate reads back.
										InfoDatabase
												.RunQuery("Insert Into TInfo values('SER','"
														+ NF.replace("'", "''")
														+ "','"
														+ Email.replace("'", "''")
														+ "','"
														+ provinces[txtTel
																.getSelectedItemPosition()]
														+ "','"
														+ Mob.replace("'", "''")
														+ "','"
														+ Lan
														+ "','"
														+ Moaref.replace("'", "''")
														+ "')");
										// Saves the spinner position as IDCity, for example 7 for
										// the eighth entry, so that onCreate can restore the
										// selection.
										InfoDatabase
												.RunQuery("update TSettingApp set VAL='"
														+ txtTel.getSelectedItemPosition()
														+ "' where ID='IDCity'");

										Toast.makeText(
												getApplicationContext(),
												TextFixer
														.Tashih(RegisterActivity.this
																.getString(R.string.SuccessReg)),
												Toast.LENGTH_LONG).show();
								
										
										// finish only schedules the close, so the lines after it
										// still run and start MainActivity.
										finish();
										Intent intent = new Intent(RegisterActivity.this,
												MainActivity.class);
										
										startActivity(intent);

										}
										else
										{
											
											Toast.makeText(
													getApplicationContext(),
													"شماره سریال گوشی شما مورد تایید نیست",
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												TextFixer
														.Tashih(RegisterActivity.this
																.getString(R.string.ErrorMoarf)),
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(
											getApplicationContext(),
											TextFixer
													.Tashih(RegisterActivity.this
															.getString(R.string.ErrorMob)),
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(
										getApplicationContext(),
										TextFixer
												.Tashih(RegisterActivity.this
														.getString(R.string.ErrorEmail)),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									getApplicationContext(),
									TextFixer
											.Tashih("از کارکترهای غیر مجاز در نام خود استفاده کردید !"),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								getApplicationContext(),
								TextFixer
										.Tashih("نام شما باید فارسی و بیش از 4 کارکتر باشد"),
								Toast.LENGTH_LONG).show();

					}

				}
			} catch (Exception e) {
				// Any exception from validation, StoragePaths.SD() or the database calls ends here
				// with a generic toast, and the form stays open.
				Toast.makeText(getApplicationContext(),
						TextFixer.Tashih("خطا در ثبت اطلاعات"),
						Toast.LENGTH_LONG).show();
			}
		}

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Applies labels and fonts again whenever an item is chosen in a spinner that uses
			// this listener.
			Language();

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	@Override
	public void setTitle(CharSequence title) {

		// Overridden so that every setTitle call, including the one from Language, also styles the
		// header view R.id.Title from AppSettings values. parseFloat and Color.parseColor run
		// outside the try below, so a malformed SizeHeader or ColorHeader throws to the caller.
		TextView txtTitle = (TextView) findViewById(R.id.Title);
		txtTitle.setText(title);

		Typeface tf = Typeface.createFromAsset(txtTitle.getContext()
				.getAssets(), "font/" + AppSettings.dataString("FontHeader")
				+ ".ttf");

		txtTitle.setTypeface(tf);
		txtTitle.setTextSize(Float.parseFloat(AppSettings
				.dataString("SizeHeader")));
		txtTitle.setTextColor(Color.parseColor(AppSettings
				.dataString("ColorHeader")));

		Button btnRefresh = (Button) findViewById(R.id.TitleUpdate);
		btnRefresh.setBackgroundResource(R.layout.c);
		try {
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable. Any exception while applying the backgrounds is ignored, and
			// the title is still set.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

				RelativeLayout Icn = (RelativeLayout) findViewById(R.id.Title44);
				Icn.setBackgroundDrawable(AppSettings.data("head"));

				LinearLayout Icn2 = (LinearLayout) findViewById(R.id.x);
				Icn2.setBackgroundDrawable(AppSettings
						.data("backgroundother"));
			} else {

				RelativeLayout Icn = (RelativeLayout) findViewById(R.id.Title44);
				LinearLayout Icn2 = (LinearLayout) findViewById(R.id.x);

				Icn.setBackground(AppSettings.data("head"));
				Icn2.setBackground(AppSettings.data("backgroundother"));

			}
		} catch (Exception ex) {
		}

		// The framework title is updated only after the custom header has been styled.
		super.setTitle(title);
	}

}
