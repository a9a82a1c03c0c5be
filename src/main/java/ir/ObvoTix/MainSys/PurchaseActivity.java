/*
 * Shows three purchase options for either a subscription or a ticket count, chosen by the static
 * ISBillet flag, and asks the server for a payment page for the chosen one. onCreate starts
 * FunectionUpdate, whose worker thread fetches a "~"-separated option string and posts it to
 * myHandlerCheckBox, which fills the radio labels and stores the current value in DateOrginal.
 * Checking a radio calls DateSet to preview the value after payment. Pay stores the choice in the
 * static IDSelect before FunectionCreateURL requests a URL on another thread, and myHandlerBank
 * then opens that URL on the UI thread.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends Activity {
	RadioButton C1;
	RadioButton C2;
	RadioButton C3;
	Button BPay;
	/**
	 * ISApp is read in onCreate, where it triggers a one-time dialog and is cleared.
	 */
	public static Boolean ISApp = false;
	/**
	 * ISBillet picks ticket mode over subscription mode in every branch below.
	 */
	public static Boolean ISBillet = false;
	/**
	 * Holds "<code>~<label>" once Pay is pressed, and the value "0" makes FunectionCreateURL do
	 * nothing. Being static, it carries over into later instances of this activity.
	 */
	public static String IDSelect = "0";
	TextView TCoomand;
	TextView txtDateBuy;
	/**
	 * Holds the current expiry as Y/M/D in subscription mode or a ticket count in ticket mode, and
	 * stays empty until the server reply arrives.
	 */
	String DateOrginal = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back calls onLowMemory and finish, then still passes the key on to super.
			onLowMemory();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This handler is created on the UI thread when the activity is constructed, so handleMessage
	 * runs there and may touch views.
	 */
	Handler myHandlerCheckBox = new Handler() {
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			try {
				// Expects at least four parts, as in a~b~c~d: three radio labels, then the current
				// value. A shorter or null reply throws and is swallowed, which leaves the labels
				// as they were.
				String[] Sp1 = obj.split("~");
				
				C1.setText(TextFixer.Tashih(Sp1[0]));
				C2.setText(TextFixer.Tashih(Sp1[1]));
				C3.setText(TextFixer.Tashih(Sp1[2]));
				DateOrginal =  Sp1[3];
				
				if (!ISBillet)
					txtDateBuy.setText(TextFixer.Tashih("تاریخ فعال بودن اشتراک شما : ") + DateOrginal);
				else
					txtDateBuy.setText(TextFixer.Tashih("تعداد بلیط های شما : ") + DateOrginal);

			} catch (Exception e) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so that failures during setup also reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.g);
		} catch (Exception e0) {
		}

		// These static fields are shared with other classes, and ServerApi.activeContext now
		// points at this activity.
		StoragePaths.PathSave = this.getFilesDir().getAbsolutePath();
		ServerApi.activeContext = this;
		AppSettings.manager = getPackageManager();

		TCoomand = (TextView) findViewById(R.id.txtCommandBuy);
		txtDateBuy = (TextView) findViewById(R.id.txtDateBuy);
		C1 = (RadioButton) findViewById(R.id.radioButton1);
		// Each radio recomputes the preview on any change of check state.
		C1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				DateSet();
			}
		});
		C2 = (RadioButton) findViewById(R.id.radioButton2);
		C2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				DateSet();
			}
		});
		C3 = (RadioButton) findViewById(R.id.radioButton3);
		C3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				DateSet();
			}
		});

		BPay = (Button) findViewById(R.id.btnPay);
		BPay.setText(TextFixer.Tashih(getString(R.string.Pay)));
		BPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The code sent to the server is 1, 2 or 3 in subscription mode and 10, 11 or 12
				// in ticket mode. It is joined by ~ with the radio's text, as in 11~label.
				if (C1.isChecked()) {
					if (!ISBillet)
						IDSelect = "1" + "~" + C1.getText();
					else
						IDSelect = "10" + "~" + C1.getText();
				} else if (C2.isChecked()) {
					if (!ISBillet)
						IDSelect = "2" + "~" + C2.getText();
					else
						IDSelect = "11" + "~" + C2.getText();
				} else if (C3.isChecked()) {
					if (!ISBillet)
						IDSelect = "3" + "~" + C3.getText();
					else
						IDSelect = "12" + "~" + C3.getText();
				} else {
					// With nothing checked, IDSelect stays unchanged and no dialog opens.
					Toast.makeText(
							PurchaseActivity.this,
							TextFixer
									.Tashih("یکی از گزینه های پرداخت انتخاب نمایید"),
							Toast.LENGTH_LONG).show();
					return;
				}

				// The dialog shows the label half of IDSelect, and only the positive button starts
				// the payment request.
				new AlertDialog.Builder(PurchaseActivity.this)
						.setTitle(TextFixer.Tashih("پرداخت آنلاین"))
						.setPositiveButton(
								TextFixer
										.Tashih("اتصال به صفحه انتخاب بانک کارت شما و سپس اتصال به صفحه بانک برای پرداخت وجه"),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										FunectionCreateURL();
									}
								})
						.setNegativeButton(
								TextFixer.Tashih("بازگشت"),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								})
						.setMessage(IDSelect.split("~")[1]).show();
			}
		});

		Typeface tf = Typeface.createFromAsset(TCoomand.getContext()
				.getAssets(), "font/BHoma.ttf");
		TCoomand.setTypeface(tf);
		C1.setTypeface(tf);
		C2.setTypeface(tf);
		C3.setTypeface(tf);
		BPay.setTypeface(tf);

		// Starts the background fetch, and its progress dialog stays up until the worker finishes.
		FunectionUpdate();

		// ISApp is cleared at once so the dialog shows only for this launch. Its positive button
		// just dismisses it, while the negative one closes the activity.
		if (ISApp) {
			ISApp = false;

			new AlertDialog.Builder(this)
					.setTitle(TextFixer.Tashih("تمدید اشتراک"))
					.setPositiveButton(
							TextFixer.Tashih("تمدید اشتراک هم اکنون"),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							})
					.setNegativeButton(
							TextFixer.Tashih("بازگشت"),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									finish();
								}
							})
					.setMessage(
							TextFixer
									.Tashih("\u0627\u0634\u062a\u0631\u0627\u06a9 \u0634\u0645\u0627 \u067e\u0627\u06cc\u0627\u0646 \u0646\u0631\u0633\u06cc\u062f\u0647 \u0627\u0633\u062a \u0627\u0645\u0627 \u062a\u0639\u062f\u0627\u062f \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u0647\u0627 \u0622\u0646\u062f\u0631\u0648\u06cc\u062f \u0634\u0645\u0627 \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0631\u0633\u06cc\u062f\u0647 \u0627\u0633\u062a \u0634\u0645\u0627 \u062f\u0631 \u062d\u0627\u0644 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0628\u0647 \u0635\u0648\u0631\u062a \u0631\u0627\u06cc\u06af\u0627\u0646 \u0647\u0633\u062a\u06cc\u062f\n\u067e\u0633 \u0627\u0632 \u062a\u0645\u062f\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0628\u0647 \u0635\u0648\u0631\u062a \u0646\u0627\u0645\u062d\u062f\u0648\u062f \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062f\u0627\u0646\u0644\u0648\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f\n\u062a\u0645\u062f\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0622\u0633\u0627\u0646 \u0645\u06cc\u0628\u0627\u0634\u062f")).show();
		}

		// This call goes through the overridden setTitle below, which also styles the header.
		setTitle(TextFixer.Tashih("تمدید اشتراک"));
	}

	private void DateSet() {
		try {
			if (C1.isChecked()) {
				if (!ISBillet) {
					// The subscription preview adds 2 to the month of Y/M/D and wraps once past
					// 12, adding a year. Month 11 gives 13, which becomes 1 with year+1. The month
					// prints without a leading zero, while the day keeps its original text.
					String[] Sp = DateOrginal.split("/");
					int Years = Integer.parseInt(Sp[0]);
					int Month = Integer.parseInt(Sp[1]) + 2;

					if (Month > 12) {
						Month = Month - 12;
						Years = Years + 1;
					}

					txtDateBuy.setText(TextFixer
							.Tashih("تاریخ فعال بودن اشتراک شما : ")
							+ DateOrginal
							+ TextFixer
									.Tashih("\nپس از پرداخت گزینه مورد نظر : ")
							+ Years + "/" + Month + "/" + Sp[2]);

				} else {
					// The ticket preview adds 1 to the count.
					txtDateBuy.setText(TextFixer.Tashih("تعداد بلیط های شما : ")
							+ DateOrginal
							+ TextFixer
									.Tashih("\nتعداد بلیط ها پس از پرداخت مورد نظر : ")
							+ (Integer.parseInt(DateOrginal) + 1));
				}
			} else if (C2.isChecked()) {
				if (!ISBillet) {
					String[] Sp = DateOrginal.split("/");
					int Years = Integer.parseInt(Sp[0]);
					// Same as above with 3 months, so month 11 becomes month 2 of the next year.
					int Month = Integer.parseInt(Sp[1]) + 3;

					if (Month > 12) {
						Month = Month - 12;
						Years = Years + 1;
					}

					txtDateBuy.setText(TextFixer
							.Tashih("تاریخ فعال بودن اشتراک شما : ")
							+ DateOrginal
							+ TextFixer
									.Tashih("\nپس از پرداخت گزینه مورد نظر : ")
							+ Years + "/" + Month + "/" + Sp[2]);
				} else {
					// The ticket count rises by 3 for the second option.
					txtDateBuy.setText(TextFixer.Tashih("تعداد بلیط های شما : ")
							+ DateOrginal
							+ TextFixer
									.Tashih("\nتعداد بلیط ها پس از پرداخت مورد نظر : ")
							+ (Integer.parseInt(DateOrginal) + 3));
				}
			} else if (C3.isChecked()) {
				if (!ISBillet) {
					String[] Sp = DateOrginal.split("/");
					int Years = Integer.parseInt(Sp[0]);
					// Adds 4 months. For an input month from 1 to 12 the sum is at most 16, so one
					// wrap is enough.
					int Month = Integer.parseInt(Sp[1]) + 4;

					if (Month > 12) {
						Month = Month - 12;
						Years = Years + 1;
					}

					txtDateBuy.setText(TextFixer
							.Tashih("تاریخ فعال بودن اشتراک شما : ")
							+ DateOrginal
							+ TextFixer
									.Tashih("\nپس از پرداخت گزینه مورد نظر : ")
							+ Years + "/" + Month + "/" + Sp[2]);
				} else {
					// Adds 5 tickets for the third option.
					txtDateBuy.setText(TextFixer.Tashih("تعداد بلیط های شما : ")
							+ DateOrginal
							+ TextFixer
									.Tashih("\nتعداد بلیط ها پس از پرداخت مورد نظر : ")
							+ (Integer.parseInt(DateOrginal) + 5));
				}
			}
		} catch (Exception e) {
			// Any parse failure closes the activity. One example is checking a radio while
			// DateOrginal is still empty.
			finish();
		}
	}

	private void FunectionUpdate() {
		// The dialog is shown on the UI thread, and the worker dismisses it on both success and
		// failure.
		final ProgressDialog D = ProgressDialog.show(this, "",
				TextFixer.Tashih(getString(R.string.MUpdate)));
		TextView text = (TextView) D.findViewById(android.R.id.message);

		Typeface tf = Typeface.createFromAsset(D.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontUpdates") + ".ttf");
		text.setTypeface(tf);

		// The toasts are built here on the UI thread and only shown from the worker.
		final Toast T2 = Toast.makeText(
				PurchaseActivity.this,
				TextFixer.Tashih(getString(R.string.ErrorUpdate)),
				Toast.LENGTH_LONG);
		final Toast T4 = Toast.makeText(getApplicationContext(),
				TextFixer.Tashih(getString(R.string.ErrorHost)),
				Toast.LENGTH_LONG);

		Thread T1 = new Thread(new Runnable() {
			public void run() {
				try {
					String Data;
					
					// ListBuy1 is used in subscription mode and ListBuy2 in ticket mode.
					if (!ISBillet)
						Data = ServerApi.ListBuy1();
					else
						Data = ServerApi.ListBuy2();
					
					// The reply goes through the handler because views may only be changed on the
					// UI thread.
					Message msg = myHandlerCheckBox.obtainMessage(1, Data);
					myHandlerCheckBox.sendMessage(msg);
					D.dismiss();
				} catch (Throwable e) {
					D.dismiss();
					// A "No route to host" message picks the host-error toast, and any other
					// failure gets the generic update error.
					if ("No route to host".equals(e.getMessage()))
						T4.show();
					else
						T2.show();
				}
			}
		});
		T1.start();
	}

	Handler myHandlerBank = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String Data = (String) msg.obj;

				try {
					// Opens the payment URL in whatever activity handles ACTION_VIEW. If none
					// does, startActivity throws and the exception message is shown as a toast.
					Intent sharingIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Data));
					startActivity(sharingIntent);
				} catch (Throwable e) {
					Toast.makeText(PurchaseActivity.this.getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} catch (Exception x) {
				Toast.makeText(PurchaseActivity.this.getApplicationContext(),
						x.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	List<String> ID = new ArrayList<String>();

	private void FunectionCreateURL() {
		ID.clear();
		final ProgressDialog D2 = ProgressDialog.show(this, "",
				TextFixer.Tashih(getString(R.string.MUpdate)));
		TextView text2 = (TextView) D2.findViewById(android.R.id.message);

		Typeface tf2 = Typeface.createFromAsset(D2.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontUpdates") + ".ttf");
		text2.setTypeface(tf2);

		final Toast T3 = Toast.makeText(getApplicationContext(),
				TextFixer.Tashih(getString(R.string.ErrorUpdate)),
				Toast.LENGTH_LONG);

		Thread T2 = new Thread(new Runnable() {
			public void run() {
				try {
					// Only the code before ~ is sent, together with a fixed "1". A null reply just
					// closes the dialog with no message.
					if (IDSelect.compareTo("0") != 0) {
						String Data = ServerApi.CreateURLPay(
								IDSelect.split("~")[0], "1");
						if (Data == null)
							D2.dismiss();
						else {
							Message msg = myHandlerBank.obtainMessage(1, Data);
							myHandlerBank.sendMessage(msg);
							D2.dismiss();
						}
					}
				} catch (Throwable e) {
					// Any failure shows the generic update error and closes the dialog.
					T3.show();
					D2.dismiss();
				}
			}
		});
		T2.start();
	}

	@Override
	public void setTitle(CharSequence title) {
		// The header font, size and color come from AppSettings strings. A size that is not a
		// float, or a color Color.parseColor rejects, throws here, outside the try below.
		TextView T = (TextView) findViewById(R.id.Title);
		T.setText(title);

		Typeface tf = Typeface.createFromAsset(T.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf");
		T.setTypeface(tf);
		T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));

		Button B2 = (Button) findViewById(R.id.TitleUpdate);
		B2.setBackgroundResource(R.layout.c);

		try {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			// Any error while setting the backgrounds is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) (this.findViewById(R.id.Title44)))
						.setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) (this.findViewById(R.id.g)))
						.setBackgroundDrawable(AppSettings
								.data("backgroundother"));
			} else {
				((RelativeLayout) (this.findViewById(R.id.Title44)))
						.setBackground(AppSettings.data("head"));
				((LinearLayout) (this.findViewById(R.id.g)))
						.setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception x) {
		}

		// super.setTitle still runs, so the activity's own title matches the header text.
		super.setTitle(title);
	}
}
