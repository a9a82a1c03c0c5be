/*
 * Binds each RowData entry to a row of the mmmm layout, filling two text views with the fonts,
 * sizes and colours given to the constructor, and an image view. The adapter reads and edits the
 * same list the caller passed in, so SetImage, Clear and AddItem change what getCount and getView
 * see.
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

public class StyledTextAdapter extends ArrayAdapter<RowData> {

	
	private List<RowData> items = new ArrayList<RowData>();
	private TextView TextName;
	private TextView TextSize;
    private ImageView image;
	private  String Font1;
	private  String Font2;
	private   int Size1=17;
	private   int Size2=17;
	private   int Co1=0;
	private   int Co2=0;
	private   boolean ShowImage=true;



	public StyledTextAdapter(Context context, int textViewResourceId,
			List<RowData> objects, String font1,String font2,int Size1,int Size2,int Color1,int Color2
           ) {
		super(context, textViewResourceId, objects);

		// shares the caller's list with the base adapter
		this.items = objects;

		this.Font1 = font1;
		this.Font2 = font2;
		this.Size1 = Size1;
		this.Size2 = Size2;
        this.Co1 = Color1;
        this.Co2 = Color2;
        // Read once at construction; getView sets the row image only when this is true.
        this.ShowImage=ServerApi.HightMemory();
	}

	@Override
	public int getCount() {
		// Counts the shared list, so it always agrees with the list the base adapter holds.
		return this.items.size();
	}

	@Override
	public RowData getItem(int index) {
		return this.items.get(index);
	}
	
	/**
	 * The index must lie in 0 to size minus one, or List.get throws IndexOutOfBoundsException.
	 */
	public void SetImage(int index,String ImageAddress)
	{
		this.items.get(index).Image =ImageAddress;
	}
	public void Clear()
	{
		this.items.clear();
	}
	public void AddItem(RowData x)
	{
		this.items.add(x);
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflates only when there is no recycled row, so a reused row keeps its earlier contents
		// until they are set below.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.mmmm, parent, false);
		}
		RowData Data = getItem(position);
		TextName = (TextView) row.findViewById(R.id.TextNameApk);
		TextSize = (TextView) row.findViewById(R.id.TextSize);
        image = (ImageView) row.findViewById(R.id.ImgApk);

		
		// The asset path is built from the font name, for example "font/" + "a" + ".ttf" gives
		// "font/a.ttf".
		Typeface tf1 = Typeface.createFromAsset(TextName.getContext().getAssets(), "font/" + Font1 + ".ttf");
		Typeface tf2 = Typeface.createFromAsset(TextSize.getContext().getAssets(), "font/" + Font2 + ".ttf");
		
		TextName.setTypeface(tf1);
		TextName.setTextSize(Size1);
		TextName.setText(TextFixer.Tashih(Data.TextName));
		TextName.setTextColor(Co1);

		TextSize.setTypeface(tf2);
        TextSize.setTextSize(Size2);
		TextSize.setText(TextFixer.Tashih(Data.TextSize));
		TextSize.setTextColor(Co2);

        if(ShowImage) {
            image.setImageDrawable(AppSettings.data(Data.IDImageEM));
        }
		
		return row;
	}
}
