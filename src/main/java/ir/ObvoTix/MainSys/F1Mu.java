/*
 * Runs the music section screen: a ViewPager filled by MusicPagerAdapter under a styled header,
 * with a refresh button and a search dialog. onCreate first writes process-wide static state: the
 * crash handler, the package manager, this activity as ServerApi's context and the files-dir path.
 * It then inflates R.layout.fm so that setTitle can find the header views. Refresh deletes seven
 * cached list files and restarts the activity. Search puts a MediaListFragment carrying the query
 * into the R.id.fr container on the back stack.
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

public class F1Mu extends FragmentActivity {
	
	ViewPager pager;
	Button btnUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the default handler for every thread in the process, replacing whatever default was
		// installed before each time this screen is created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		// These static fields are shared with F1Pi and F1SM, which assign the same ones, so the
		// screen created last determines their values.
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		setContentView(R.layout.fm);

		pager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		MusicPagerAdapter pagerAdapter = new MusicPagerAdapter(fm);
		pager.setAdapter(pagerAdapter);
		
		
		Intent intent = getIntent();
		// The IDPAGE extra chooses the starting tab; when it is absent the pager opens on page 0.
		pager.setCurrentItem(intent.getIntExtra("IDPAGE", 0));
		// Must follow setContentView, because the overridden setTitle looks up header views that
		// do not exist before the layout is inflated.
		setTitle(TextFixer.Tashih("\u06a9\u0644\u0648\u067e \u0645\u0648\u0632\u06cc\u06a9"));
		
        Button btnref = (Button) findViewById(R.id.TitleUpdate);
        btnref.setBackgroundResource(R.layout.c);
        btnref.setVisibility(View.VISIBLE);
        btnref.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
        		// Clears the seven cached music lists (D_ListMusic000 through D_ListMusic400 in
        		// the files dir) so the restarted screen cannot reuse them.
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListMusic000");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListMusic001");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListMusic010");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListMusic100");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListMusic200");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListMusic300");
        		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListMusic400");
			     // The new Intent carries no IDPAGE extra, so after a refresh the pager opens on
			     // page 0 rather than on the tab the user was viewing.
			     F1Mu.this.finish();
			     Intent intent = new Intent(F1Mu.this, F1Mu.class);
			     startActivity(intent);
			     // Placed directly after startActivity so the zoom animations replace the default
			     // transition.
			     overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        	}
        });
        
        Button btnSearch = (Button) findViewById(R.id.TitleBtn1);
        btnSearch.setBackgroundResource(R.layout.cccc);
        btnSearch.setText(TextFixer.Tashih(getString(R.string.TitleSearch)));
        btnSearch.setVisibility(View.VISIBLE);
        btnSearch.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
        	    SearchS();
        	}
        });

	}

	@Override
	public void setTitle(CharSequence title) {
		// Restyles the header on every call from AppSettings values: the font asset
		// font/<FontHeader>.ttf, a size parsed with Float.parseFloat and a colour from
		// Color.parseColor. A non-numeric size or an unparsable colour throws here, before
		// super.setTitle runs.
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
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable. Any exception in this block is caught and ignored, which
			// leaves the old backgrounds in place and still reaches super.setTitle.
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
	
	@Override
	public boolean onSearchRequested() {
		SearchS();
	    // Returning false reports that no system search was launched; the custom dialog takes its
	    // place.
	    return false;
	}
	/**
	 * Shows a one-field search dialog; a non-empty query replaces the content of R.id.fr with a
	 * MediaListFragment holding it under "SEARCH".
	 */
	private void SearchS() {
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.q, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);
		final TextView input = (TextView) textEntryView.findViewById(R.id.txttxt);
		builder.setIcon(android.R.drawable.ic_menu_set_as)
               .setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
               .setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) 
	                {
	            	   	String Data = input.getText().toString();
		           		// Only an exactly empty string is rejected, so a query made of spaces
		           		// still opens a result list.
		           		if (Data.compareTo("") != 0)
		           		{    
		           			Fragment newFragment = new MediaListFragment();
		           			Bundle data0 = new Bundle();
		           			data0.putString("SEARCH" , Data);
		           			newFragment.setArguments(data0);
		           			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		           			// Adding the transaction to the back stack lets Back restore the
		           			// previous content of R.id.fr.
		           			transaction.replace(R.id.fr, newFragment);
		           			transaction.addToBackStack(null);
		           			transaction.commit();
		           			// After the swap the pager moves to its first page.
		           			pager.setCurrentItem(0);
		           		}
		         }
	        })
	        .show();

	}
}
