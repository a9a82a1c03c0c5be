/*
 * Lets the user pick a file from external storage, give it a name and a description, then pass it
 * to FileDownloader as an upload and open DownloadProgressActivity. onCreate styles the form and
 * leaves Send disabled. Browse opens FunectionManagerFile, which lists one folder in an
 * AlertDialog and calls itself again for each folder opened or each back step, refilling the
 * shared listORG every time. Picking a file calls onActivityResult(String), which stores
 * PathSelect and enables Send. Send validates both fields, starts the upload from PathSelect,
 * deletes the D_ListUP cache files and closes the activity.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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

public class FileUploadActivity extends Activity { 
	/**
	 * Dialog for the folder now on screen. Each FunectionManagerFile call replaces it, and the
	 * listeners dismiss whichever dialog this field holds when they are clicked.
	 */
	AlertDialog alertDialog;
	Button Browse,Send;
	TextView TName,TCommand;
	/**
	 * Full path of the chosen file, used as the upload source. It starts empty.
	 */
	String PathSelect="";
	/**
	 * Entries of the folder being shown, in display order. The item click handler reads this same
	 * list by position, so it must match what the adapter holds.
	 */
	List<RecordMenuFile> listORG=new ArrayList<RecordMenuFile>();
	ProgressDialog progressDialog = null;
	
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)  {
		 // Back calls onLowMemory and closes the activity. The key event is still passed on to the
		 // superclass.
		 if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
			 onLowMemory();
			 finish();
		 }
		    return super.onKeyDown(keyCode, event);
	    }
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The crash handler is installed before super.onCreate, and again inside the try, so it is
		// in place before any setup runs.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		try {
			super.onCreate(savedInstanceState);
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
			setContentView(R.layout.oo);		
			// Sets static state shared with other classes: the app's private files directory, this
			// activity as the active context, and the package manager.
			StoragePaths.PathSave = getFilesDir().getAbsolutePath();
			ServerApi.activeContext=FileUploadActivity.this;
			AppSettings.manager = getPackageManager();

			Browse=(Button) findViewById(R.id.btnBrowse);
			Send=(Button) findViewById(R.id.btnSend);
			TName=(TextView) findViewById(R.id.txtNameSend);
			TCommand=(TextView) findViewById(R.id.txtCommandUpload);
			Typeface tf = Typeface.createFromAsset(Browse.getContext().getAssets(),
					"font/BNazanin.ttf");			

			Browse.setTypeface(tf);
			TCommand.setTypeface(tf);
			TCommand.setHint(TextFixer.Tashih("توضیحات تکمیلی فایل"));
			TName.setHint(TextFixer.Tashih("نام برای فایل خود برگزینید"));
			TName.setTypeface(tf);
			Browse.setText(TextFixer.Tashih("فایل خود را انتخاب کنید"));
			Send.setText(TextFixer.Tashih("ارسال فایل"));
			Send.setTypeface(tf);
			Send.setEnabled(false);
			
			Browse.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					FunectionManagerFile(FileUploadActivity.this,Environment.getExternalStorageDirectory().toString());
				}
			});      
			
			Send.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The checks run in order, and the first one that fails shows a toast and
					// stops. The name must not be empty, must be at least five characters after
					// trimming, and must not contain ~ ` + or -. The description gets the same
					// length and character checks, so "abcd" is rejected and "my file" passes.
					if(TName.getText().toString().compareTo("") == 0){
						Toast.makeText(getApplicationContext(),TextFixer.Tashih("نام فایل را وارد نمایید"), Toast.LENGTH_LONG).show(); 
					}else if(TName.getText().toString().trim().length() <= 4){
						Toast.makeText(getApplicationContext(),TextFixer.Tashih("نام فایل کوتاه است"), Toast.LENGTH_LONG).show();
					}else if(TName.getText().toString().indexOf("~", 0)>=0 || TName.getText().toString().indexOf("`", 0)>=0 || TName.getText().toString().indexOf("+", 0)>=0 || TName.getText().toString().indexOf("-", 0)>=0){
						Toast.makeText(getApplicationContext(),TextFixer.Tashih("از کارکترهای غیر مجاز استفاده کرده اید"), Toast.LENGTH_LONG).show();
					}else if(TCommand.getText().toString().trim().length() <= 4){
						Toast.makeText(getApplicationContext(),TextFixer.Tashih("توضیحات را تکمیل نمایید !"), Toast.LENGTH_LONG).show(); 
					}else if(TCommand.getText().toString().indexOf("~", 0)>=0 || TCommand.getText().toString().indexOf("`", 0)>=0 || TCommand.getText().toString().indexOf("+", 0)>=0 || TCommand.getText().toString().indexOf("-", 0)>=0){
						Toast.makeText(getApplicationContext(),TextFixer.Tashih("از کارکترهای غیر مجاز استفاده کرده اید"), Toast.LENGTH_LONG).show();
					}
					else {
						// The description goes through the static CommandUpload field, not as an
						// argument, so it is assigned before DownloadFromUrl is called.
						FileDownloader.CommandUpload=TCommand.getText().toString();
						FileDownloader.DownloadFromUrl( TName.getText().toString(), PathSelect, FileDownloader.PathFile.Upload, true, false, false,FileUploadActivity.this, "");
						Intent  intent=new Intent(FileUploadActivity.this,DownloadProgressActivity.class);
						startActivity(intent);
						try {
							// Removes the cached D_ListUP files from the app's files directory.
							// Any failure is ignored, so the activity still finishes.
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP0");
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP1");
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP2");
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP3");
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP4");
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP5");
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP6");
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP8");
							FileStore.Delete(FileUploadActivity.this.getFilesDir().getAbsolutePath()+"/D_ListUP20");
						} catch (Exception Ps) {
							
						}
							
						finish();
					}
				}
			});
				
			// The setTitle override looks up title views in the content layout, so this call must
			// come after setContentView.
			setTitle(TextFixer.Tashih("ارسال فایل"));
		} catch (Exception E) {
			
		}
	}
	
	/**
	 * Shows the contents of Start as a list dialog. Each navigation step dismisses the current
	 * dialog and calls this method again with a child or parent path, which clears listORG and
	 * builds a new adapter and dialog.
	 */
	void FunectionManagerFile(final Context context,final String Start) {		
		// The progress dialog is created only while this field is null. After that, the same
		// instance is kept and is used by the dismiss calls below.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(FileUploadActivity.this, "",TextFixer.Tashih(getString(R.string.MUpdate)));			
			progressDialog.setCancelable(true);
			TextView text = (TextView) progressDialog
					.findViewById(android.R.id.message);
			Typeface tf = Typeface.createFromAsset(progressDialog
					.getContext().getAssets(), "font/BHoma.ttf");
			text.setTypeface(tf);
		}
		
		listORG.clear();
	
		File f = new File(Start);
		// entries without a three-character extension
		File[] files = f.listFiles( new FilenameFilter() {
			public boolean accept(File dir, String name) {
				boolean Result=false;
				try {					
					// The second test keeps names with no dot out of this branch. For "abc", the
					// last dot index and length-4 are both -1. For "song.mp3", the dot is at 4,
					// which equals 8-4.
					if(name.lastIndexOf(".")==name.length()-4 && name.length()-4!=-1){
						Result=false;
					}else{
						Result=true;
					}
				} catch (Exception e) {}	
				return Result;				
			}
		});
		
		// entries with a three-character extension
		File[] files2 = f.listFiles( new FilenameFilter() {
			public boolean accept(File dir, String name) {
				boolean Result=false;
				try {
				if(name.lastIndexOf(".")==name.length()-4 && name.length()-4 != -1 ){
					Result=true;
				}else{
					Result=false;
				}
				} catch (Exception e) {					
				}	
				return Result;

			}
		});
			
		// An unreadable folder lists as empty.
		if (files == null)
			files = new File[0];
		if (files2 == null)
			files2 = new File[0];
		// Each group is sorted by path on its own. Entries without a three-character extension are
		// listed before entries that have one.
		Arrays.sort(files);
		Arrays.sort(files2);
		for(int i=0;i!=files.length;i++) {
		    try {
				RecordMenuFile RR=new RecordMenuFile();
				if(files[i].isDirectory()){
					RR.ImageName="folder";
				}else{
				RR.ImageName="otf";
				}			
				RR.F=files[i];
		    	listORG.add(RR);
			} catch (Exception E) {
			}
		}
		for(int i=0;i!=files2.length;i++) {
		    try {
				RecordMenuFile RR=new RecordMenuFile();
				RR.F=files2[i];
				if(files2[i].isDirectory()){
				RR.ImageName="folder";
			}else{
				// Types are matched by substring anywhere in the name, checked in this order:
				// image, apk, audio, video, archive. Image files store their own path as ImageName
				// instead of an icon key.
				if( files2[i].getName().indexOf(".jpg")>=0 || files2[i].getName().indexOf(".png")>=0 ||  files2[i].getName().indexOf(".jpeg")>=0){				
					RR.ImageName=files2[i].getPath();
				}else{
					if(files2[i].getName().indexOf(".apk")>=0){
				        RR.ImageName="apa";
					}else{
						if( files2[i].getName().indexOf(".mp3")>=0 || files2[i].getName().indexOf(".ogg")>=0 || files2[i].getName().indexOf(".wav")>=0 ||  files2[i].getName().indexOf(".amr")>=0 || files2[i].getName().indexOf(".wma")>=0){					
							RR.ImageName="music";
						}else{
							if( files2[i].getName().indexOf(".mp4")>=0 || files2[i].getName().indexOf(".flv")>=0 || files2[i].getName().indexOf(".mpeg")>=0 ||  files2[i].getName().indexOf(".avi")>=0 || files2[i].getName().indexOf(".3gp")>=0){
								RR.ImageName="l10";
							}else{
								if( files2[i].getName().indexOf(".zip")>=0 || files2[i].getName().indexOf(".rar")>=0 ){
									RR.ImageName="rar";
								}else{
									RR.ImageName="otf";
								}
							}
						}		
					}
				}
			}
		    	listORG.add(RR);
			} catch (Exception E) {
			}
		}
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.ffc,null);
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		ListView List=(ListView) textEntryView.findViewById(R.id.listallsms);
	
		// Font, size and colours come from AppSettings. The size must parse as an integer and both
		// colours must be valid for Color.parseColor, or this constructor call throws.
		FileListAdapter p=new FileListAdapter(getApplicationContext(),
				R.layout.pn, listORG,AppSettings.dataString("FontLists1"),Integer.parseInt(AppSettings.dataString("SizeLists1")),Color.parseColor(AppSettings.dataString("ColorLists1")),Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
		
		List.setAdapter(p);
		builder.setTitle(Start);
		builder.setView(textEntryView);
		
		// No back button is offered at the storage root. Elsewhere, back cuts Start at its last
		// '/', so "/mnt/sdcard/Music" goes to "/mnt/sdcard".
		if(Start.compareTo(Environment.getExternalStorageDirectory().toString()) == 0){
			
		}
		else {
			builder.setPositiveButton(TextFixer.Tashih("بازگشت"),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alertDialog.dismiss();
					FunectionManagerFile(context,Start.substring(0, Start.lastIndexOf('/')));
				}
			});		
		}
		
		builder.setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progressDialog.dismiss();
				alertDialog.dismiss();
			}
		});

		// Cancelling with back or a touch outside closes the progress dialog; cancelling already
		// dismisses the list dialog.
		builder.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				progressDialog.dismiss();
			}
		});
		
		// alertDialog is assigned before show and before any listener can run, so every callback
		// here sees this dialog.
		alertDialog=builder.create();  	
		List.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// Picking a file ends browsing and makes it the selection. Picking a folder
				// reopens the browser one level deeper by appending the folder name to Start.
				if(!listORG.get(arg2).F.isDirectory()){
					onActivityResult(listORG.get(arg2).F.getPath());
					progressDialog.dismiss();
					alertDialog.dismiss();
				}else {
					try {
						alertDialog.dismiss();
						FunectionManagerFile(context,Start+"/"+listORG.get(arg2).F.getName());
					} catch (Exception E) {						
					
					}
				}
			}
		});

		alertDialog.show();
		
	}
	
	/**
	 * Keeps the chosen file's full path. Send is enabled only when it is non-empty.
	 */
	void onActivityResult(String Path){
		try {			
			PathSelect = Path;
			if(PathSelect.compareTo("") !=0 ){
				Send.setEnabled(true);
			}else {
				Send.setEnabled(false);
			}
			// The Browse caption becomes a label followed by the full selected path.
			Browse.setText(TextFixer.Tashih("مسیر انتخاب شده ")+PathSelect );
			
		} catch (Exception E) {
			
		}
	}

