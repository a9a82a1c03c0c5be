/*
 * Runs the SMS section for one category, chosen by the integer "Code" extra (default 1). That
 * number is stored in Pages and drives the adapter, the header title, and the CODE argument and
 * the last-read file used by the quick-access buttons. onCreate writes shared static state before
 * super.onCreate, then builds the pager and wires four header buttons: refresh, search, best list
 * and last-read. Every result view is an SmsListFragment placed into R.id.fr. They differ by TYPE:
 * 4 for search, 3 for best, 0 for last-read. setTitle styles the header and is called only for
 * categories 1 to 8.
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

public class F1SM extends FragmentActivity {
	ViewPager pager;
	Button btnUpdate;
	/**
	 * Category number from the "Code" extra. It is passed to SmsPagerAdapter, picks the title, is
	 * sent as CODE, and forms the SL_SMS<Pages> file name.
	 */
	int Pages = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Here the static assignments run before super.onCreate, so these values are in place
		// before the framework does any of its own creation work for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm);

		pager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		// A missing "Code" extra gives Pages = 1, the first category.
		Intent intent = getIntent(); Pages = intent.getIntExtra("Code", 1);
		SmsPagerAdapter pagerAdapter = new SmsPagerAdapter(fm , Pages);
		pager.setAdapter(pagerAdapter);
		
		// Only values 1 to 8 call setTitle. Any other Code leaves the header unstyled and the
		// window title unchanged, because setTitle is never reached.
		switch(Pages)
		{
		case 1: setTitle(TextFixer.Tashih("\u0637\u0646\u0632 \u0648 \u0644\u0637\u06cc\u0641\u0647")); break;
		case 2: setTitle(TextFixer.Tashih("\u0639\u0634\u0642\u0648\u0644\u0627\u0646\u0647")); break;
		case 3: setTitle(TextFixer.Tashih("\u062c\u0645\u0644\u0627\u062a \u0627\u062f\u0628\u06cc")); break;
		case 4: setTitle(TextFixer.Tashih("\u062f\u0627\u0633\u062a\u0627\u0646 \u0647\u0627\u06cc \u06a9\u0648\u062a\u0627\u0647")); break;
		case 5: setTitle(TextFixer.Tashih("\u062e\u0627\u0637\u0631\u0627\u062a \u067e\u064e \u0646\u064e \u067e\u064e")); break;
		case 6: setTitle(TextFixer.Tashih("\u0622\u06cc\u0627 \u0645\u06cc\u062f\u0627\u0646\u06cc\u062f \u061f!")); break;
		case 7: setTitle(TextFixer.Tashih("\u0622\u0631\u0632\u0648\u0647\u0627 \u0648 \u062f\u0644\u0646\u0648\u0634\u062a\u0647 \u0647\u0627")); break;
		case 8: setTitle(TextFixer.Tashih("\u0645\u0646\u0627\u0633\u0628\u062a\u06cc \u0647\u0627")); break;
		}
        Button btnref = (Button) findViewById(R.id.TitleUpdate);
        btnref.setBackgroundResource(R.layout.c);
        btnref.setVisibility(View.VISIBLE);
        btnref.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{            		
            		// Deletes 24 cached lists named D_ListSMS<n><k> for n from 1 to 8 and k from 0
            		// to 2. All categories are cleared, not just the current Pages.
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS10");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS11");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS12");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS20");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS21");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS22");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS30");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS31");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS32");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS40");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS41");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS42");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS50");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS51");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS52");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS60");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS61");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS62");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS70");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS71");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS72");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS80");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS81");
            		FileStore.Delete(getFilesDir().getAbsolutePath() + "/D_" + "ListSMS82");
            		
            		
            		// Reusing this activity's own Intent keeps the "Code" extra. For example,
            		// refreshing category 3 relaunches with Pages = 3 and the same title.
            		Intent intent = F1SM.this.getIntent();
            		startActivity(intent);
            		// Applied right after startActivity so the zoom transition is used for the
            		// relaunch.
            		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            		
            		// finish comes after startActivity here, so the relaunch is queued before this
            		// instance closes.
            		F1SM.this.finish();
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
        
        // The TitleBtn3 header button opens the best list for the current category through
        // BestList.
        Button btnBest = (Button) findViewById(R.id.TitleBtn3);
        btnBest.setBackgroundResource(R.layout.ccccc);
        btnBest.setText(TextFixer.Tashih("\u0628\u0631\u062a\u0631\u06cc\u0646"));
        btnBest.setVisibility(View.VISIBLE);
        btnBest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	BestList();
            }
        });
        
        // The TitleBtn2 header button opens the last-read position for the current category
        // through LASTREC.
        Button btnLast = (Button) findViewById(R.id.TitleBtn2);
        btnLast.setBackgroundResource(R.layout.cccccc);
        btnLast.setText(TextFixer.Tashih("\u0646\u0634\u0627\u0646"));
        btnLast.setVisibility(View.VISIBLE);
        btnLast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	LASTREC();
            }
        });

	}

	@Override
	public void setTitle(CharSequence title) {
		// Sets the header text, then the font from font/<FontHeader>.ttf, a size parsed from
		// SizeHeader and a colour from ColorHeader. Malformed size or colour settings throw from
		// these calls.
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
			// setBackground was added in API 16; earlier devices need setBackgroundDrawable.
			// Exceptions in either branch are ignored, and super.setTitle still runs.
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
	 * Replaces the system search with the custom dialog; false means no framework search was
	 * started.
	 */
	@Override
	public boolean onSearchRequested() { SearchS(); return false; }
	
	
	/**
	 * Search across SmsListFragment with TYPE 4. Unlike BestList and LASTREC, no CODE is passed, so Pages is
	 * not sent with the query.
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
		           		// Rejects only the empty string, so whitespace-only text still triggers a
		           		// search.
		           		if ((Data.compareTo("") != 0))
		           		{    
		           			Fragment newFragment = new SmsListFragment();
		           			Bundle data0 = new Bundle();
		           			data0.putString("SEARCH" , Data);
		           			// TYPE 4 marks a search request to SmsListFragment; the query itself
		           			// travels under "SEARCH".
		           			data0.putInt("TYPE", 4);
		           			newFragment.setArguments(data0);
		           			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		           			transaction.replace(R.id.fr, newFragment);
		           			transaction.addToBackStack(null);
		           			transaction.commit();
		           			// The pager returns to its first page after the result fragment is
		           			// committed.
		           			pager.setCurrentItem(0);
		           		}
		         }
	        })
	        .show();

	}
	
	/**
	 * Opens SmsListFragment with TYPE 3 for the current category (CODE = Pages), on the back stack like a
	 * search.
	 */
	private void BestList() {
			Fragment newFragment = new SmsListFragment();
			Bundle data0 = new Bundle();
			data0.putInt("TYPE", 3);
			data0.putInt("CODE", Pages);
			newFragment.setArguments(data0);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fr, newFragment);
			// Putting this on the back stack lets Back leave the best list and restore the earlier
			// content of R.id.fr.
			transaction.addToBackStack(null);
			transaction.commit();
			pager.setCurrentItem(0);
	}
	
	/**
	 * Reopens the reading position saved for this category if one exists, otherwise shows an
	 * explanatory dialog. The file name is built from Pages; for Pages = 2 it checks
	 * <filesDir>/SL_SMS2.
	 */
	private void LASTREC() {
		if(FileStore.Exist(getFilesDir().getAbsolutePath() + "/SL_SMS" + Pages))
		{
			Fragment newFragment = new SmsListFragment();
			Bundle data0 = new Bundle();
			data0.putInt("TYPE", 0);
			data0.putInt("CODE", Pages);
			// The saved file's contents go to the fragment unchanged under "LAST", together with
			// TYPE 0 and the category as CODE.
			data0.putString("LAST", FileStore.Read(getFilesDir().getAbsolutePath() + "/SL_SMS" + Pages));
			newFragment.setArguments(data0);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// This transaction is not added to the back stack, so Back does not bring back the
			// fragment it replaces.
			transaction.replace(R.id.fr, newFragment); 
			transaction.commit();
			pager.setCurrentItem(0);
		}
		else
		{
			// Shown when no saved position exists for this category; its only button, OK, closes
			// the dialog and does nothing else.
			new AlertDialog.Builder(this).setTitle(TextFixer.Tashih("\u062f\u0633\u062a\u0631\u0633\u06cc \u0633\u0631\u06cc\u0639 \u0628\u0647 \u067e\u06cc\u0627\u0645 \u0647\u0627\u06cc \u0622\u062e\u0631"))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}})
			.setMessage(TextFixer.Tashih("\u0647\u06cc\u0686 \u067e\u06cc\u0627\u0645\u06cc \u0646\u0634\u0627\u0646 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a\n\n\u06a9\u0627\u0631 \u0627\u06cc\u0646 \u0633\u0631\u0648\u06cc\u0633 \u0628\u062f\u0627\u0646 \u06af\u0648\u0646\u0647 \u0627\u0633\u062a \u06a9\u0647 \u0634\u0645\u0627 \u0622\u062e\u0631\u06cc\u0646 \u067e\u06cc\u0627\u0645\u06cc \u06a9\u0647 \u0645\u06cc\u062e\u0648\u0627\u0646\u06cc\u062f \u0631\u0627 \u06a9\u0644\u06cc\u06a9 \u06a9\u0631\u062f\u0647 \u0648 \u06af\u0632\u06cc\u0646\u0647 \u0646\u0634\u0627\u0646 \u0634\u0648\u062f \u0631\u0627 \u0645\u06cc\u0632\u0646\u06cc\u062f \u0633\u067e\u0633 \u062f\u0631 \u0632\u0645\u0627\u0646 \u062f\u06cc\u06af\u0631 \u0628\u0631\u0627\u06cc \u0627\u062f\u0627\u0645\u0647 \u062e\u0648\u0627\u0646\u062f\u0646 \u067e\u06cc\u0627\u0645 \u0647\u0627\u06cc \u0642\u062f\u06cc\u0645\u06cc \u0628\u0631 \u0631\u0648\u06cc \u0627\u06cc\u0646 \u062f\u06a9\u0645\u0647 \u06a9\u0644\u06cc\u06a9 \u0645\u06cc\u0646\u0645\u0627\u06cc\u06cc\u062f"))
			.show();
		}
	}
}
