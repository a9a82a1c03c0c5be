/*
 * Binds CountryItem entries to rows of layout u, each with an icon, a name and an abbreviation.
 * The constructor stores the list, text size and colour. getView reuses convertView when given and
 * always uses the BNazanin.ttf asset for both texts, whatever font name was passed in. There is no
 * try/catch here, so any failure while binding propagates to the list view.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends ArrayAdapter<CountryItem> {
    private TextView countryName,countryAbbrev;
    private String Font;
    private ImageView countryIcon;
    private int Size;
    private int Co;
    private List<CountryItem> countries =new ArrayList();

    public CountryListAdapter(Context context, int textViewResourceId, List<CountryItem>  objects,int Size,String Font,int Color ) {
        super(context, textViewResourceId,  objects);
        this.countries=  objects ;
        this.Font=Font;
        Co=Color;
        this.Size=Size;

    }
    @Override
    public int getCount() {
        return this.countries.size();
    }

    @Override
    public CountryItem getItem(int index) {
        return this.countries.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.u, parent, false);
        }
        CountryItem country = getItem(position);
        countryIcon = (ImageView)row.findViewById(R.id.country_icon);
        countryName = (TextView) row.findViewById(R.id.country_name);
        countryAbbrev = (TextView) row.findViewById(R.id.country_abbrev);
        Typeface tf = Typeface.createFromAsset(countryName.getContext().getAssets(), "font/"+"BNazanin.ttf");
        countryName.setTypeface(tf);
        countryAbbrev.setTypeface(tf);
        countryName.setText(TextFixer.Tashih(country.name));
        countryName.setTextColor(Co);
        // The name is drawn 4 units smaller than the abbreviation: with Size 17 the name gets 13
        // and the abbreviation 17.
        countryName.setTextSize(Size-4);

       // The icon is looked up by the name "c" followed by the region, so region 3 gives "c3".
       countryIcon.setImageDrawable(AppSettings.data("c"+country.region));

    countryAbbrev.setText(TextFixer.Tashih(country.abbreviation));
        countryAbbrev.setTextColor(Co);
        countryAbbrev.setTextSize(Size);
     
        return row;
    }
}
