/*
 * Draws each RecordText as a single TextView row of layout p, in the font, color and size given to
 * the constructor, with the text passed through TextFixer.Tashih. SetText, deleteRow and Clear
 * edit the caller's own list in place and do not notify the view themselves.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends ArrayAdapter<RecordText> 
{
	private TextView textView;
	private String Font="BHoma";
	private List<RecordText> items = new ArrayList<RecordText>();
	private int Size=17;
	private int textColor=0;
	private  Boolean Center=true;
	public TextAdapter(Context context,int textViewResourceId,List<RecordText> objects,int Size,String Font,int Color,Boolean CE) 
	{
		super(context, textViewResourceId, objects);
		items = objects;
		this.Font=Font;
		this.Size=Size;
		this.textColor=Color;
		Center=CE;
	}

	@Override
	public int getCount() 
	{
		return this.items.size();
	}

	@Override
	public RecordText getItem(int index) 
	{
		return this.items.get(index);
	}
	
   public void SetText(int index,String Data)
   {
	   // The record is changed in place, so the set call only stores the same object back.
	   RecordText a=items.get(index);
		  a.Text=Data;
		  items.set(index,a);
	}
   
   public void deleteRow(int index)
   {
		  items.remove(index);
   }

   public void Clear()
   {
	 items.clear();
   }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null) 
		{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.p, parent, false);
		}
      	RecordText Data = getItem(position);
		textView = (TextView) row.findViewById(R.id.text1);
		// Gravity is only ever cleared, never set. With CE true, or when TextFixer.IDSelect is 6,
		// the row keeps whatever gravity the layout gives it.
		if (Center==false)
		{
			if (TextFixer.IDSelect!=6)
				 textView.setGravity(Gravity.NO_GRAVITY);
		}
		// The typeface is loaded from assets/font/<Font>.ttf on every getView call.
		Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(), "font/"+ Font + ".ttf");
   	    textView.setTypeface(tf);
		textView.setTextColor(textColor);
		textView.setText(TextFixer.Tashih(Data.Text));
		textView.setTextSize(Size);
		return row;
	}
}
