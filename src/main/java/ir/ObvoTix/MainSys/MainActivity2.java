/*
 * Hosts two tabs, a home tab and a command tab, for one item described by the static Data string
 * "code~title". onCreate saves a non-empty Data through StateStorage, or restores it when Data is
 * empty. It then hands Data to HomeTabActivity and the code part to CommandTabActivity, and sets
 * the title. onDestroy drops the saved state.
 */
package ir.ObvoTix.MainSys;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class MainActivity2 extends  TabActivity {
public static String Data = "";
public static TabHost tabHost = null;

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
if (keyCode == KeyEvent.KEYCODE_BACK) {
// Clearing Data makes a later onCreate read it back from StateStorage instead of reusing this
// value.
Data = "";
onLowMemory();
finish();
}
return super.onKeyDown(keyCode, event);
}
@Override  
protected void onCreate(Bundle savedInstanceState) {
// Installed before super.onCreate so failures during setup also reach CrashHandler.
Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
super.onCreate(savedInstanceState);
AppSettings.manager = getPackageManager();
ServerApi.activeContext = this;
StoragePaths.PathSave = this.getFilesDir().getAbsolutePath();
tabHost = getTabHost();
// Data is "code~title"; when empty it is restored from the saved state
if (Data.compareTo("") == 0){
Data = StateStorage.ReadState(getClass().getName())[0];
}
else{
String[] SSt = { Data };
StateStorage.SaveState(SSt, getClass().getName());
}
HomeTabActivity.Data = Data;
CommandTabActivity.CodeApp = Data.split("~")[0];
// For "12~News" the code is "12" and the title is "News"; a Data value without "~" makes index 1
// throw here.
setTitle(Data.split("~")[1]);
tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(TextFixer.Tashih(getString(R.string.M0))).setContent(new Intent(this,HomeTabActivity.class)));
tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(TextFixer.Tashih(getString(R.string.Commad))).setContent(new Intent(this,CommandTabActivity.class)));
tabHost.setBackgroundColor(Color.parseColor("#212121"));
Display display = getWindowManager().getDefaultDisplay();
int width = display.getWidth();
// Each tab takes half the screen width less 2 pixels at a fixed height of 50, e.g. 358 of a
// 720-pixel width.
tabHost.getTabWidget().getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams( width / 2 - 2 , 50));
tabHost.getTabWidget().getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams( width / 2 - 2, 50 ));
}
@Override 
protected void onDestroy() { 
StateStorage.Remove(getClass().getName());
super.onDestroy(); 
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
