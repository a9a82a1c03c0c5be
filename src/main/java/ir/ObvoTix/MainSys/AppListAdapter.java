/*
 * Binds a list of AppItem entries to rows of layout pn, each showing a text label and the icon of
 * an installed package. The constructor keeps the caller's list object, font name, text size and
 * colour. getCount and getItem read that same list, and Clear and AddItem change it in place.
 * getView reuses convertView when given, styles the label from those fields, and resolves the icon
 * through AppSettings.manager.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppItem> {
    private TextView TextName;
    private ImageView image;
    /**
     * The constructor replaces this with the caller's list object, so Clear and AddItem change the
     * caller's list as well.
     */
    private List<AppItem> items =new ArrayList();
    private int Size=17;
    private String Font="";
    private int Co=0;
    PackageManager manager;
    /**
     * Holds the resources of whichever package was bound last; each getView call overwrites it.
     */
    Resources resources = null;
    public AppListAdapter(Context context, int textViewResourceId, List<AppItem>  objects,String Font,int Size,int Color ) {
        super(context, textViewResourceId,  objects);
        this.items=  objects ;
        this.Font=Font;
        this.Size=Size;
        Co=Color;

    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public AppItem getItem(int index) {
        return this.items.get(index);
    }
 
    /**
     * Neither Clear nor AddItem calls notifyDataSetChanged, so the caller must do that for the
     * list view to refresh.
     */
    public void Clear()
    {   items.clear();
        
    }
    public void AddItem(AppItem x)
    {  items.add(x); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
             View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.pn, parent, false);
        }
        try {
                 AppItem Data = getItem(position);
        TextName =   row.findViewById(R.id.text1);
        image =   row.findViewById(R.id.ImgRecord);
        // The typeface is rebuilt from the asset "font/<Font>.ttf" on every bind; a missing asset
        // throws and ends up in the catch below.
        Typeface tf = Typeface.createFromAsset(TextName.getContext().getAssets(), "font/"+Font+".ttf");
        TextName.setTypeface(tf);
        TextName.setTextSize(Size);
        TextName.setTextColor(Co);
        TextName.setText( TextFixer.Tashih(Data.TextName));
            // ImageResource is a package name. Its resources are loaded through
            // AppSettings.manager, and the package's own icon is taken from them.
            resources= AppSettings.manager.getResourcesForApplication(Data.ImageResource);
        image.setImageDrawable(resources.getDrawable(AppSettings.manager.getApplicationInfo(Data.ImageResource, 0).icon));
         
    }catch (  Exception e) {  }
        // Every failure is swallowed, including an unknown package or a package without an
        // icon. The row is returned with whatever was bound before it.
        return row;
    }
}
