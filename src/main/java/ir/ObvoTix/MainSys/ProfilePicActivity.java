/*
 * An Android screen where the user browses external storage in a dialog-based picker, previews the
 * chosen image and uploads it; two more buttons open profile web pages. FunectionManagerFile
 * rebuilds listORG for one folder and calls itself again for a subfolder or the parent. Choosing a
 * file goes through onActivityResult, which stores PathSelect and enables the send button.
 * FunectionSendPic starts the upload on a background thread that writes Indexs. Meanwhile a
 * CountDownTimer on the UI thread reads that index in FileDownloader.ListDownload to update the
 * progress bar.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import java.util.List;

public class ProfilePicActivity extends Activity {

	ImageView userPic;
	Button BSelect;
	Button BTakmile;
	Button Bsend;
	Button BProfile;
	/**
	 * Entries of the folder now shown; cleared and refilled on each folder change and read by
	 * position in the item click handler, so its order must match the adapter's.
	 */
	List<RecordMenuFile> listORG = new ArrayList<RecordMenuFile>();
	/**
	 * Set by the first browse and not recreated afterwards; the cancel paths and a file choice
	 * dismiss it.
	 */
	ProgressDialog progressDialog = null;
	static ListView listView = null;
	AlertDialog alertDialog;
	/**
	 * Path last chosen in the picker; empty until a file is picked, and read by the send button at
	 * click time.
	 */
	String PathSelect = "";
	/**
	 * Upload progress poller; cancelled when progress reaches 100 and in onDestroy.
	 */
	CountDownTimer TamdidAccunt = null;
	/**
	 * Index of the running upload in FileDownloader.ListDownload, written by the upload thread; -1
	 * means not known yet, so the timer skips polling.
	 */
	int Indexs=-1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On back, onLowMemory is called and the activity finished before the key is passed
			// on.
			onLowMemory();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so exceptions during layout setup also reach
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		// The same shared static state is set again in onActivityResult and FunectionSendPic.
		StoragePaths.PathSave = this.getFilesDir().getAbsolutePath() ;
		ServerApi.activeContext = this;
		AppSettings.manager = this.getPackageManager();

		setContentView(R.layout.ss);
		
		setTitle(TextFixer.Tashih("تکمیل اطلاعات کاربری"));

		TextView textView = (TextView)findViewById(R.id.txtTakmil);
		textView.setText(TextFixer.Tashih("فرمت های Jpg برای انتخاب نمایش خواهد داده شد فقط این فرمت قابل ارسال است\n" +
				"از گزاشتن تصاویر بد حجاب خودداری نمایید"));
		
		userPic = (ImageView) findViewById(R.id.imageUser);

		BSelect = (Button) findViewById(R.id.btnSelectImageUser);
		BSelect.setText(TextFixer.Tashih("انتخاب عکس"));
		BSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Browsing starts at the external storage root, the one level where the picker
				// hides its back button.
				FunectionManagerFile(ProfilePicActivity.this, Environment.getExternalStorageDirectory().toString());
				
			}
		});

		BTakmile = (Button) findViewById(R.id.btnTakmilProfile);
		BTakmile.setText(TextFixer.Tashih("تکمیل اطلاعات پروفایل"));
		BTakmile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The page settings are handed over as static fields, so they are assigned before
				// startActivity; the page ID comes from StoragePaths.SD().
				WebPageActivity.Title = TextFixer.Tashih("تکمیل پروفایل");
				WebPageActivity.URL = StoragePaths.bd() + "Mproject/ProfileEdit.aspx?ID=" +StoragePaths.SD();
				WebPageActivity.ISScrool = false;
				WebPageActivity.Image = false;

				Intent myIntent = new Intent(ProfilePicActivity.this, WebPageActivity.class);
				ProfilePicActivity.this.startActivity(myIntent);
				ProfilePicActivity.this.overridePendingTransition(R.anim.fade,R.anim.hold);		
			}
		});
		
		// The BTakmile field now points at the view-profile button; the first button keeps its
		// listener because only the reference changes.
		BTakmile = (Button) findViewById(R.id.btnViewProfile);
		BTakmile.setText(TextFixer.Tashih("مشاهده پروفایل خود"));
		BTakmile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebPageActivity.Title = TextFixer.Tashih("مشاهده پروفایل");
				WebPageActivity.URL = StoragePaths.bd() + "Mproject/Profile.aspx?ID=" +StoragePaths.SD();
				WebPageActivity.ISScrool = false;
				WebPageActivity.Image = false;

				Intent myIntent = new Intent(ProfilePicActivity.this, WebPageActivity.class);
				ProfilePicActivity.this.startActivity(myIntent);
				ProfilePicActivity.this.overridePendingTransition(R.anim.fade,R.anim.hold);		
			}
		});
		
		Bsend = (Button) findViewById(R.id.btnSend);
		Bsend.setText(TextFixer.Tashih("ارسال عکس"));
		Bsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FunectionSendPic (PathSelect);
			}
		});	
		
	}	
	
	/**
	 * Folders come first, then .jpg-named entries, each group sorted by path. Tapping a folder
	 * dismisses this dialog and recurses with start + "/" + name; tapping a file hands its path to
	 * onActivityResult.
	 */
	void FunectionManagerFile(final Context context, final String start) {

		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", TextFixer.Tashih(getString(R.string.MUpdate)));
			progressDialog.setCancelable(true);

			TextView text = (TextView) progressDialog.findViewById(android.R.id.message);
			Typeface typeface = Typeface.createFromAsset(progressDialog.getContext().getAssets(), "font/BHoma.ttf");
			text.setTypeface(typeface);

		}

		RecordMenuFile record;
		listORG.clear();
		File d = new File(start);
		// Entries without a three-letter extension (folders are taken from these)
		File[] files = d.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String fileName) {
				boolean x = false;
				try {
					// Rejects names whose last dot is fourth from the end, e.g. "a.txt" (length 5,
					// dot at 1); "Camera" (no dot, -1 vs 2) is kept.
					if (fileName.lastIndexOf(".") == fileName.length() - 4 && fileName.length() - 4 != -1) {
						x = false;
					} else {
						x = true;
					}
				} catch (Exception e) {
				}
				return x;
			}
		});
		File[] ListORGFile = d.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String fileName) {
				boolean x = false;
				try {
					// Accepts any name containing ".jpg", e.g. "x.jpg.bak"; the match is
					// case-sensitive, so "A.JPG" is left out.
					if (fileName.lastIndexOf(".jpg") >= 0) {
						x = true;
					}
				} catch (Exception e) {
				}
				return x;
			}
		});

		// An unreadable folder lists as empty.
		if (files == null)
			files = new File[0];
		if (ListORGFile == null)
			ListORGFile = new File[0];
		// File sorts by path, so entries appear in name order within the folder.
		Arrays.sort(files);
		Arrays.sort(ListORGFile);

		for (int i = 0; i != files.length; i++) {
			try {
				record = new RecordMenuFile();
				// Only directories from the first listing are added; plain files from it are
				// dropped.
				if (files[i].isDirectory()) {
					record.ImageName = "folder";
					record.F = files[i];
					listORG.add(record);
				}
			} catch (Exception e) {
			}
		}

		for (int i = 0; i != ListORGFile.length; i++) {
			try {
				record = new RecordMenuFile();
				record.F = ListORGFile[i];
				if (ListORGFile[i].isDirectory()) {
					record.ImageName = "folder";

				} else {

					// Chooses the icon key for the adapter: the file's own path for image names,
					// otherwise a fixed key by extension.
					if ((ListORGFile[i].getName().indexOf(".jpg") >= 0) || (ListORGFile[i].getName().indexOf(".png") >= 0) || (ListORGFile[i].getName().indexOf(".jpeg") >= 0)){
						record.ImageName = ListORGFile[i].getPath();
					} else
					if (ListORGFile[i].getName().indexOf(".apk") >= 0) {
						record.ImageName = "apa";
					} else
					if ((ListORGFile[i].getName().indexOf(".mp3") >= 0) || (ListORGFile[i].getName().indexOf(".ogg") >= 0) ||
							(ListORGFile[i].getName().indexOf(".wav") >= 0) || (ListORGFile[i].getName().indexOf(".amr") >= 0) ||
							(ListORGFile[i].getName().indexOf(".wma") >= 0)) {
						record.ImageName = "music";
					} else
					if ((ListORGFile[i].getName().indexOf(".mp4") >= 0) || (ListORGFile[i].getName().indexOf(".flv") >= 0) ||
							(ListORGFile[i].getName().indexOf(".mpeg") >= 0) || (ListORGFile[i].getName().indexOf(".avi") >= 0) ||
							(ListORGFile[i].getName().indexOf(".3gp") >= 0)) {
						record.ImageName = "l10";
					} else
					if ((ListORGFile[i].getName().indexOf(".zip") >= 0) || (ListORGFile[i].getName().indexOf(".rar") >= 0)) {
						record.ImageName = "rar";
					} else {
						record.ImageName = "otf";
					}
				}
				listORG.add(record);
			} catch (Exception e) {
			}
		}

		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.ffc, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		final ListView lv = (ListView) textEntryView.findViewById(R.id.listallsms);

		// Font, size and colors come from AppSettings strings; Integer.parseInt and
		// Color.parseColor throw if a setting is missing or malformed.
		FileListAdapter adapter = new FileListAdapter(
				getApplicationContext(), R.layout.pn,
				listORG, AppSettings.dataString("FontLists1"), Integer.parseInt(AppSettings.dataString("SizeLists1")),Color.parseColor(AppSettings.dataString("ColorLists1")),Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
		lv.setAdapter(adapter);

		adb.setTitle(start);
		adb.setView(textEntryView);

		// The back button is hidden at the storage root; elsewhere it moves to the parent by cutting
		// at the last '/', e.g. "/mnt/sdcard/DCIM" becomes "/mnt/sdcard".
		if (start.compareTo(Environment.getExternalStorageDirectory().toString()) != 0)
			adb.setPositiveButton(TextFixer.Tashih("بازگشت"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							alertDialog.dismiss();
							FunectionManagerFile(context, start.substring(0,start.lastIndexOf('/')));
							
						}
					});
		adb.setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {			
						// Cancel closes both the shared progress dialog and this folder level.
						progressDialog.dismiss();	
						alertDialog.dismiss();
					}
				});
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				// Cancelling with back or an outside tap dismisses only the progress dialog; the
				// list dialog closes by being cancelled.
				progressDialog.dismiss();
			}
		});

		// Assigned before the listeners below can run; each level overwrites it, so handlers close
		// the newest dialog.
		alertDialog = adb.create();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the list position, which indexes listORG because the adapter was built
				// from it.
				if (listORG.get(arg2).F.isFile()) {
									
					onActivityResult(listORG.get(arg2).F.getPath());
					progressDialog.dismiss();	
					alertDialog.dismiss();
				} else
					try {
						alertDialog.dismiss();
						// The child path is built from start, so cutting at the last '/' in the
						// back button returns to this folder.
						String NewDN = start + "/"+ listORG.get(arg2).F.getName();
						FunectionManagerFile(context, NewDN);
					} catch (Exception e) {
					}
			}
		});
		alertDialog.show();
	}
	
	/**
	 * A plain method taking the picker's path, not the Activity result callback. Any exception is
	 * swallowed, leaving the earlier state in place.
	 */
	void onActivityResult(String path) {
		try{
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
			AppSettings.manager = this.getPackageManager();
			StoragePaths.PathSave = this.getFilesDir().getAbsolutePath() ;
			PathSelect = path;
			
			if (PathSelect.compareTo("")!=0)
				Bsend.setEnabled(true);
			else
				Bsend.setEnabled(false);
			
			// decodeFile returns null for a file it cannot decode, which clears the preview.
			Bitmap bmp = BitmapFactory.decodeFile(PathSelect);
			userPic.setImageBitmap(bmp);
			BSelect.setText(TextFixer.Tashih("مسیر انتخاب شده ") + PathSelect);
		
		}catch (Exception ee)
		{}
	}
	
	/**
	 * Validates the path, shows a horizontal progress dialog, starts the upload thread and then
	 * the timer that polls progress every 100 ms.
	 */
	private void FunectionSendPic(final String PathPic) {
		AppSettings.manager = this.getPackageManager();
		ServerApi.activeContext = getApplicationContext();
		ServerApi.css = getApplicationContext();
		StoragePaths.PathSave = this.getFilesDir().getAbsolutePath() ;

		if(PathPic.compareTo("")==0){
			Toast.makeText(getApplicationContext(), TextFixer.Tashih("عکس خود را انتخاب کنید") , Toast.LENGTH_LONG).show();
			return;
		}
		// Only checks that "jpg" occurs somewhere in the path, so "/sdcard/jpg/a.png" passes.
		if(PathPic.indexOf("jpg",0)==-1){
			Toast.makeText(getApplicationContext(), TextFixer.Tashih("فرمت عکس شما باید jpg باشد") , Toast.LENGTH_LONG).show();
			return;
		}
		
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(TextFixer.Tashih("در حال ارسال تصاویر و اطلاعات ..."));
		dialog.setTitle(TextFixer.Tashih("صبر نمایید"));
		dialog.setMax(100);
		dialog.setCancelable(true);
		dialog.setProgress(0);
		dialog.show();

		// Created here on the UI thread so the worker thread can reuse it to show the failure
		// message.
		final Toast toast = Toast. makeText(getApplicationContext(), TextFixer.Tashih("خطا - یک بار از برنامه خارج و دوباره وارد شوید"), Toast. LENGTH_LONG);
		FileDownloader.RefreshStateDownload(getApplicationContext());
		  
		new Thread(new Runnable() {
			public void run() {
				try {
				    	// The return value becomes Indexs, which the timer uses to find this
				    	// transfer in ListDownload.
				    	Indexs=FileDownloader.DownloadFromUrl("~UpUser", PathPic,
							 FileDownloader.PathFile.Upload,false,false,false,ProfilePicActivity.this,"");
				} catch (Throwable e) {
				    	dialog.dismiss();
							toast.setText(e.getMessage());
							toast.show();
				}
			}

		   }).start();

		  // Polls the upload progress and restarts itself until the upload completes
		  TamdidAccunt=new CountDownTimer(1000000000, 100) {
				
				public void onTick(long millisUntilFinished) {
					 try{
							  // Ticks do nothing until the worker sets Indexs; exceptions such as
							  // a bad index are ignored and the next tick tries again.
							  if (Indexs!=-1){
						    		dialog.setProgress (FileDownloader.ListDownload.get(Indexs).Progress);
						    		if (FileDownloader.ListDownload.get(Indexs).Progress==100)
						    		{
						    			dialog.dismiss();
						    			// At 100 the entry's progress is set back to 0, polling
						    			// stops and a success toast is shown.
						    			FileDownloader.ListDownload.get(Indexs).Progress=0;
						    			TamdidAccunt.cancel();
						    			dialog.dismiss();
						    			Toast.makeText(getApplicationContext(), TextFixer.Tashih("با موفقیت ارسال شد") ,
												Toast.LENGTH_LONG).show();
						    		}
						    	}
							  } catch (Exception e){}
						}
						public void onFinish() {
							// Restarting on finish means polling stops only through cancel, at 100
							// or in onDestroy.
							TamdidAccunt.start();
						}
					};
				TamdidAccunt.start();
	}
	
	@Override
	protected void onDestroy() {
		// Stops polling once the activity is gone.
		if (TamdidAccunt != null)
			TamdidAccunt.cancel();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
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
	public void setTitle(CharSequence title) {
		// Fills the custom header view with the title and the header font, size and color from
		// AppSettings; it needs the content view, so onCreate calls it after setContentView.
		TextView ed = (TextView) findViewById(R.id.Title);
		ed.setText(title);
		Typeface typeface = Typeface.createFromAsset(ed.getContext().getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf");
		ed.setTypeface(typeface);
		ed.setTextSize( Float.parseFloat(AppSettings.dataString("SizeHeader")));
		ed.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);		
		try {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable;
			// any failure leaves the default backgrounds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout)findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout)findViewById(R.id.ss)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout)findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout)findViewById(R.id.ss)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception e) {}
		
		super.setTitle(title);
	}
}