@Override
public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
}
@Override
public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
}
	@SuppressWarnings("deprecation")
	@Override
	public void setTitle(CharSequence title) {
		// The font name, size and colour come from AppSettings, and the size must parse as a
		// float.
		TextView titleTextView = (TextView) findViewById(R.id.Title);
		titleTextView.setText(title);
		Typeface tf = Typeface.createFromAsset(titleTextView.getContext()
				.getAssets(), "font/"+AppSettings.dataString("FontHeader")+".ttf");
		titleTextView.setTypeface(tf);
		titleTextView.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		titleTextView.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		Button TitleUP=(Button) findViewById(R.id.TitleUpdate);
		TitleUP.setBackgroundResource(R.layout.c);		
		try {
			// setBackground exists only from API 16, so older devices use the deprecated
			// setBackgroundDrawable. Failures while setting backgrounds are ignored.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			RelativeLayout lin=(RelativeLayout) findViewById(R.id.Title44);	
			lin.setBackgroundDrawable(AppSettings.data("head"));
			final LinearLayout ParentLayout=(LinearLayout) findViewById(R.id.oo);
			ParentLayout.setBackgroundDrawable(AppSettings.data("backgroundother"));
			}else{			
				RelativeLayout lin=(RelativeLayout) findViewById(R.id.Title44);	
				lin.setBackground(AppSettings.data("head"));
				final LinearLayout ParentLayout=(LinearLayout) findViewById(R.id.oo);
				ParentLayout.setBackground(AppSettings.data("backgroundother"));
			}		
		} catch (Exception E) {
			
		}
		
		super.setTitle(title);
	}
	
	  public class HandleClick
	    implements OnItemClickListener
	  {
	    public HandleClick()
	    {
	    }

	    public void onItemClick(AdapterView<?> listview, View arg1, int x, long arg3)
	    {
	    	
	    }
	  }
		
}
