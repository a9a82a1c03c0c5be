/*
 * Runs one conversation screen. It pulls the message history for the id in IDMessage a page at a
 * time, shows it in a list, sends typed text with a chosen color and inline emoticon codes, and
 * lets the user fetch or upload attached files. Server calls run on plain threads and hand their
 * results back through Handlers: FunectionUpdate feeds myHandler2 and SetData, RunSend feeds
 * myHandlerREF (which resets paging and reloads), and FunectionCreateLink feeds myHandler3. Paging
 * state lives in messages, LastRow and LoadFirst. A reset replaces the list and sets LoadFirst so
 * that the next SetData builds a fresh adapter, while later pages are placed in front of the rows
 * already shown. IDMessage and NameUser are static and shared, so each instance keeps its own
 * copies and writes them back on resume and on broadcasts.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChatActivity extends Activity {
	/**
	 * Static, so one value is shared by every ChatActivity instance and any other class that
	 * writes it. onCreate copies this instance's pair into IDMessageB and NameUserB so that
	 * onResume and the broadcast receiver can put them back.
	 */
	public static String IDMessage = "0", NameUser = "";
	/**
	 * SetData appends the open conversation's id here once for each sender-flagged unread record
	 * it parses, so one id can be added several times in a single page.
	 */
	public static List<String> ReadNEWCODE = new ArrayList<String>();
	/**
	 * Rows in display order. The adapter built in SetData holds this very list, so later pages are
	 * merged into it in place. A reset must assign a new list and set LoadFirst together so that a
	 * new adapter is built around the new list.
	 */
	List<RecordMenuMessage> messages;
	ListView listView;
	EditText txtText;
	/**
	 * LoadFirst stays true until the first page has been shown with Search at "0". While it is
	 * true, SetData builds a new adapter and onResume skips its reload.
	 */
	boolean LoadFirst, UpdateState;
	/**
	 * LastRow is the paging cursor sent to ListSandoghMessage. It is "0" for the first page, then
	 * the ID of the record at index 0 after each page that had records.
	 */
	String LastRow, Search;
	LinearLayout LinerLoad;
	/**
	 * Receives "Select~Reply" from FunectionCreateLink. Splitting on "~" puts Select in DataX[0]
	 * and Reply's own fields after it, so a Reply of "u~a~n" with Select 0 gives DataX
	 * {"0","u","a","n"}; this downloads "u" and passes "n" as the last argument. Select 1 instead
	 * hands DataX[1] to another app through a chooser. Any exception, such as a Reply with too few
	 * fields, is swallowed.
	 */
	Handler myHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg2) {
			try {
				String[] DataX = ((String) msg2.obj).split("~");
				if (DataX[0].compareTo("1") == 0) {
					Intent intent = IntentHelper.OpenURL(DataX[1], "دانلود منیجر را انتخاب نمایید");
					// The chosen app starts in its own task and is kept out of the recent-apps
					// list.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
				} else {
					FileDownloader.DownloadFromUrl("فایل صندوق", DataX[1], FileDownloader.PathFile.OtherDownload, true, true,false, ChatActivity.this, DataX[3]);
					Intent I = new Intent(ChatActivity.this, DownloadProgressActivity.class);
					startActivity(I);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}
			} catch (Exception e) {
			}
		};
	};
	/**
	 * Runs on the UI thread after RunSend succeeds and ignores the message content. It clears the
	 * input, resets paging and fetches the first page again. The sent text is not added to the
	 * list locally; it appears when the reloaded page contains it.
	 */
	Handler myHandlerREF = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				messages = new ArrayList<RecordMenuMessage>();
				LoadFirst = true;
				LastRow = "0";
				UpdateState = false;
				Search = "0";
				// Sets the shared HomeActivity.RefreshResume flag; every reset path in this class
				// sets it.
				HomeActivity.RefreshResume = true;
				txtText.setText("");
				LinerLoad.setVisibility(View.VISIBLE);
				// setTitle is overridden below and also rebinds the title-bar buttons, so this
				// call refreshes those buttons as well as the text.
				ChatActivity.this.setTitle(TextFixer.Tashih("پیام " + NameUser));
				txtText.setHint(NameUser);
				FunectionUpdate();
			} catch (Exception e) {
			}
		};
	};
	/**
	 * Shows a non-cancelable error dialog on the UI thread. msg.obj is an Integer: 0 picks the
	 * internet-error text, 1 the server-error text, and any other value leaves the layout's
	 * default text. FunectionUpdate only ever sends 0.
	 */
	Handler HandleErrorUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Integer Data = (Integer) msg.obj;
			LayoutInflater factory = LayoutInflater.from(ChatActivity.this);
			// A new layout is inflated for each dialog, so this TextView is separate from the
			// loading panel's txtprogressupdate in the activity layout.
			final View textEntryView = factory.inflate(R.layout.lo, null);
			TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);
			Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
			TEXT.setTypeface(tf);
			AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
			builder.setView(textEntryView);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);
			// Retry calls FunectionUpdate with LastRow and the other paging state unchanged, so
			// the page that failed is requested again.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							FunectionUpdate();
						}
					});

			// Cancel only hides the loading panel; rows already shown stay in the list.
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							LinerLoad.setVisibility(View.GONE);
						}
					});
			switch (Data) {
			case 0:
				TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
				break;
			case 1:
				TEXT.setText(TextFixer.Tashih(getString(R.string.ServerError)));
				break;
			}
			alertDialog.show();
		};
	};
	/**
	 * Delivers one page of raw server text from FunectionUpdate to SetData on the UI thread.
	 */
	Handler myHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg2) {
			try {
				// On the first load the loading panel is hidden whether or not data came back.
				if (LoadFirst)
					LinerLoad.setVisibility(View.GONE);
				String Data = (String) msg2.obj;
				if (Data != null && Data.compareTo("") != 0) {
					SetData(Data);
				} else {
					// An empty or null reply on a later page means the server returned no more
					// records, so the load-older button is hidden. On the first load an empty
					// reply builds no adapter, and LoadFirst stays true.
					if (!LoadFirst) {
						((Button) vfooter.findViewById(R.id.btnLoading)).setVisibility(View.GONE);
					}
				}
			} catch (Throwable T) {

			}
		};
	};
	/**
	 * Stores msg.obj into the shared StoragePaths.applist. An obj that is not a List throws
	 * ClassCastException, which is swallowed.
	 */
	Handler myHandelList = new Handler() {
		@Override
		public void handleMessage(Message msg2) {
			try {

				StoragePaths.applist = (List) msg2.obj;
			} catch (Exception e) {
			}
		};
	};
	/**
	 * Holds the file-browser dialog created last. Its back and cancel buttons dismiss whatever
	 * this field holds at click time.
	 */
	AlertDialog alertDialog;
	/**
	 * This instance's own conversation id and name, set once in onCreate from the launching
	 * intent.
	 */
	String IDMessageB = "0", NameUserB = "";

	/**
	 * Re-applies this instance's id and name to the shared statics. If a page has already been
	 * shown (LoadFirst false), it resets paging and reloads from the first page. While the page
	 * fetched by onCreate is still pending, LoadFirst is true and no second fetch starts.
	 */
	@Override
	protected void onResume() {
		// Another chat screen may have changed the shared id and name meanwhile.
		IDMessage = IDMessageB;
		NameUser = NameUserB;
		if (!LoadFirst) {
			messages = new ArrayList<RecordMenuMessage>();
			LoadFirst = true;
			LastRow = "0";
			UpdateState = false;
			Search = "0";
			HomeActivity.RefreshResume = true;
			txtText.setText("");
			LinerLoad.setVisibility(View.VISIBLE);
			ChatActivity.this.setTitle(TextFixer.Tashih("پیام " + NameUser));
			txtText.setHint(NameUser);
			FunectionUpdate();
		}
		super.onResume();
	}

	/**
	 * Null until SetData shows the first page; scrollMyListViewToBottom reads it from a posted
	 * runnable.
	 */
	ChatMessageAdapter messageAdapter = null;
	/**
	 * Added as a list header, not a footer, and holds the load-older button. It is inflated once
	 * per activity and kept across resets, so addHeaderView runs only once.
	 */
	View vfooter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// just for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(ChatActivity.this));
		setContentView(R.layout.mvs);
		// These shared statics are pointed at this activity and its storage.
		// ServerApi.activeContext is also reset in the save and restore callbacks.
		StoragePaths.PathSave = this.getFilesDir().getAbsolutePath();
		AppSettings.manager = this.getPackageManager();
		ServerApi.activeContext = this;
		LoadFirst = true;
		LastRow = "0";
		UpdateState = false;
		Search = "0";
		messages = new ArrayList<RecordMenuMessage>();
		LinerLoad = (LinearLayout) findViewById(R.id.panelupdatelist);
		TextView TEXT = (TextView) findViewById(R.id.txtprogressupdate);
		TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
		// The font file is assets/font/ followed by the FontUpdates setting and ".ttf".
		Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
		TEXT.setTypeface(tf);
		listView = (ListView) findViewById(R.id.listallsms);
		txtText = (EditText) findViewById(R.id.SendMessage);
		txtText.requestFocus();
		// Whenever the input gains focus, the list scrolls to its last row.
		txtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					scrollMyListViewToBottom();
				}
			}
		});
		ImageView btnrel = (ImageView) findViewById(R.id.btnSendSMS);
		btnrel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RunSend();
			}
		});

		ImageView btnsym = (ImageView) findViewById(R.id.btnSelectsym);
		btnsym.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowDialog();
			}
		});
		ImageView color = (ImageView) findViewById(R.id.btnSelectColor);
		color.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The picker starts at 0xff4488cc. A pick sets the input's text color and stores
				// the ARGB value as hex; for example, 0xff4488cc gives "#ff4488cc", which RunSend
				// appends to every message.
				ColorPickerDialog cpd = new ColorPickerDialog(ChatActivity.this, 0xff4488cc, new ColorPickerDialog.OnColorSelectedListener() {
					public void colorSelected(Integer color) {
						txtText.setTextColor(color);
						ColorSelect = "#" + Integer.toHexString(color);
					}
				});
				cpd.setTitle(TextFixer.Tashih("رنگ خود را انتخاب نمایید"));
				cpd.show();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg, long arg3) {
				// Position 0 is the load-older header, so the adapter index is the position minus
				// one.
				final int arg2 = arg - 1;
				String[] pms;
				// A "~" anywhere in the text marks a file message, which gets two extra download
				// actions. The array order is what the switch below matches on.
				if (messages.get(arg2).Text.indexOf("~", 0) >= 0) {
					pms = new String[] { TextFixer.Tashih("مشاهده اطلاعات پیام"), TextFixer.Tashih("حذف پیام"), TextFixer.Tashih("ارسال پیام"), TextFixer.Tashih("دانلود فایل"), TextFixer.Tashih("دانلود فایل از دانلود منیجر") };
				} else
					pms = new String[] { TextFixer.Tashih("مشاهده اطلاعات پیام"), TextFixer.Tashih("حذف پیام"), TextFixer.Tashih("ارسال پیام") };
				// ChoiceIndex is a field shared by every dialog, so it is reset here to match the
				// preselected item 0.
				ChoiceIndex = 0;
				new AlertDialog.Builder(ChatActivity.this).setSingleChoiceItems(pms, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ChoiceIndex = whichButton;
					}
				}).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// ChoiceIndex holds the last radio choice and starts at 0, so pressing Next
						// without touching the list views the message info.
						switch (ChoiceIndex) {
						case 0:
							new AlertDialog.Builder(ChatActivity.this).setTitle(TextFixer.Tashih("اطلاعات پیام")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).setMessage(TextFixer.Tashih(messages.get(arg2).Date)).show();
							break;
						case 1:
							// ID is a String, so this resolves to FunectionRemove(String), which
							// deletes through RemoveEmail and restarts the screen, not to the int
							// overload further down.
							FunectionRemove(messages.get(arg2).ID);
							break;
						case 2:
							// File messages hold a "~"-marked number rather than text, so they are
							// not handed to the SMS app.
							if (messages.get(arg2).Text.indexOf("~", 0) >= 0) {
								Toast.makeText(ChatActivity.this, TextFixer.Tashih("فایل را ابتدا دانلود نمایید"), Toast.LENGTH_LONG).show();
							} else {
								// Opens the device's SMS composer with no recipient and the
								// message text as the body.
								Intent I = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
								I.putExtra("sms_body", messages.get(arg2).Text);
								startActivity(I);
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							}
							break;
						case 3:
							// The file id is the text with every "~" removed; for example, "~57"
							// gives 57. A non-numeric remainder throws NumberFormatException in
							// this click handler. Select 0 downloads in-app and Select 1 goes to
							// an external app, and each passes the same value as linkType.
							FunectionCreateLink(0, Integer.parseInt(messages.get(arg2).Text.replace("~", "")), 0);
							break;
						case 4:
							FunectionCreateLink(1, Integer.parseInt(messages.get(arg2).Text.replace("~", "")), 1);
							break;
						}
					}
				}).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), null).create().show();
			}
		});
		// The IDSeter and Name extras set the conversation; both the statics and this instance's
		// copies receive them.
		Intent I = getIntent();
		IDMessageB = IDMessage = I.getStringExtra("IDSeter");
		NameUserB = NameUser = I.getStringExtra("Name");
		this.setTitle(TextFixer.Tashih("پیام " + NameUser));
		txtText.setHint(NameUser);
		// LoadFirst was set true above, so this always starts the first fetch.
		if (LoadFirst) {
			UpdateState = true;
			FunectionUpdate();
		}
		// Any broadcast with this action reloads the conversation from the first page.
		IntentFilter intentFilter = new IntentFilter("ir.ObvoTix.MainSys");

		BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// With an empty input, the reload uses whatever IDMessage currently holds. With
				// typed text, the instance's own id and name are restored first. Neither branch
				// clears the input, so typed text survives the reload.
				if (txtText.getText().toString().compareTo("") == 0) {
					messages = new ArrayList<RecordMenuMessage>();
					LoadFirst = true;
					LastRow = "0";
					UpdateState = false;
					Search = "0";
					HomeActivity.RefreshResume = true;
					LinerLoad.setVisibility(View.VISIBLE);
					ChatActivity.this.setTitle(TextFixer.Tashih("پیام " + NameUser));
					txtText.setHint(NameUser);
					FunectionUpdate();
				} else {
					IDMessage = IDMessageB;
					NameUser = NameUserB;
					messages = new ArrayList<RecordMenuMessage>();
					LoadFirst = true;
					LastRow = "0";
					UpdateState = false;
					Search = "0";
					HomeActivity.RefreshResume = true;
					LinerLoad.setVisibility(View.VISIBLE);
					ChatActivity.this.setTitle(TextFixer.Tashih("پیام " + NameUser));
					txtText.setHint(NameUser);
					FunectionUpdate();
				}
			}
		};
		registerReceiver(mReceiver, intentFilter);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Index of the last radio item picked in the message-action dialog.
	 */
	int ChoiceIndex = 0;
	/**
	 * Sends the input text on a background thread. Empty text and text containing any separator
	 * character are refused locally with a toast. Otherwise a progress dialog stays up until the
	 * server call returns.
	 */
	private void RunSend() {
		if (txtText.getText().toString().compareTo("") == 0) {
			Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.NoText)), Toast.LENGTH_LONG).show();
		} else {
			final ProgressDialog progressDialog = ProgressDialog.show(ChatActivity.this, TextFixer.Tashih(getString(R.string.SendTitle)), TextFixer.Tashih(getString(R.string.SendMessage)));
			// The toasts are built here on the UI thread; T3 is later shown through runOnUiThread.
			final Toast T3 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
			Toast T4 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.Error)) + " +", Toast.LENGTH_LONG);
			// these characters are used as separators in the server protocol
			if (txtText.getText().toString().indexOf("~", 0) >= 0 || txtText.getText().toString().indexOf("`", 0) >= 0 || txtText.getText().toString().indexOf("×", 0) >= 0) {
				T4.show();
				progressDialog.dismiss();
			} else
				new Thread(new Runnable() {
					public void run() {
						// The text is read once at thread start and reused to restore the field if
						// the send fails.
						final String Text = txtText.getText().toString();
						try {
							ServerApi.SendSMS("SEM~" + "`" + IDMessage, Text + "\u021d"+ColorSelect);

							progressDialog.dismiss();
							// The what code is arbitrary; myHandlerREF ignores both it and the
							// object.
							Message msg2 = myHandlerREF.obtainMessage(13836742, "1");

							myHandlerREF.sendMessage(msg2);
						} catch (Throwable T) {
							progressDialog.dismiss();
							T.printStackTrace();
							// On failure the typed text is put back, so the message is not lost;
							// views belong to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									T3.show();
									txtText.setText(Text);
								}
							});
						}
					}
				}).start();
		}
	}

	/**
	 * Hex color appended to each sent message; it is black until the picker is used.
	 */
	String ColorSelect = "#000000";
	String StateSelect = "";
	/**
	 * Parses one page of server text and merges it into the list. The text is split on "×" into
	 * groups of five fields per record plus one trailing flag field, and the new records go in
	 * front of the rows already shown. Any exception is caught and ends the method with nothing
	 * reported.
	 */
	public void SetData(String Data) {
		try {
			// Example: 11 fields give (11 - 1) / 5 = 2 records, with field 10 as the flag. A
			// leftover partial record is dropped by the integer division.
			String[] DataResult = Data.split("×");
			// each record has five fields: ID, text, date, sender flag, read flag
			int CountRow = (DataResult.length - 1) / 5;
			// A trailing "0" hides the send panel; any other value shows it.
			if (DataResult[DataResult.length - 1].compareTo("0") == 0)
				((RelativeLayout) findViewById(R.id.PanelSend)).setVisibility(View.GONE);
			else
				((RelativeLayout) findViewById(R.id.PanelSend)).setVisibility(View.VISIBLE);
			RecordMenuMessage record;
			final int ExistData;
			// LiBack copies the rows already shown so they can be appended after the new page.
			List<RecordMenuMessage> LiBack = new ArrayList<RecordMenuMessage>();
			List<RecordMenuMessage> LiAdd = new ArrayList<RecordMenuMessage>();
			LiBack.addAll(messages);

			// Clearing instead of reassigning keeps the list object the adapter already holds.
			messages.clear();

			// Records are read last to first, so the server's final record ends up at index 0. Its
			// ID becomes LastRow, the cursor passed to the next ListSandoghMessage call. With zero
			// records the loop does not run and LastRow stays.
			for (int i = (CountRow - 1); i != -1; i--) {
				int j = i * 5;
				record = new RecordMenuMessage();
				record.ID = DataResult[0 + j];
				String[] TEXT=DataResult[1 + j].split("\u021d");
				record.Text = TEXT[0];
				if(TEXT.length>1)
				{
					record.Color=TEXT[1];
				}
				record.Date = DataResult[2 + j];
				// Both flags are true only for the exact string "1".
				record.Me = DataResult[3 + j].compareTo("1") == 0;
				record.Reading = DataResult[4 + j].compareTo("1") == 0;
				// A record with the sender flag set and the read flag clear has the conversation's
				// notification cancelled and the partner queued in ReadNEWCODE (the service notifies
				// under the partner id), and the inbox count drops by one, never below zero.
				if (!record.Reading && record.Me) {
					try {
						ServiceSynceMessage.notificationManagerS.cancel(Integer.parseInt(IDMessage));
					} catch (Exception e) {
					}
					ReadNEWCODE.add(IDMessage);
					StoragePaths.Inbox--;
					if (StoragePaths.Inbox < 0)
						StoragePaths.Inbox = 0;
				}
				messages.add(record);
			}
			if (CountRow != 0)
				LastRow = messages.get(0).ID;
			// ExistData counts only this page's records, taken before the earlier-shown rows are
			// appended.
			ExistData = messages.size();
			messages.addAll(LiBack);

			// The first page gets a fresh adapter over messages. The list settings are parsed
			// here, and a bad number or color string throws into the catch below before any
			// adapter is set.
			if (LoadFirst) {
				messageAdapter = new ChatMessageAdapter(this, R.layout.pn, messages, AppSettings.dataString("FontLists1"), Integer.parseInt(AppSettings.dataString("SizeLists1")),
						Color.parseColor(AppSettings.dataString("ColorLists1")), Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
				if (vfooter == null) {
					vfooter = getLayoutInflater().inflate(R.layout.e, null);
					Button B = (Button) vfooter.findViewById(R.id.btnLoading);
					B.setText(TextFixer.Tashih(getString(R.string.LoadAgain)));
					B.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							FunectionUpdate();
						}
					});
					// The header is added before setAdapter, which older Android versions require
					// for addHeaderView.
					listView.addHeaderView(vfooter, null, false);

				}
				listView.setAdapter(messageAdapter);
			} else {
				// A later page with no records hides the load-older button.
				if (ExistData == 0)
					((Button) vfooter.findViewById(R.id.btnLoading)).setVisibility(View.GONE);
				// Posted so it runs after the list has taken the new rows. Position ExistData
				// counts the header at 0, so it selects the last row of the new page, with the
				// rows shown before following below it.
				listView.post((new Runnable() {
					public void run() {
						listView.setSelection(ExistData);
					}
				}));
				messageAdapter.notifyDataSetChanged();
			}

			// Only a first load with Search at "0" ends LoadFirst and jumps to the last row. With
			// Search set, later pages still rebuild the adapter.
			if (LoadFirst && Search.compareTo("0") == 0) {

				LoadFirst = false;
				scrollMyListViewToBottom();
			}
			UpdateState = false;
		} catch (Exception r) {

		}
	}
	/**
	 * Entries of the folder the file browser currently shows. The list is cleared and refilled for
	 * each folder and read by position in the item-click handler.
	 */
	List<RecordMenuFile> listORG = new ArrayList<RecordMenuFile>();


	/**
	 * Shows the emoticon grid. Picking cell n appends the code "-(n+100)-" to the input,
	 * re-renders the whole text with images and closes the dialog.
	 */
	void ShowDialog() {
		LayoutInflater factory;
		final View textEntryView;
		factory = LayoutInflater.from(this);
		textEntryView = factory.inflate(R.layout.gr, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final GridView Grid = (GridView) textEntryView.findViewById(R.id.myGrid);
		EmoticonGridAdapter adapter = new EmoticonGridAdapter();
		Grid.setAdapter(adapter);
		builder.setView(textEntryView);
		final AlertDialog alertDialog = builder.create();
		Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Concatenating the Editable with a String yields plain text, so spans from
				// earlier picks are dropped and getSmiledText rebuilds them all. Cell 5 appends
				// "-105-".
				txtText.setText(getSmiledText(getApplicationContext(), txtText.getText() + "-" + (arg2 + 100) + "-"));
				// Moves the cursor to the end of the rebuilt text.
				txtText.setSelection(txtText.getText().length());
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Maps each emoticon code to a drawable: 179 keys, "-100-" through "-278-", each five
	 * characters long.
	 */
	private static final HashMap<String, Integer> emoticons = new HashMap<String, Integer>();
	static {
		emoticons.put("-100-", R.drawable.e100);
		emoticons.put("-101-", R.drawable.e101);
		emoticons.put("-102-", R.drawable.e102);
		emoticons.put("-103-", R.drawable.e103);
		emoticons.put("-104-", R.drawable.e104);
		emoticons.put("-105-", R.drawable.e105);
		emoticons.put("-106-", R.drawable.e106);
		emoticons.put("-107-", R.drawable.e107);
		emoticons.put("-108-", R.drawable.e108);
		emoticons.put("-109-", R.drawable.e109);
		emoticons.put("-110-", R.drawable.e110);
		emoticons.put("-111-", R.drawable.e111);
		emoticons.put("-112-", R.drawable.e112);
		emoticons.put("-113-", R.drawable.e113);
		emoticons.put("-114-", R.drawable.e114);
		emoticons.put("-115-", R.drawable.e115);
		emoticons.put("-116-", R.drawable.e116);
		emoticons.put("-117-", R.drawable.e117);
		emoticons.put("-118-", R.drawable.e118);
		emoticons.put("-119-", R.drawable.e119);
		emoticons.put("-120-", R.drawable.e120);
		emoticons.put("-121-", R.drawable.e121);
		emoticons.put("-122-", R.drawable.e122);
		emoticons.put("-123-", R.drawable.e123);
		emoticons.put("-124-", R.drawable.e124);
		emoticons.put("-125-", R.drawable.e125);
		emoticons.put("-126-", R.drawable.e126);
		emoticons.put("-127-", R.drawable.e127);
		emoticons.put("-128-", R.drawable.e128);
		emoticons.put("-129-", R.drawable.e129);
		emoticons.put("-130-", R.drawable.e130);
		emoticons.put("-131-", R.drawable.e131);
		emoticons.put("-132-", R.drawable.e132);
		emoticons.put("-133-", R.drawable.e133);
		emoticons.put("-134-", R.drawable.e134);
		emoticons.put("-135-", R.drawable.e135);
		emoticons.put("-136-", R.drawable.e136);
		emoticons.put("-137-", R.drawable.e137);
		emoticons.put("-138-", R.drawable.e138);
		emoticons.put("-139-", R.drawable.e139);
		emoticons.put("-140-", R.drawable.e140);
		emoticons.put("-141-", R.drawable.e141);
		emoticons.put("-142-", R.drawable.e142);
		emoticons.put("-143-", R.drawable.e143);
		emoticons.put("-144-", R.drawable.e144);
		emoticons.put("-145-", R.drawable.e145);
		emoticons.put("-146-", R.drawable.e146);
		emoticons.put("-147-", R.drawable.e147);
		emoticons.put("-148-", R.drawable.e148);
		emoticons.put("-149-", R.drawable.e149);
		emoticons.put("-150-", R.drawable.e150);
		emoticons.put("-151-", R.drawable.e151);
		emoticons.put("-152-", R.drawable.e152);
		emoticons.put("-153-", R.drawable.e153);
		emoticons.put("-154-", R.drawable.e154);
		emoticons.put("-155-", R.drawable.e155);
		emoticons.put("-156-", R.drawable.e156);
		emoticons.put("-157-", R.drawable.e157);
		emoticons.put("-158-", R.drawable.e158);
		emoticons.put("-159-", R.drawable.e159);
		emoticons.put("-160-", R.drawable.e160);
		emoticons.put("-161-", R.drawable.e161);
		emoticons.put("-162-", R.drawable.e162);
		emoticons.put("-163-", R.drawable.e163);
		emoticons.put("-164-", R.drawable.e164);
		emoticons.put("-165-", R.drawable.e165);
		emoticons.put("-166-", R.drawable.e166);
		emoticons.put("-167-", R.drawable.e167);
		emoticons.put("-168-", R.drawable.e168);
		emoticons.put("-169-", R.drawable.e169);
		emoticons.put("-170-", R.drawable.e170);
		emoticons.put("-171-", R.drawable.e171);
		emoticons.put("-172-", R.drawable.e172);
		emoticons.put("-173-", R.drawable.e173);
		emoticons.put("-174-", R.drawable.e174);
		emoticons.put("-175-", R.drawable.e175);
		emoticons.put("-176-", R.drawable.e176);
		emoticons.put("-177-", R.drawable.e177);
		emoticons.put("-178-", R.drawable.e178);
		emoticons.put("-179-", R.drawable.e179);
		emoticons.put("-180-", R.drawable.e180);
		emoticons.put("-181-", R.drawable.e181);
		emoticons.put("-182-", R.drawable.e182);
		emoticons.put("-183-", R.drawable.e183);
		emoticons.put("-184-", R.drawable.e184);
		emoticons.put("-185-", R.drawable.e185);
		emoticons.put("-186-", R.drawable.e186);
		emoticons.put("-187-", R.drawable.e187);
		emoticons.put("-188-", R.drawable.e188);
		emoticons.put("-189-", R.drawable.e189);
		emoticons.put("-190-", R.drawable.e190);
		emoticons.put("-191-", R.drawable.e191);
		emoticons.put("-192-", R.drawable.e192);
		emoticons.put("-193-", R.drawable.e193);
		emoticons.put("-194-", R.drawable.e194);
		emoticons.put("-195-", R.drawable.e195);
		emoticons.put("-196-", R.drawable.e196);
		emoticons.put("-197-", R.drawable.e197);
		emoticons.put("-198-", R.drawable.e198);
		emoticons.put("-199-", R.drawable.e199);
		emoticons.put("-200-", R.drawable.e200);
		emoticons.put("-201-", R.drawable.e201);
		emoticons.put("-202-", R.drawable.e202);
		emoticons.put("-203-", R.drawable.e203);
		emoticons.put("-204-", R.drawable.e204);
		emoticons.put("-205-", R.drawable.e205);
		emoticons.put("-206-", R.drawable.e206);
		emoticons.put("-207-", R.drawable.e207);
		emoticons.put("-208-", R.drawable.e208);
		emoticons.put("-209-", R.drawable.e209);
		emoticons.put("-210-", R.drawable.e210);
		emoticons.put("-211-", R.drawable.e211);
		emoticons.put("-212-", R.drawable.e212);
		emoticons.put("-213-", R.drawable.e213);
		emoticons.put("-214-", R.drawable.e214);
		emoticons.put("-215-", R.drawable.e215);
		emoticons.put("-216-", R.drawable.e216);
		emoticons.put("-217-", R.drawable.e217);
		emoticons.put("-218-", R.drawable.e218);
		emoticons.put("-219-", R.drawable.e219);
		emoticons.put("-220-", R.drawable.e220);
		emoticons.put("-221-", R.drawable.e221);
		emoticons.put("-222-", R.drawable.e222);
		emoticons.put("-223-", R.drawable.e223);
		emoticons.put("-224-", R.drawable.e224);
		emoticons.put("-225-", R.drawable.e225);
		emoticons.put("-226-", R.drawable.e226);
		emoticons.put("-227-", R.drawable.e227);
		emoticons.put("-228-", R.drawable.e228);
		emoticons.put("-229-", R.drawable.e229);
		emoticons.put("-230-", R.drawable.e230);
		emoticons.put("-231-", R.drawable.e231);
		emoticons.put("-232-", R.drawable.e232);
		emoticons.put("-233-", R.drawable.e233);
		emoticons.put("-234-", R.drawable.e234);
		emoticons.put("-235-", R.drawable.e235);
		emoticons.put("-236-", R.drawable.e236);
		emoticons.put("-237-", R.drawable.e237);
		emoticons.put("-238-", R.drawable.e238);
		emoticons.put("-239-", R.drawable.e239);
		emoticons.put("-240-", R.drawable.e240);
		emoticons.put("-241-", R.drawable.e241);
		emoticons.put("-242-", R.drawable.e242);
		emoticons.put("-243-", R.drawable.e243);
		emoticons.put("-244-", R.drawable.e244);
		emoticons.put("-245-", R.drawable.e245);
		emoticons.put("-246-", R.drawable.e246);
		emoticons.put("-247-", R.drawable.e247);
		emoticons.put("-248-", R.drawable.e248);
		emoticons.put("-249-", R.drawable.e249);
		emoticons.put("-250-", R.drawable.e250);
		emoticons.put("-251-", R.drawable.e251);
		emoticons.put("-252-", R.drawable.e252);
		emoticons.put("-253-", R.drawable.e253);
		emoticons.put("-254-", R.drawable.e254);
		emoticons.put("-255-", R.drawable.e255);
		emoticons.put("-256-", R.drawable.e256);
		emoticons.put("-257-", R.drawable.e257);
		emoticons.put("-258-", R.drawable.e258);
		emoticons.put("-259-", R.drawable.e259);
		emoticons.put("-260-", R.drawable.e260);
		emoticons.put("-261-", R.drawable.e261);
		emoticons.put("-262-", R.drawable.e262);
		emoticons.put("-263-", R.drawable.e263);
		emoticons.put("-264-", R.drawable.e264);
		emoticons.put("-265-", R.drawable.e265);
		emoticons.put("-266-", R.drawable.e266);
		emoticons.put("-267-", R.drawable.e267);
		emoticons.put("-268-", R.drawable.e268);
		emoticons.put("-269-", R.drawable.e269);
		emoticons.put("-270-", R.drawable.e270);
		emoticons.put("-271-", R.drawable.e271);
		emoticons.put("-272-", R.drawable.e272);
		emoticons.put("-273-", R.drawable.e273);
		emoticons.put("-274-", R.drawable.e274);
		emoticons.put("-275-", R.drawable.e275);
		emoticons.put("-276-", R.drawable.e276);
		emoticons.put("-277-", R.drawable.e277);
		emoticons.put("-278-", R.drawable.e278);
	}

	/**
	 * Scans the text left to right and, at each position, tries every code. A match is covered by
	 * a 40x40 ImageSpan and the scan resumes after it. All keys have the same length and differ,
	 * so HashMap's iteration order cannot change which code matches. In "a-105-b", the match at
	 * index 1 covers indices 1 to 5, index becomes 5, and the loop's increment resumes at "b".
	 */
	public Spannable getSmiledText(Context context, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (int index = 0; index < builder.length(); index++) {
			for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
				int length = entry.getKey().length();
				// Skips codes that would run past the end of the text.
				if (index + length > builder.length())
					continue;
				if (builder.subSequence(index, index + length).toString().equals(entry.getKey())) {
					Drawable d = getResources().getDrawable(entry.getValue());
					// Fixed 40x40 pixel bounds, independent of text size.
					d.setBounds(0, 0, 40, 40);
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					builder.setSpan(span, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					index += length - 1;
					break;
				}
			}
		}
		return builder;
	}

	/**
	 * Posted so it runs after pending layout, once the adapter's rows are counted; it selects
	 * position getCount() - 1 of the list.
	 */
	private void scrollMyListViewToBottom() {
		listView.post(new Runnable() {

			public void run() {
				listView.setSelection(messageAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * Asks for confirmation, then deletes the message with this ID through the String overload of
	 * FunectionRemove.
	 */
	public void Delete(final String ID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(TextFixer.Tashih(getString(R.string.Q))).setMessage(TextFixer.Tashih(getString(R.string.DoyouDelete)));
		builder.setPositiveButton(TextFixer.Tashih(getString(R.string.YES)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				FunectionRemove(ID);
			}
		}).setNegativeButton(TextFixer.Tashih(getString(R.string.NO)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).show();
	}
	/**
	 * Deletes a message on the server from a background thread. On success the screen relaunches
	 * itself with its own intent and finishes, so the conversation reloads from scratch with the
	 * same extras.
	 */
	private void FunectionRemove(final String Code) {
		final ProgressDialog D = ProgressDialog.show(this, "", TextFixer.Tashih(getString(R.string.MUpdate)));
		TextView text = (TextView) D.findViewById(android.R.id.message);
		// This dialog uses the fixed BHoma font asset rather than the FontUpdates setting.
		Typeface tf = Typeface.createFromAsset(D.getContext().getAssets(), "font/" + "BHoma" + ".ttf");
		text.setTypeface(tf);
		final Toast T2 = Toast.makeText(this, TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
		Toast T4 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorHost)), Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			public void run() {
				try {
					ServerApi.RemoveEmail(Code);
					Intent I = getIntent();
					startActivity(I);
					ChatActivity.this.finish();
					D.dismiss();
				} catch (Throwable T) {

					D.dismiss();
					// A failure whose message is exactly "No route to host" gets the host-error
					// toast; any other failure gets the general error toast.
					if ("No route to host".equals(T.getMessage()))
						T4.show();
					else
						T2.show();
				}
			}
		}).start();
	}
	/**
	 * Asks the server for a file link on a background thread. A null reply just closes the
	 * progress dialog. Otherwise Select and the reply are joined by "~" and sent to myHandler3,
	 * which chooses between an external app and an in-app download.
	 */
	private void FunectionCreateLink(final int Select, final int Code, final int linkType) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", TextFixer.Tashih(getString(R.string.MUpdate)));
		TextView text = (TextView) progressDialog.findViewById(android.R.id.message);
		Typeface tf = Typeface.createFromAsset(progressDialog.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
		text.setTypeface(tf);
		final Toast T3 = Toast.makeText(this, TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			public void run() {
				try {
					String Reply = ServerApi.DownloadUploaded(Code, linkType);
					if (Reply == null)
						progressDialog.dismiss();
					else {
						Message msg2 = myHandler3.obtainMessage(1, Select + "~" + Reply);
						myHandler3.sendMessage(msg2);
						progressDialog.dismiss();
					}
				} catch (Throwable T) {
					progressDialog.dismiss();
					T3.show();
				}
			}
		}).start();
	}
	/**
	 * Both this callback and the restore callback point ServerApi.activeContext back at this
	 * activity.
	 */
	@Override
	public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
		ServerApi.activeContext = this;
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ServerApi.activeContext = this;

	}

	/**
	 * Asks for a search text, stores it in this instance's Search field and opens a new
	 * ChatActivity without extras.
	 */
	private void SearchS() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.q, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);
		final TextView T = (TextView) textEntryView.findViewById(R.id.txttxt);
		builder.setIcon(android.R.drawable.ic_menu_set_as).setTitle(TextFixer.Tashih(getString(R.string.TitleSearch))).setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				final String Data = T.getText().toString();
				if (Data.compareTo("") != 0) {
					Search = Data;
					Intent I = new Intent(ChatActivity.this, ChatActivity.class);
					startActivity(I);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}
			}
		}).show();
	}

	/**
	 * Fetches the page after LastRow for IDMessage on a background thread. Success posts the raw
	 * text to myHandler2, and any Throwable posts code 0 to HandleErrorUpdate. IDMessage and
	 * LastRow are read when the thread runs, not when it is started.
	 */
	private void FunectionUpdate() {

		Toast T2 = Toast.makeText(this, "", Toast.LENGTH_LONG);


		new Thread(new Runnable() {

			public void run() {
				try {
					String Data = ServerApi.ListSandoghMessage(IDMessage, LastRow);
					// The random what value carries no meaning; myHandler2 reads only obj.
					Message msg2 = myHandler2.obtainMessage(new Random().nextInt(1000000), Data);
					myHandler2.sendMessage(msg2);

				} catch (Throwable T) {
					Message msg2 = HandleErrorUpdate.obtainMessage(new Random().nextInt(1000000), 0);
					HandleErrorUpdate.sendMessage(msg2);
					T.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Overload taking an int id. It deletes an uploaded file through DeleteUploadbyID and shows
	 * the server's reply text as a toast via myHandler1; a null reply only closes the progress
	 * dialog.
	 */
	private void FunectionRemove(final int Code) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, TextFixer.Tashih(getString(R.string.TUpdate)), TextFixer.Tashih(getString(R.string.MUpdate)));
		final Toast T3 = Toast.makeText(this, TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			public void run() {
				try {
					String Data = ServerApi.DeleteUploadbyID(Code);
					if (Data == null)
						progressDialog.dismiss();
					else {
						progressDialog.dismiss();
						Message msg2 = myHandler1.obtainMessage(1, Data);
						myHandler1.sendMessage(msg2);
					}
				} catch (Throwable T) {

					progressDialog.dismiss();
					T3.show();
				}
			}
		}).start();

	}
	/**
	 * Shows the reply text from the int FunectionRemove as a long toast.
	 */
	Handler myHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg2) {
			try {
				String Data = (String) msg2.obj;
				Toast.makeText(ChatActivity.this, Data, Toast.LENGTH_LONG).show();
			} catch (Exception r) {
			}
			;
		}
	};
	int ItemSelectHandelLong = -1;

	int ItemSelectListUpload = -1;

	/**
	 * Saves the conversation id under "SysEmailFile2" so onActivityResult(String) can read it
	 * after browsing, then opens the browser at the external storage root.
	 */
	void RunSelectorFile(String IDSeterUser) {
		String[] SSt = { IDSeterUser };
		StateStorage.SaveState(SSt, "SysEmailFile2");
		FunectionManagerFile(ChatActivity.this, Environment.getExternalStorageDirectory().toString());
	}

	ProgressDialog progressDialog = null;

	/**
	 * Shows one folder of external storage as a dialog list. A folder opens a new dialog for the
	 * subfolder, and a file goes to onActivityResult(String). Each level replaces alertDialog,
	 * while one progress dialog stays open behind them until a file is picked or the browser is
	 * cancelled.
	 */
	void FunectionManagerFile(final Context context, final String Start) {
		// Created only while the field is null, so nested folder dialogs share one progress
		// dialog.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(ChatActivity.this, "", TextFixer.Tashih(getString(R.string.MUpdate)));
			progressDialog.setCancelable(true);
			TextView text = (TextView) progressDialog.findViewById(android.R.id.message);
			Typeface tf = Typeface.createFromAsset(progressDialog.getContext().getAssets(), "font/" + "BHoma" + ".ttf");
			text.setTypeface(tf);
		}

		listORG.clear();

		File file = null;
		file = new File(Start);
		// list1 keeps names without a three-character extension. "Music", "abc" and "photo.jpeg"
		// land here; in "photo.jpeg" the last dot is at 5, not at length - 4 = 6.
		File[] list1 = file.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				try {
					return !(name.lastIndexOf(".") == name.length() - 4 && name.length() - 4 != -1);
				} catch (Exception r) {
				}
				return false;
			}
		});
		// list2 keeps names whose last dot sits exactly four from the end, such as "song.mp3" (dot
		// at 4, length 8). The length check keeps a dotless three-letter name like "abc", where
		// both sides are -1, out of this list.
		File[] list2 = file.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				try {
					return (name.lastIndexOf(".") == name.length() - 4 && name.length() - 4 != -1);
				} catch (Exception r) {
				}
				return false;
			}
		});
		// An unreadable folder lists as empty.
		if (list1 == null)
			list1 = new File[0];
		if (list2 == null)
			list2 = new File[0];
		// File sorting compares path names, so each group is ordered by name, and list1 entries
		// come before list2 entries.
		Arrays.sort(list1);
		Arrays.sort(list2);
		for (int i = 0; i != list1.length; i++) {
			try {
				RecordMenuFile record = new RecordMenuFile();

				// list1 entries are shown with the folder or the generic "otf" icon key, whatever
				// their extension.
				if (list1[i].isDirectory())
					record.ImageName = "folder";
				else
					record.ImageName = "otf";
				record.F = list1[i];

				listORG.add(record);

			} catch (Exception r) {
			}
		}

		for (int i = 0; i != list2.length; i++) {
			try {
				RecordMenuFile record = new RecordMenuFile();
				record.F = list2[i];
				// The checks run in order and match the extension anywhere in the name, so the
				// first matching group wins.
				if (list2[i].isDirectory())
					record.ImageName = "folder";
				else if (list2[i].getName().indexOf(".jpg") >= 0 || list2[i].getName().indexOf(".png") >= 0 || list2[i].getName().indexOf(".jpeg") >= 0)
					record.ImageName = list2[i].getPath();
				else if (list2[i].getName().indexOf(".apk") >= 0)
					record.ImageName = "apa";
				else if (list2[i].getName().indexOf(".mp3") >= 0 || list2[i].getName().indexOf(".ogg") >= 0 || list2[i].getName().indexOf(".wav") >= 0 || list2[i].getName().indexOf(".amr") >= 0 || list2[i].getName().indexOf(".wma") >= 0)
					record.ImageName = "music";
				else if (list2[i].getName().indexOf(".mp4") >= 0 || list2[i].getName().indexOf(".flv") >= 0 || list2[i].getName().indexOf(".mpeg") >= 0 || list2[i].getName().indexOf(".avi") >= 0 || list2[i].getName().indexOf(".3gp") >= 0)
					record.ImageName = "l10";
				else if (list2[i].getName().indexOf(".zip") >= 0 || list2[i].getName().indexOf(".rar") >= 0)
					record.ImageName = "rar";
				else
					record.ImageName = "otf";

				listORG.add(record);

			} catch (Exception r) {
			}
		}
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.ffc, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		ListView FileList = (ListView) textEntryView.findViewById(R.id.listallsms);
		// The list style settings are parsed here; a bad number or color string throws out of this
		// method.
		FileListAdapter Ar = new FileListAdapter(this.getApplicationContext(), R.layout.pn, listORG, AppSettings.dataString("FontLists1"), Integer.parseInt(AppSettings.dataString("SizeLists1")),
				Color.parseColor(AppSettings.dataString("ColorLists1")), Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
		FileList.setAdapter(Ar);
		// The dialog title is the full path of the folder shown.
		builder.setTitle(Start);
		builder.setView(textEntryView);
		// No back button is shown at the storage root. Elsewhere, back cuts at the last slash, so
		// "/mnt/sdcard/Music" becomes "/mnt/sdcard".
		if (Start.compareTo(Environment.getExternalStorageDirectory().toString()) != 0)
			builder.setPositiveButton(TextFixer.Tashih("بازگشت"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alertDialog.dismiss();
					FunectionManagerFile(context, Start.substring(0, Start.lastIndexOf('/')));
				}
			});
		// Cancel closes both the progress dialog and the current folder dialog.
		builder.setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progressDialog.dismiss();
				alertDialog.dismiss();
			}
		});
		// Cancelling the folder dialog also closes the progress dialog.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		alertDialog = builder.create();

		FileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position maps straight into listORG because this list has no header.
				if (listORG.get(arg2).F.isFile()) {
					// Calls this class's own onActivityResult(String), not the framework's result
					// callback.
					onActivityResult(listORG.get(arg2).F.getPath());
					progressDialog.dismiss();
					alertDialog.dismiss();
				} else {
					try {
						alertDialog.dismiss();
						// Opens the subfolder by appending its name to Start.
						FunectionManagerFile(context, Start + "/" + listORG.get(arg2).F.getName());
					} catch (Exception r) {
					}
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Confirms, then uploads the picked file for the conversation saved by RunSelectorFile and
	 * opens the progress screen. Missing saved state throws and is swallowed, so nothing happens.
	 */
	void onActivityResult(String Path) {
		try {
			final String CodeListsys = StateStorage.ReadState("SysEmailFile2")[0];
			final String PathSelect = Path;
			new AlertDialog.Builder(this).setTitle(TextFixer.Tashih(getString(R.string.Q))).setMessage("آیا شما میخواهید فایلی با مسیر زیر از کارت حافظه ارسال نمایید ؟\n" + PathSelect)
					.setPositiveButton(TextFixer.Tashih("بله"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The first argument is "~~" plus the saved id, for example "~~42" for
							// id 42; PathFile.Upload selects an upload.
							FileDownloader.DownloadFromUrl("~~"+CodeListsys, PathSelect,FileDownloader.PathFile.Upload, true,false, false, ChatActivity.this, "");
							Intent I = new Intent(ChatActivity.this, DownloadProgressActivity.class);
							startActivity(I);
						}
					}).setNegativeButton(TextFixer.Tashih("خیر"), null).show();
		} catch (Exception r) {
		}
	}

	/**
	 * Every call restyles the title bar from settings and rebinds both title buttons, so any reset
	 * that calls setTitle also refreshes them.
	 */
	@Override
	public void setTitle(CharSequence title) {
		final TextView T = (TextView) findViewById(R.id.Title);
		T.setText(title);
		Typeface tf = Typeface.createFromAsset(T.getContext().getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf");
		T.setTypeface(tf);
		T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		Button btnref = (Button) findViewById(R.id.TitleBtn1);
		btnref.setVisibility(View.VISIBLE);

		btnref.setBackgroundResource(R.layout.ccc);
		btnref.setText(TextFixer.Tashih("فایل"));
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// IDMessage is read at click time, so the file goes to whatever conversation the
				// shared static names at that moment.
				RunSelectorFile(IDMessage);
			}
		});
		Button TitleUpdate = (Button) findViewById(R.id.TitleUpdate);
		TitleUpdate.setVisibility(View.VISIBLE);
		TitleUpdate.setBackgroundResource(R.layout.c);
		// Refresh clears the input and reloads from the first page, the same reset that RunSend's
		// success path runs.
		TitleUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				messages = new ArrayList<RecordMenuMessage>();
				LoadFirst = true;
				LastRow = "0";
				UpdateState = false;
				Search = "0";
				HomeActivity.RefreshResume = true;
				txtText.setText("");
				LinerLoad.setVisibility(View.VISIBLE);
				ChatActivity.this.setTitle(TextFixer.Tashih("پیام " + NameUser));
				txtText.setHint(NameUser);
				FunectionUpdate();
			}
		});
		try {
			// setBackground exists from API 16 (JELLY_BEAN), so older versions use
			// setBackgroundDrawable; any failure here is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.mvs)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.mvs)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception r) {
		}
		super.setTitle(title);

	}

}
