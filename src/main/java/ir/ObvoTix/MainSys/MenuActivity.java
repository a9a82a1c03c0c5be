/*
 * Shows the main menu as a list of eight fixed entries: search, five counted categories and two
 * more entries. The list is rebuilt from the shared StoragePaths counters on every create and
 * resume. A tap sets the static ListActivity.CodeShow, and for search also ListActivity.Search,
 * then opens ListActivity. Entry order in ListCreator must match the positions handled in
 * HandleClick.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends Activity {


	ListView listView=null;

	MenuAdapter menuAdapter;
	
	/**
	 * Cleared and refilled in place, because the adapter keeps this same list object.
	 */
	List<RecordMenu> list= new ArrayList<RecordMenu>();
	/**
	 * True only until the first ListCreator run, which decides whether to build the adapter or
	 * just refresh it.
	 */
	Boolean First=true;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			
			// onLowMemory is called by hand here, then the activity finishes; the back event still
			// goes on to super afterwards.
			onLowMemory();
			
			 finish();
	
		}
		
		
	return super.onKeyDown(keyCode, event);
	}


	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed first, so a crash during the rest of setup reaches CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		super.onCreate(savedInstanceState);
		
		
		// A static path shared across the app, set from this app's private files directory.
		StoragePaths.PathSave=getFilesDir().getAbsolutePath();
		
		// The layout must be set before setTitle and any findViewById call, since the overridden
		// setTitle looks up views in it.
		setContentView(R.layout.f);
		AppSettings.manager=getPackageManager();
		// Static references to this activity, which other classes use as the current context.
		ServerApi.activeContext=this;
		
		listView=(ListView) findViewById(R.id.listallsms);
	
		setTitle(TextFixer.Tashih(getString(R.string.M10)));
		
		// onResume calls ListCreator again, so on first launch it runs twice: the first call
		// builds the adapter and the second only refreshes it.
		ListCreator();

		listView.setOnItemClickListener(new HandleClick());
		
	}
	
	
   /**
    * Maps list positions to ListActivity modes: 0 is search (200), 1–5 are categories 1–5, 6 is
    * 100 and 7 is 101.
    */
   public class HandleClick implements AdapterView.OnItemClickListener
      {
    	
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    		
    		// Cleared on every tap so a category list never inherits an earlier search; only the
    		// search dialog sets it again.
    		ListActivity.Search="";
    		
    		if (position==0)
    		{
    			
    			final View textEntryView = LayoutInflater.from(MenuActivity.this).inflate(R.layout.q, null);  
      	        AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);                 
      	        builder.setView(textEntryView); 
      	        final TextView T=(TextView)textEntryView.findViewById(R.id.txttxt);      	                     		  
      	        
      	  
	        builder
	       
	        .setIcon(android.R.drawable.ic_menu_set_as)
	        .setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
	        .setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)),new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	
		    	String Data=T.getText().toString();
		    	
		    	// An empty query does nothing; the dialog still closes.
		    	if (Data.compareTo("")!=0)
		    	{
			    	Intent I=new Intent(MenuActivity.this,ListActivity.class);
			    	// Arguments reach ListActivity through static fields, not intent extras, so
			    	// they are set before startActivity.
			    	ListActivity.CodeShow=200;
		    		ListActivity.Search=Data;
		    		MenuActivity.this.startActivity(I);
		    	
		    		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit );
		    	}
		    	
	        }}).show();
    		}else
    				if (position==1)
    		{
    					

		    	Intent I=new Intent(MenuActivity.this,ListActivity.class);
		    	ListActivity.CodeShow=1;
		    	MenuActivity.this.startActivity(I);
		    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit );
    			
    		}else
    				if (position==2)
    		{
		    	

		    	Intent I=new Intent(MenuActivity.this,ListActivity.class);
		    	
		    	ListActivity.CodeShow=2;
		    	MenuActivity.this.startActivity(I);
		    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit );
    			
    		}else
    					if (position==3)
    		{

		    	Intent I=new Intent(MenuActivity.this,ListActivity.class);
		    	ListActivity.CodeShow=3;
		    	MenuActivity.this.startActivity(I);
		    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit );
    			
    		}else
    						if (position==4)
    		{

		    	Intent I=new Intent(MenuActivity.this,ListActivity.class);
		    	ListActivity.CodeShow=4;
		    	MenuActivity.this.startActivity(I);
		    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit );
    			
    		}else
    							if (position==5)
    		{

		    	Intent I=new Intent(MenuActivity.this,ListActivity.class);
		    	ListActivity.CodeShow=5;
		    	MenuActivity.this.startActivity(I);
		    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit );
    			
    		}
    		else
    								if (position==6)
    		{

		    	Intent I=new Intent(MenuActivity.this,ListActivity.class);
		    	// Position 6 is the Q100 entry added near the end of ListCreator, so its mode is
		    	// 100, not 6.
		    	ListActivity.CodeShow=100;
		    	MenuActivity.this.startActivity(I);
		    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit );
    			
    		}
    		else
    									if (position==7)
    		{

		    	Intent I=new Intent(MenuActivity.this,ListActivity.class);
		    	ListActivity.CodeShow=101;
		    	MenuActivity.this.startActivity(I);
		    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit );
    			
    		}
    		}}
        
	
	
	/**
	 * Rebuilds the eight entries in click order. Each category shows its StoragePaths counter as
	 * the update count.
	 */
	public void ListCreator()
	{
		
		list.clear();
		
		RecordMenu a=new RecordMenu();
		a.Text=getString(R.string.Q200);
		a.CountUpdate="0";
		a.ImageName="tmasearchicon";
		
		list.add(a);
		
		
	  	// A counter of "0" or "-1" shows as "0". Any other string is shown as given, for example
	  	// "12" shows 12.
	  	if ((StoragePaths.Q1.compareTo("0")!=0) && (StoragePaths.Q1.compareTo("-1")!=0))
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q1);
			a1.CountUpdate=StoragePaths.Q1;
			a1.ImageName="tmamq";
			list.add(a1);
	  		
	  	}else
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q1);
			a1.CountUpdate="0";
			a1.ImageName="tmamq";
			list.add(a1);
	  		
	  	}
	  	
	  	
	  	if ((StoragePaths.Q2.compareTo("0")!=0) && (StoragePaths.Q2.compareTo("-1")!=0))
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q2);
			a1.CountUpdate=StoragePaths.Q2;
			a1.ImageName="tmamn";
			list.add(a1);
	  		
	  	}else
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q2);
			a1.CountUpdate="0";
			a1.ImageName="tmamn";
			list.add(a1);
	  		
	  	}
	  
		
	  	
	  	
	  	
	  	if ((StoragePaths.Q3.compareTo("0")!=0) && (StoragePaths.Q3.compareTo("-1")!=0))
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q3);
			a1.CountUpdate=StoragePaths.Q3;
			a1.ImageName="tmamb";
			list.add(a1);
	  		
	  	}else
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q3);
			a1.CountUpdate="0";
			a1.ImageName="tmamb";
			list.add(a1);
	  		
	  	}
	  	
	  	
	  	if ((StoragePaths.Q4.compareTo("0")!=0) && (StoragePaths.Q4.compareTo("-1")!=0))
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q4);
			a1.CountUpdate=StoragePaths.Q4;
			a1.ImageName="tmamg";
			list.add(a1);
	  		
	  	}else
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q4);
			a1.CountUpdate="0";
			a1.ImageName="tmamg";
			list.add(a1);
	  		
	  	}
	  	
	  	if ((StoragePaths.Q5.compareTo("0")!=0) && (StoragePaths.Q5.compareTo("-1")!=0))
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q5);
			a1.CountUpdate=StoragePaths.Q5;
			a1.ImageName="tmamh";
			list.add(a1);
	  		
	  	}else
	  	{
			RecordMenu a1=new RecordMenu();
			a1.Text=getString(R.string.Q5);
			a1.CountUpdate="0";
			a1.ImageName="tmamh";
			list.add(a1);
	  		
	  	}
		// The last two entries never show a count.
		RecordMenu a1=new RecordMenu();
		a1.Text=getString(R.string.Q100);
		a1.CountUpdate="0";
		a1.ImageName="tmama";
		list.add(a1);
		
		RecordMenu a2=new RecordMenu();
		a2.Text=getString(R.string.Q101);
		a2.CountUpdate="0";
		a2.ImageName="tmamo";
		list.add(a2);

		
	
		// The adapter is created once; later calls only refresh it
		if (First)
		{
			// Colors and sizes come from settings strings. A bad color string makes
			// Color.parseColor throw, and a non-numeric size makes Integer.parseInt throw.
			ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
			listView.setDivider(ColorLine);
			listView.setDividerHeight(AppSettings.DividerHeight);
			
			// Built only once. Later calls reuse it, and it sees the refilled list through
			// notifyDataSetChanged.
			menuAdapter=new MenuAdapter(getApplicationContext(),R.layout.pn, list,AppSettings.dataString("FontLists1"),Integer.parseInt(AppSettings.dataString("SizeLists1")),Color.parseColor(AppSettings.dataString("ColorLists1")),Color.parseColor(AppSettings.dataString("ColorListsUpdate")));
	  		listView.setAdapter(menuAdapter);
		}
		else
			menuAdapter.notifyDataSetChanged();
			
		First=false;
	}
	
	
	/**
	 * Rebuilding before super.onResume refreshes the counts each time the user comes back to the
	 * menu.
	 */
	@Override
	protected void onResume() {
		ListCreator();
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



 
	 	/**
	 	 * Applies the header font, size and color from settings, then the header and page
	 	 * backgrounds.
	 	 */
	 	@Override
	 	public void setTitle(CharSequence title) {
	 		
	 		TextView T=(TextView)findViewById(R.id.Title);
		     T.setText(title);
		     
		     // The font is loaded from assets as "font/<FontHeader>.ttf"; for example, a setting
		     // of "X" loads font/X.ttf.
		     Typeface tf = Typeface.createFromAsset(T.getContext().getAssets(),"font/"+AppSettings.dataString("FontHeader")+".ttf");
		     T.setTypeface(tf);
		     T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		     T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		     
		      Button btnref=(Button)findViewById(R.id.TitleUpdate);
			   btnref.setBackgroundResource(R.layout.c);
	
			

			   
				try
					{
					  // Views before JELLY_BEAN (API 16) lack setBackground, so the older
					  // setBackgroundDrawable is used. Any failure is swallowed and leaves the
					  // default backgrounds.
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
			   
			   

	 		// The title text is applied before super.setTitle runs.
	 		super.setTitle(title);
	 	}

}
