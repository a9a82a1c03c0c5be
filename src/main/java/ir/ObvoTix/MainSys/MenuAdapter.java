/*
 * Draws each RecordMenu as a row of layout pn. Each row shows its text in the font, color and size
 * given to the constructor, an optional image, a fixed next-page icon and an update-count badge.
 * The edit methods change the list that getView reads by position, and they do not notify the view
 * themselves.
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

public class MenuAdapter extends ArrayAdapter<RecordMenu> 
{
	private TextView textView,countUpdateView;
	private ImageView image,BACK;
	/**
	 * The constructor replaces this with the caller's own list, not a copy, so the caller sees
	 * every edit made here.
	 */
	private List<RecordMenu> items = new ArrayList<RecordMenu>();
	private int Size=17;
    private String Font="";
    private int textColor=0;
    private boolean ShowImage=true;
  private int countUpdateColor=0;
	public MenuAdapter(Context context,int textViewResourceId,List<RecordMenu> objects,String Font,int Size,int Color,int ColorCountU) 
	{
		super(context, textViewResourceId, objects);
		items = objects;
		this.Size=Size;
		this.Font=Font;
		this.textColor=Color;
		this.countUpdateColor=ColorCountU;
		// Read once here; when it is false, getView leaves the image view as it is.
		ShowImage=ServerApi.HightMemory();
	}

	@Override
	public int getCount() 
	{
		return this.items.size();
	}

	@Override
	public RecordMenu getItem(int index) 
	{
		return this.items.get(index);
	}
	
   public void deleteRow(int index)
   {
	  items.remove(index);
   }

   public void Clear()
   {
	 items.clear();
   }
   
   public void SetText(int index,RecordMenu Data)
   {
	  items.set(index,Data);
   }
   
   public void SetImage(int index,String ImageName)
   {
	   // The record is changed in place, so the set call only stores the same object back.
	   RecordMenu Data=items.get(index);
	   Data.ImageName=ImageName;
	   items.set(index,Data);
   }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		 View row = convertView;
		if (row == null) 
		{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.pn, parent, false);
		}
      	RecordMenu Data = getItem(position);
		textView =  (TextView)row.findViewById(R.id.text1);
		image = (ImageView)row.findViewById(R.id.ImgRecord);
		BACK = (ImageView)row.findViewById(R.id.main_go_icon);
		countUpdateView = (TextView)row.findViewById(R.id.txtCountUpdateRow);
		// The typeface is loaded from assets/font/<Font>.ttf on every getView call.
		Typeface tf1 = Typeface.createFromAsset(textView.getContext().getAssets(), "font/"+ Font + ".ttf");
   	    textView.setTypeface(tf1);		
		textView.setTextColor(textColor);
        textView.setText(TextFixer.Tashih(Data.Text));
        BACK.setImageDrawable(AppSettings.data("nextpage"));
		if ( ShowImage==true)
		{
			try
			{
				image.setImageDrawable(AppSettings.data(Data.ImageName));
			}
			catch (Exception e) {}
		}
		// The badge is shown unless the count is exactly "0". The else branch hides and empties it
		// because a recycled row may still hold another record's count.
		if (Data.CountUpdate.compareTo("0")!=0)
		{
			countUpdateView.setVisibility(View.VISIBLE);
			countUpdateView.setText(Data.CountUpdate);
			countUpdateView.setTextColor(countUpdateColor);
		}
		else
		{
			countUpdateView.setVisibility(View.GONE);
			countUpdateView.setText("");
		}
        textView.setTextSize(Size);
		return row;
	}
}
