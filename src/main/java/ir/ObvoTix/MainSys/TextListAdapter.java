/*
 * Adapter that shows each string of a caller-supplied list as one row of R.layout.p, using the
 * font, size and colour given at construction. The list is kept by reference and the helper
 * methods edit it in place without notifying the view, so callers must refresh the list view
 * themselves.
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

public class TextListAdapter extends ArrayAdapter<String> {
	private TextView textView;
	private String Font = "BHoma";
	private List<String> items = new ArrayList<String>();
	private int Size = 17;
	private Boolean Center = true;
	private int textColor = 0;

	public TextListAdapter(Context context, int textViewResourceId,
			List<String> objects, int size, String font, int Color) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.Font = font;
		this.Size = size;
		this.textColor = Color;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		return items.get(index);
	}

	public void deleteRow(int idx) {
		items.remove(idx);
	}

	public void Clear() {
		items.clear();
	}

	/**
	 * Wraps the entry in down-triangle markers, so "Item" becomes "▼ Item ▼". Calling it twice
	 * adds a second pair.
	 */
	public void SetColor0(int idx) {

		items.set(idx, "\u25bc " + items.get(idx) + " \u25bc");

	}

	public void SetText(int idx, String Data) {
		items.set(idx, Data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.p, parent, false);
		}

		String Data = getItem(position);
		textView = (TextView) row.findViewById(R.id.text1);
		textView.setTextColor(textColor);
		if (Center) {
		} else {
			textView.setGravity(Gravity.NO_GRAVITY);
		}
		// Font is the base name of the asset font/<Font>.ttf. The typeface is loaded again for
		// every row drawn.
		Typeface tf = Typeface.createFromAsset(
				textView.getContext().getAssets(), "font/" + Font + ".ttf");

		textView.setTypeface(tf);
		textView.setText(Data);

		// setTextSize with a plain number uses scaled pixels.
		textView.setTextSize(Size);

		return row;
	}
}
