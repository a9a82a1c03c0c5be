/*
 * Sets up the picture section screen. It writes shared static state, inflates R.layout.fm,
 * attaches a PicturePagerAdapter and opens the tab given by the IDPAGE extra. setTitle restyles
 * the header from AppSettings values and needs the layout to be set already. The refresh button
 * deletes six cached picture lists and relaunches the activity with a new Intent. Search opens
 * from the header button or the device search key and puts a PictureListFragment with the query
 * into R.id.fr.
 */
package ir.ObvoTix.MainSys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Same layout, title styling, refresh and search as the music screen, using the picture adapter,
 * keys and PictureListFragment results.
 */
public class F1Pi extends FragmentActivity {
	
	ViewPager pager;
	Button btnUpdate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Replaces the process-wide default uncaught-exception handler each time this activity is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		// This overwrites the same static context that the music and SMS screens set, so the most
		// recently created screen is the one recorded.
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		setContentView(R.layout.fm);

		pager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		PicturePagerAdapter pagerAdapter = new PicturePagerAdapter(fm);
		pager.setAdapter(pagerAdapter);
		
		
		Intent intent = getIntent();
		// An absent IDPAGE extra falls back to the first tab, index 0.
		pager.setCurrentItem(intent.getIntExtra("IDPAGE", 0));
		// Must come after setContentView, since setTitle reads R.id.Title and the tab strip from
		// the inflated layout.
		setTitle(TextFixer.Tashih("\u06a9\u0644\u0648\u067e \u062a\u0635\u0627\u0648\u06cc\u0631 HD"));
		
        Button btnref = (Button) findViewById(R.id.TitleUpdate);
        btnref.setBackgroundResource(R.layout.c);
        btnref.setVisibility(View.VISIBLE);
        btnref.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
        		// Deletes the six cached picture lists, D_ListPicture0 to D_ListPicture5, so the
        		// relaunched screen starts without them.
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListPicture0");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListPicture1");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListPicture2");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListPicture3");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListPicture4");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListPicture5");
        		F1Pi.this.finish();
            		
        		// The fresh Intent has no extras, so the relaunched screen always starts on tab 0
        		// whatever IDPAGE the original screen had.
        		Intent intent = new Intent(F1Pi.this,F1Pi.class);
        		startActivity(intent);
        		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        	}
        });
        
        Button btnSearch = (Button) findViewById(R.id.TitleBtn1);
        btnSearch.setBackgroundResource(R.layout.cccc);
        btnSearch.setText(TextFixer.Tashih(getString(R.string.TitleSearch)));
        btnSearch.setVisibility(View.VISIBLE);
        btnSearch.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		SearchS();
        	}
        });

	}

	@Override
	public void setTitle(CharSequence title) {
		// Applies the header font, size and colour from AppSettings. Float.parseFloat and
		// Color.parseColor throw on malformed settings, and these calls sit outside the try block,
		// so that exception is not caught here.
		TextView txttitle = (TextView) findViewById(R.id.Title);
		txttitle.setText(title);
		Typeface myfont = Typeface.createFromAsset(txttitle.getContext().getAssets(),
				                                   "font/" + AppSettings.dataString("FontHeader") + ".ttf");
		txttitle.setTypeface(myfont);
		txttitle.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		txttitle.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		
		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		pagerTabStrip.setAlwaysDrawnWithCacheEnabled(true);
		
		try{
			// API 16 added setBackground; below it the older setBackgroundDrawable is used. An
			// exception from either branch is caught and discarded, and the method carries on.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.Title44);
				titlebar.setBackgroundDrawable(AppSettings.data("head"));
				pagerTabStrip.setBackgroundDrawable(AppSettings.data("head"));
			}
			else
			{
				RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.Title44);
				titlebar.setBackground(AppSettings.data("head"));
				pagerTabStrip.setBackground(AppSettings.data("head"));
			}
		}catch (Exception ex) {}
		
		super.setTitle(title);
	}
	
	/**
	 * Shows the app's own search dialog and returns false, which tells the framework no system
	 * search was started.
	 */
	@Override
	public boolean onSearchRequested() { SearchS(); return false; }
	
	
	/**
	 * Shows a one-field dialog. A non-empty query replaces R.id.fr with a PictureListFragment
	 * holding it under the "SEARCH" argument.
	 */
	private void SearchS()
	{
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.q, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);
		final TextView input = (TextView) textEntryView.findViewById(R.id.txttxt);
		builder.setIcon(android.R.drawable.ic_menu_set_as)
               .setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
               .setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) 
	                {
	            	   String Data = input.getText().toString();
		           		// compareTo("") is non-zero for any non-empty text, including
		           		// whitespace-only input.
		           		if ((Data.compareTo("") != 0))
		           		{    
		           			Fragment newFragment = new PictureListFragment();
		           			Bundle data0 = new Bundle();
		           			data0.putString("SEARCH" , Data);
		           			newFragment.setArguments(data0);
		           			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		           			transaction.replace(R.id.fr, newFragment);
		           			// Because the transaction is on the back stack, pressing Back returns
		           			// R.id.fr to what it showed before the search.
		           			transaction.addToBackStack(null);
		           			transaction.commit();
		           			// Resets the pager to its first page once the result fragment is
		           			// committed.
		           			pager.setCurrentItem(0);
		           		}
		         }
	        })
	        .show();

	}
	
}
