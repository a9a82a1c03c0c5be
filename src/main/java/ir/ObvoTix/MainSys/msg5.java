/*
 * Hosts two tabs, each backed by its own activity launched through an Intent: DailyNewsActivity
 * and NewsListActivity. onCreate resets the same static globals as the other screens, adds both
 * tabs and then sizes their indicators to half the screen width.
 */
package ir.ObvoTix.MainSys;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class msg5 extends TabActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back calls onLowMemory and finishes before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
               onLowMemory();
               finish();
        }
  
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
			ServerApi.activeContext = this;
			AppSettings.manager = getPackageManager();
			StoragePaths.PathSave = getFilesDir().getAbsolutePath();
			
			TabHost tabHost = getTabHost();
			setTitle(TextFixer.Tashih(""));
			
			tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(TextFixer.Tashih("اخبار روز"))
				.setContent(new Intent(this, DailyNewsActivity.class)));
			tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(TextFixer.Tashih("بیشترین بازدیدها"))
				.setContent(new Intent(this, NewsListActivity.class)));
			
			// The tab children exist only after both addTab calls, so sizing comes last. Example:
			// a display 720 px wide gives each tab 720/2-2 = 358 px, with a fixed height of 50 px.
			Display d =  getWindowManager().getDefaultDisplay();
			int WidthTab=d.getWidth();
			tabHost.getTabWidget().getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(WidthTab/2-2, 50));
			tabHost.getTabWidget().getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(WidthTab/2-2, 50));
			
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	
	}
}
