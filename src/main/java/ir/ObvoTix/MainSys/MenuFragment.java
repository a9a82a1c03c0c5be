/*
 * Shows one of three category menus as a list and opens an AppListFragment for the tapped
 * category. onCreateView reads the menu number from the "LIST" argument and inflates that menu's
 * layout. RefList then fills list with fixed entries and binds them through MenuFragmentAdapter,
 * styled with values read from AppSettings. HandleClick passes the chosen entry's Type as "TYPE"
 * to the new fragment and swaps it into the same container, so FRAG and Loadc must be set by
 * onCreateView before any click.
 */
package ir.ObvoTix.MainSys;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {
/**
 * Root view inflated in onCreateView; RefList looks up the list view inside it.
 */
View FRAG;
/**
 * Menu entries in display order; a click reads its Type from the same position here, so this order
 * must match the adapter rows.
 */
List<RecordMenuFRAG> list = new ArrayList<RecordMenuFRAG>();
// Category list shown: 1 programs, 2 games, anything else themes
int Loadc;
int Select = 0;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// The fragment must be given an arguments Bundle; a missing "LIST" key reads as 0.
Bundle arg = getArguments();
Loadc = arg.getInt("LIST", 0);
if (Loadc == 1){
FRAG = inflater.inflate(R.layout.frr1, container, false);
// View.setBackground exists only from API 16 (JELLY_BEAN), so older devices set the same drawable
// through setBackgroundDrawable.
if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
((RelativeLayout) FRAG.findViewById(R.id.frr1)).setBackgroundDrawable(AppSettings.data("backgroundother"));}
else{
((RelativeLayout) FRAG.findViewById(R.id.frr1)).setBackground(AppSettings.data("backgroundother"));}
}
else if (Loadc == 2){
FRAG = inflater.inflate(R.layout.frr2, container, false);
if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
((RelativeLayout) FRAG.findViewById(R.id.frr2)).setBackgroundDrawable(AppSettings.data("backgroundother"));}
else{
((RelativeLayout) FRAG.findViewById(R.id.frr2)).setBackground(AppSettings.data("backgroundother"));}
}
else if (Loadc == 3){
FRAG = inflater.inflate(R.layout.frr3, container, false);
if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
((RelativeLayout) FRAG.findViewById(R.id.frr3)).setBackgroundDrawable(AppSettings.data("backgroundother"));}
else{
((RelativeLayout) FRAG.findViewById(R.id.frr3)).setBackground(AppSettings.data("backgroundother"));}
}
super.onCreate(savedInstanceState);
RefList();
return FRAG;
}
public void RefList() {
try{
ListView listall = (ListView) FRAG.findViewById(R.id.listallFRAG);
listall.setOnItemClickListener(new HandleClick());
// Cleared first, so calling RefList again rebuilds the menu instead of appending a copy.
list.clear();
if (Loadc == 1){
// Each entry pairs a label with a Type code and an icon key shared by its group; programs get
// eleven entries, games six and themes six, and the Type codes follow no numeric order.
RecordMenuFRAG myApps = new RecordMenuFRAG(); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "آب و هوا";
myApps.Type = 1;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "آنتی ویروس";
myApps.Type = 2;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "بهره وری";
myApps.Type = 26;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "کتاب خانه و مراجع";
myApps.Type = 5;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "مذهبی";
myApps.Type = 6;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "عکاسی";
myApps.Type = 8;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "پزشکی";
myApps.Type = 9;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "ویدئو و رسانه";
myApps.Type = 10;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "ارتباطات";
myApps.Type = 11;
myApps.ImageName = "listprogram";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "سفر و سیاحت";
myApps.Type = 12;
myApps.ImageName = "listprogram";
list.add(myApps);  
myApps = new RecordMenuFRAG(); 
myApps.Text = "دیتای نرم افزار";
myApps.Type = 15;
myApps.ImageName = "listprogram";
list.add(myApps); 
}
else if (Loadc == 2){
RecordMenuFRAG myApps = new RecordMenuFRAG(); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "اکشن و هیجانی";
myApps.Type = 17;
myApps.ImageName = "listgame";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "استراتژیک";
myApps.Type = 18;
myApps.ImageName = "listgame";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "مسابقه ای";
myApps.Type = 19;
myApps.ImageName = "listgame";
list.add(myApps);  
myApps = new RecordMenuFRAG(); 
myApps.Text = "فکری و پازل";
myApps.Type = 20;
myApps.ImageName = "listgame";
list.add(myApps);  
myApps = new RecordMenuFRAG(); 
myApps.Text = "تفننی";
myApps.Type = 21;
myApps.ImageName = "listgame";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "دیتای بازی";
myApps.Type = 22;
myApps.ImageName = "listgame";
list.add(myApps); 
}
else{
RecordMenuFRAG myApps = new RecordMenuFRAG(); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "والپیپر";
myApps.Type = 23;
myApps.ImageName = "listtheme";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "لایو والپیپر";
myApps.Type = 24;
myApps.ImageName = "listtheme";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "لانچر";
myApps.Type = 7;
myApps.ImageName = "listtheme";
list.add(myApps);
myApps = new RecordMenuFRAG(); 
myApps.Text = "ویجت";
myApps.Type = 27;
myApps.ImageName = "listtheme";
list.add(myApps);  
myApps = new RecordMenuFRAG(); 
myApps.Text = "تم نرم افزارها";
myApps.Type = 25;
myApps.ImageName = "listtheme";
list.add(myApps); 
myApps = new RecordMenuFRAG(); 
myApps.Text = "تم زیب اینفو";
myApps.Type = 16;
myApps.ImageName = "listtheme";
list.add(myApps); 
}
// The size is parsed as an int and the colors with Color.parseColor, so a malformed setting
// throws, the catch below swallows it, and the list is left without an adapter.
MenuFragmentAdapter adapter = new MenuFragmentAdapter(getActivity(), R.layout.pn, list,AppSettings.dataString("FontLists1"),Integer.parseInt(AppSettings.dataString("SizeLists1")),Color.parseColor(AppSettings.dataString("ColorLists1")),Color.parseColor(AppSettings.dataString("ColorListsUpdate")) );
ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
listall.setDivider(ColorLine);
listall.setDividerHeight(AppSettings.DividerHeight);
listall.setAdapter(adapter );
}
catch(Exception Ex)
{
}
}
public class HandleClick implements AdapterView.OnItemClickListener {	
@Override
public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
Fragment newFragment = new AppListFragment();
Bundle data = new Bundle();
// Example: in menu 2, tapping the third row sends TYPE 19.
data.putInt("TYPE",list.get(position).Type);
newFragment.setArguments(data);

FragmentTransaction transaction = getFragmentManager().beginTransaction();
// The container replaced is the root layout that onCreateView inflated for the same Loadc.
if (Loadc == 1){
transaction.replace(R.id.frr1, newFragment);
}
else if (Loadc == 2){
transaction.replace(R.id.frr2, newFragment);
}
else if (Loadc == 3){
transaction.replace(R.id.frr3, newFragment);
}
// Adding to the back stack lets the back key bring the category menu back.
transaction.addToBackStack(null);
transaction.commit();
}
}
}
