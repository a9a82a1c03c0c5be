/*
 * Shows six display choices for the same sentence, each row rendered by TextFixer.Tashih under a
 * different IDSelect value, and saves the tapped choice as the TextShow row of TSettingApp.
 * onCreate first fills shared static fields (package manager, active context, save path), then
 * builds the list in ListCreator and attaches HandleClick. HandleClick asks for confirmation,
 * writes the setting, finishes the screen and sets RegisterActivity.RUN. The static ISPageFirstL
 * flag decides whether MainActivity opens next. The confirm handler and onDestroy each clear the
 * flag before starting MainActivity, so it opens at most once each time the flag is set.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmSelectActivity extends Activity {
	ListView listView = null;
	/**
	 * Static, so every instance shares it and it keeps its value across re-creation of this
	 * activity; each path that reads it as true clears it at once.
	 */
	public static Boolean ISPageFirstL = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before anything else so that uncaught exceptions thrown later in onCreate
		// reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = this.getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		// Must come before findViewById and setTitle, which both look up views in this layout.
		setContentView(R.layout.f);
 
		listView = (ListView) findViewById(R.id.listallsms);
		// Goes to the override below, which also styles the header from AppSettings.
		setTitle("Select");
		ListCreator();
		listView.setOnItemClickListener(new HandleClick());

	}

	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Finishing here makes the coming onDestroy see isFinishing() true, so MainActivity opens
		// if ISPageFirstL is still set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onLowMemory();
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	protected void onDestroy() {

		// While ISPageFirstL is true, leaving this screen for good (not its re-creation on a
		// rotation) opens MainActivity once.
		if(ISPageFirstL && isFinishing())
		{
			ISPageFirstL=false;
			Intent intent = new Intent(AlgorithmSelectActivity.this , MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
		super.onDestroy();

	}
	/**
	 * Shows msg.obj in a dialog with a single OK button, so obj must be a String. Any exception,
	 * including a failed cast, is caught and no dialog appears. The no-argument Handler binds to
	 * the looper of the thread that creates the activity.
	 */
	public  Handler myHandlerInfo = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String data = (String) msg.obj;

				new AlertDialog.Builder(AlgorithmSelectActivity.this).setTitle("")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setMessage(data)
						.show();

			} catch (Exception ex) {

			}

		}

	};
	/**
	 * arg2 is the tapped row position, 0 to 5, in the order ListCreator added the rows.
	 */
	public class HandleClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
				long arg3) { 
			new AlertDialog.Builder(AlgorithmSelectActivity.this)
					.setMessage(TextFixer.Tashih("\u0622\u06cc\u0627 \u0645\u0637\u0645\u0627\u0646 \u062f\u0631 \u0627\u0646\u062a\u062e\u0627\u0628 \u0647\u0633\u062a\u06cc\u062f \u061f"))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									// Reset to -1 so the choice stored below is read again.
									TextFixer.IDSelect=-1;
							  		 // One TextShow row is kept: with no row it is inserted,
							  		 // otherwise updated. Position p stores p+1, so tapping the
							  		 // third row (arg2 2) stores '3', the same IDSelect that
							  		 // rendered that row. A position outside 0 to 5 writes
							  		 // nothing.
							  		 Cursor tb_GETTextShow=InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='TextShow'");
							  		 if(arg2==0)
							  	    	{ 
								  		  if(tb_GETTextShow.getCount()==0)InfoDatabase.RunQuery("Insert into TSettingApp Values('TextShow','1')");
								  		  else InfoDatabase.RunQuery("Update TSettingApp set VAL='1' where ID='TextShow'");
							  	    	}
							  	    	else if (arg2==1)
							  	    	{
							  	    	if(tb_GETTextShow.getCount()==0)InfoDatabase.RunQuery("Insert into TSettingApp Values('TextShow','2')");
								  		  else InfoDatabase.RunQuery("Update TSettingApp set VAL='2' where ID='TextShow'");
							  	    		
							  	    		
							  	    	}
							  	    	else if (arg2==2)
							  	    	{
						   	    	    if(tb_GETTextShow.getCount()==0)InfoDatabase.RunQuery("Insert into TSettingApp Values('TextShow','3')");
							  		    else InfoDatabase.RunQuery("Update TSettingApp set VAL='3' where ID='TextShow'");
							  	    		
											 
							  	    	}
							  	    	
							  	    	
							  	    	else if (arg2==3)
							  	    	{
						   	    	    if(tb_GETTextShow.getCount()==0)InfoDatabase.RunQuery("Insert into TSettingApp Values('TextShow','4')");
							  		    else InfoDatabase.RunQuery("Update TSettingApp set VAL='4' where ID='TextShow'");
							  	    		
							  	    		 
							  	    	}
							  	    	
							  	    	
							  	    	
							  	    	else if (arg2==4)
							  	    	{
						   	    	    if(tb_GETTextShow.getCount()==0)InfoDatabase.RunQuery("Insert into TSettingApp Values('TextShow','5')");
							  		    else InfoDatabase.RunQuery("Update TSettingApp set VAL='5' where ID='TextShow'");
							  	    		
						   	    	    	 
							  	    	}
							  	    	
							  	    	
							  	    	
							  	    	else if (arg2==5)
							  	    	{
						   	    	    if(tb_GETTextShow.getCount()==0)InfoDatabase.RunQuery("Insert into TSettingApp Values('TextShow','6')");
							  		    else InfoDatabase.RunQuery("Update TSettingApp set VAL='6' where ID='TextShow'");
							  	    		
							  	    	  
							  	    	}
							  	    	
							  	    	
							  	    	// Closed only after whichever branch ran has finished
							  	    	// using its count.
							  	    	tb_GETTextShow.close();
							  	    	// When ISPageFirstL is true, the lines below clear it
							  	    	// before onDestroy runs, so onDestroy does not open
							  	    	// MainActivity a second time.
							  	    	finish();
							  	    	RegisterActivity.RUN=true;
							  			if(ISPageFirstL)
							  			{	
							  			ISPageFirstL=false;
							  			Intent intent = new Intent(AlgorithmSelectActivity.this , MainActivity.class);
							  			startActivity(intent);
							  			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							  			}
								}
							}).show();
		}

	}

	/**
	 * Renders one sentence six times, setting IDSelect to 1 through 6 before each Tashih call, so
	 * row i shows the text as processed by choice i+1. HandleClick relies on this order when it
	 * maps a position to a stored value.
	 */
	public void ListCreator() {

		List<String> all_Name = new ArrayList<String>();
		 String Rahnama="\u0627\u06cc\u0646 \u0645\u062a\u0646 \u0631\u0627 \u062f\u0631\u0633\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u0645\u06cc\u06a9\u0646\u0645";
		
		 TextFixer.IDSelect=1;
		all_Name.add(TextFixer.Tashih(Rahnama+"\n(\u0627\u0644\u06af\u0648\u0631\u06cc\u062a\u0645 \u0634\u0645\u0627\u0631\u0647 1)"));
		TextFixer.IDSelect=2;
		all_Name.add(TextFixer.Tashih(Rahnama+"\n(\u0627\u0644\u06af\u0648\u0631\u06cc\u062a\u0645 \u0634\u0645\u0627\u0631\u0647 2)"));
		TextFixer.IDSelect=3;
		all_Name.add(TextFixer.Tashih(Rahnama+"\n(\u0627\u0644\u06af\u0648\u0631\u06cc\u062a\u0645 \u0634\u0645\u0627\u0631\u0647 3)"));
		TextFixer.IDSelect=4;
		all_Name.add(TextFixer.Tashih(Rahnama+"\n(\u0627\u0644\u06af\u0648\u0631\u06cc\u062a\u0645 \u0634\u0645\u0627\u0631\u0647 4)"));
		TextFixer.IDSelect=5;
		all_Name.add(TextFixer.Tashih(Rahnama+"\n(\u0627\u0644\u06af\u0648\u0631\u06cc\u062a\u0645 \u0634\u0645\u0627\u0631\u0647 5)"));
		TextFixer.IDSelect=6;
		all_Name.add(TextFixer.Tashih(Rahnama+"\n(\u0627\u0644\u06af\u0648\u0631\u06cc\u062a\u0645 \u0634\u0645\u0627\u0631\u0647 6)"));
		
		// The size string must parse as an int and the color string must be accepted by
		// Color.parseColor. Otherwise NumberFormatException or IllegalArgumentException is thrown
		// here and the list is not built.
		TextListAdapter adapter = new TextListAdapter(getApplicationContext(),
				R.layout.p, all_Name, Integer.parseInt(AppSettings.dataString("SizeLists1")),
				AppSettings.dataString("FontLists1"),
				Color.parseColor(AppSettings.dataString("ColorLists1")));
		listView.setAdapter(adapter);
		// Back to the stored choice for every other screen.
		TextFixer.IDSelect=-1;

	}

	protected void onResume() {
		super.onResume();

	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Applies header font, size and color from AppSettings. The font is loaded from assets as
	 * "font/" + FontHeader + ".ttf", so a stored value of "A" loads font/A.ttf.
	 */
	@Override
	public void setTitle(CharSequence title) { 
		TextView textLabel = (TextView) findViewById(R.id.Title);
		textLabel.setText(title);
		Typeface tf = Typeface.createFromAsset(textLabel.getContext()
				.getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf");
		textLabel.setTypeface(tf);
		textLabel.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		textLabel.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setBackgroundResource(R.layout.c);
		
		try {
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable. Any exception in this block is ignored and only the header
			// and page backgrounds go unset.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.Title44);
				layout2.setBackgroundDrawable( AppSettings.data("head"));
				LinearLayout layout3 = (LinearLayout) findViewById(R.id.f);
				layout3.setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.Title44);
				layout2.setBackground( AppSettings.data("head"));
				LinearLayout layout3 = (LinearLayout) findViewById(R.id.f);
				layout3.setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception ex) {
		}
		// Still passes the title to Activity after the custom header has been styled.
		super.setTitle(title);
	}

}
