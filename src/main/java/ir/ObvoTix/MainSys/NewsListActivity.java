/*
 * Shows a list of most-visited items fetched from the server. On create and from the title button,
 * a chooser offers two options whose index (0 or 1) is passed to ServerApi.TopNews on a worker
 * thread. A Handler bound to the UI thread parses the reply into RecordText rows and shows them
 * with TextAdapter. A tap passes the item to ArticleActivity through its static fields.
 * SetClearDATA separately deletes old TNews rows from a cursor on a background thread.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewsListActivity extends Activity  {

	/**
	 * Read only by SetClearDATA; when false, no rows are deleted.
	 */
	public static Boolean ISNews=true;
	/**
	 * Sent as text to TopNews and parsed as an int for ArticleActivity, so it must hold digits.
	 */
	public static String Folder="1";

	
	ListView listView;



	
	public static Boolean RefreshNow=false;
	
	/**
	 * Reset to 0 each time the chooser opens, to match its preselected first item.
	 */
	int ChoiceIndex;
	
	List<RecordText> dataList = new ArrayList<RecordText>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			
			// The back key resets the static folder, so the next visit starts from "1".
			Folder="1";
			
			onLowMemory();
			
			 finish();
	
		}


	return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
		setContentView(R.layout.f);
		AppSettings.manager=getPackageManager();
		ServerApi.activeContext=this;
		StoragePaths.PathSave=getFilesDir().getAbsolutePath();
		
		setTitle(TextFixer.Tashih("پر بازدید ترین ها"));
		
		
		listView = (ListView) findViewById(R.id.listallsms);

		
	
		// The title button is shown here and reopens the chooser for a new fetch.
		Button btnref=(Button)findViewById(R.id.TitleUpdate);
		btnref.setVisibility(View.VISIBLE);
		
		btnref.setOnClickListener(new View.OnClickListener() {
			@Override
			 public void onClick(View view) {
				FunectionSelector();
				
			 }
		 });
		
		FunectionSelector();
		super.onCreate(savedInstanceState);
	}
	
	
	void FunectionSelector()
	{
		final String[]  pm = new String[]{TextFixer.Tashih("پربازدیدترین های دیروز"),TextFixer.Tashih("پربازدید ترین های امروز")};
		
		 ChoiceIndex=0;
		
		new AlertDialog.Builder(NewsListActivity.this)
		.setSingleChoiceItems(pm, 0,new DialogInterface.OnClickListener() {         
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
		    	ChoiceIndex=whichButton;
		    	
		       
		    }
		})
		.setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				
				// Both branches fetch with the chosen index, so the server gets 0 or 1.
				if (ChoiceIndex==0)
			       {
					FunectionUpdate(ChoiceIndex);
					
				}else
				if (ChoiceIndex==1)
			       {
					FunectionUpdate(ChoiceIndex);
					
				}

			}
		})
		.setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
			
			// Cancel leaves the current list as it is.
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {


			}
		}).create().show();
	}

	private void FunectionUpdate(int Today)
	{
	
		

	
		 // The progress dialog and toasts are built on the UI thread before the worker starts.
		 // Toast.makeText needs a thread with a Looper.
		 final ProgressDialog D = ProgressDialog.show(this, "",TextFixer.Tashih(getString(R.string.MUpdate)));
		 TextView T=(TextView)D.findViewById(android.R.id.message);
		 Typeface tf = Typeface.createFromAsset(D.getContext().getAssets(),"font/"+AppSettings.dataString("FontUpdates")+".ttf");
		 T.setTypeface(tf);
		final Toast T2 = Toast.makeText(this,TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
		 final Toast T4 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorHost)), Toast.LENGTH_LONG);
		 
		 new Thread(new Runnable() {
		 @Override
		 public void run() {
			 try
		 		{


				// The network call runs off the UI thread; its reply, possibly null, goes to the
				// handler.
				String Data=ServerApi.TopNews(Folder,Today);

				
				Message msg = myHandlerTopNews.obtainMessage(1, Data);
						 myHandlerTopNews.sendMessage(msg);
						 D.dismiss();
				
				
		 		}
		 		catch (Throwable e) {
		 			D.dismiss();
		 			// Only the exact message "No route to host" gets the host-error toast; any
		 			// other failure gets the general update error.
		 			if ("No route to host".equals(e.getMessage()))
		 				T4.show();
		 			else
		 				T2.show();
				}
		 }
		 }).start();
		 
		
		
	}

	// Deletes stored news from an earlier month or at least two days old, except on the first day of the month.
	public void SetClearDATA(final Cursor C)
	{
		new Thread(new Runnable() {
			 
			 
			 @Override
			 public void run() {
		
				// Gets the month and day from the current date; for example, "3/15" gives M=3 and
				// D=15.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("M/d");
				final String[] formattedDate = df.format(cal.getTime()).split("/");
		       
			    int M=Integer.parseInt(formattedDate[0]);
			    int D=Integer.parseInt(formattedDate[1]);
				
				// An empty cursor deletes nothing.
				if (C.getCount()!=0)
				{
		    	C.moveToFirst();
		    	try
				{	    	
				do
				{
					
					// Column 2 holds a date with at least three "/" parts; part 1 is the month and
					// part 2 the day.
					String[] Date=  C.getString(2).split("/");
				
				
					
					// Example with M=3, D=15: a row dated "x/3/13" qualifies, since 13+2 is 15 and
					// 15<=15. A row dated "x/3/14" is kept unless its month differs.
					if ((ISNews==true && Integer.parseInt(Date[1])!=M) || (Integer.parseInt(Date[2])+2)<=D)
					{
						if (D!=1)
						{
							if (ISNews==true)
							{
								String id=C.getString(0);
								// Single quotes in the ID are doubled so it stays inside the SQL
								// string literal.
								InfoDatabase.RunQuery("Delete from TNews where ID='"+(id==null ? null : id.replace("'","''"))+"'");
							}
						}
					}
					
				}while (C.moveToNext());
				}catch(Exception x){}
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



 
	 	@Override
	 	public void setTitle(CharSequence title) {
	 		
	 		TextView T=(TextView)findViewById(R.id.Title);
		     T.setText(title);
		     
		     Typeface tf = Typeface.createFromAsset(T.getContext().getAssets(),"font/"+AppSettings.dataString("FontHeader")+".ttf");
		     T.setTypeface(tf);
		     T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		     T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		     
		      Button btnref=(Button)findViewById(R.id.TitleUpdate);
			   btnref.setBackgroundResource(R.layout.c);
	
			

			   
				try
					{
					  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						((RelativeLayout)findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
					  ((LinearLayout)findViewById(R.id.f)).setBackgroundDrawable(AppSettings.data("backgroundother"));
					  }
					  else
					  {
						  ((RelativeLayout)findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
					      ((LinearLayout)findViewById(R.id.f)).setBackground(AppSettings.data("backgroundother"));
					  }
					}
					catch (Exception x)
					{
						
					}
			   
			   

	 		super.setTitle(title);
	 	}
	 	
 /**
  * Created when the activity is built on the main thread, so handleMessage runs on the UI thread
  * and can touch the views.
  */
 Handler myHandlerTopNews=new Handler() {
 	@Override
 	public void handleMessage( Message msg)
 	 {
		 String SYS=	(String) msg.obj;
		 // The list is cleared first, so a null reply leaves it empty; a list already shown is told.
		 dataList.clear();
		 if (listView.getAdapter()!=null) ((TextAdapter) listView.getAdapter()).notifyDataSetChanged();
		 
		 if (SYS!=null)
		 {

				// The reply is a '~'-separated list of ID / text pairs
				String[] DataResult=SYS.split("~");
				// A trailing unpaired element is dropped. For example, "7~A~9~" splits into three
				// parts (split drops trailing empty strings), giving one row: 7/A.
				int CountRow=DataResult.length/2;
				for (int i=0;i!=CountRow;i++)
				{
					int j=i*2;
					RecordText R=new RecordText();  
					R.ID=DataResult[j];
					R.Text=DataResult[j+1];
					dataList.add(R);
					
				}
			
				ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
				listView.setDivider(ColorLine);
				listView.setDividerHeight(AppSettings.DividerHeight);
				
			
				// A new adapter is built for every reply, using the same dataList.
				TextAdapter Ar=new TextAdapter(getApplicationContext(),ir.ObvoTix.MainSys.R.layout.p, dataList,Integer.parseInt(AppSettings.dataString("SizeListsNews")),AppSettings.dataString("FontListsNews"),Color.parseColor(AppSettings.dataString("ColorLists1")),true);
				listView.setAdapter(Ar);
				
				
				
				
				 // Clicks are handled only once a reply has filled the list.
				 listView.setOnItemClickListener(new HandleClick());
				
		  }

		
 	
 	}
 };
 
 
 public class HandleClick implements AdapterView.OnItemClickListener
 {
 	@Override
 	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
 		
 			// The item's ID is passed as the article URL and its list position as the article ID.
 			ArticleActivity.URL=dataList.get(position).ID;
 			ArticleActivity.ID=position;
 			ArticleActivity.Title=dataList.get(position).Text;
 			
 				
 			// A non-numeric Folder makes this parse throw.
 			ArticleActivity.Folder=Integer.parseInt(Folder);
 				
 			Intent I=new Intent(NewsListActivity.this,ArticleActivity.class);
 			NewsListActivity.this.startActivity(I);
 			 overridePendingTransition(R.anim.fade, R.anim.hold);
 		
 		
 		
 	}
 	
 }
 
	
}
