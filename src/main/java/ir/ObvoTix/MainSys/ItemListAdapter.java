/*
 * Binds RowData entries to rows of layout mm, each with two texts and an optional image. Each text
 * has its own font asset, size and colour, all passed to the constructor. The constructor reads
 * ServerApi.HightMemory once to decide whether images are drawn. Clear, AddItem and SetImage
 * change the caller's list in place and leave refreshing to the caller.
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

public class ItemListAdapter extends ArrayAdapter<RowData> {
    private TextView TextName,TextSize;
    private ImageView image;
    private List<RowData> items =new ArrayList();
    private int Size2=17,Size1=17,Co1=0,Co2=0;
    private String Font1="",Font2="";
    private boolean ShowImage=true;

    public ItemListAdapter(Context context, int textViewResourceId, List<RowData>  objects ,
                String Font1,String Font2, int Size1,int Size2, int Color1,int Color2 ) {
        super(context, textViewResourceId,  objects);
        this.items=  objects ;
        this.Size1=Size1;
        this.Size2=Size2;
        Co1=Color1;
        Co2=Color2;
        this.Font1=Font1;
        this.Font2=Font2;
        // This is fixed for the adapter's lifetime; a later change in the value returned by
        // HightMemory has no effect on this instance.
        this.ShowImage=ServerApi.HightMemory();
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public RowData getItem(int index) {
        return this.items.get(index);
    }
    /**
     * This changes only the item's Image field; it does not trigger a redraw.
     */
    public void SetImage(int index,String ImageAddress)
    { this.items.get(index).Image=ImageAddress;
    }
    public void Clear()
    {   items.clear();
        
    }
    public void AddItem(RowData x)
    {   items.add(x);}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.mm, parent, false);
        }
        RowData Data = getItem(position);
        TextName =  row.findViewById(R.id.TextNameApk);
        TextSize =  row.findViewById(R.id.TextSize);
        image =  row.findViewById(R.id.ImgApk);
        // Both typefaces are rebuilt from assets on every bind, one for each text.
        Typeface tf1 = Typeface.createFromAsset(TextName.getContext().getAssets(), "font/"+Font1+".ttf");
        Typeface tf2 = Typeface.createFromAsset(TextSize.getContext().getAssets(), "font/"+Font2+".ttf");
        TextName.setTypeface(tf1);
        TextName.setTextSize(Size1);
        TextName.setTextColor(Co1);
        TextName.setText(TextFixer.Tashih(Data.TextName));

        TextSize.setTypeface(tf2);
        TextSize.setTextSize(Size2);
        TextSize.setTextColor(Co2);
        TextSize.setText(TextFixer.Tashih(Data.TextSize));
        // When ShowImage is false the ImageView is left untouched, so a recycled row keeps the
        // drawable from the item it showed before.
        if(this.ShowImage) {
            image.setImageDrawable(AppSettings.data(Data.IDImageEM ));
        }
        return row;
    }
}
