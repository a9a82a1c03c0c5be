/*
 * Feeds a grid with a fixed set of 179 emoticon images, each a square ImageView loaded by drawable
 * name from its position.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The emoticons e100..e278 for a grid; position p stands for the text "-(p+100)-".
 */
public class EmoticonGridAdapter extends BaseAdapter {

	public int getCount() {
		return 179;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// The size is 40 density-independent pixels, so at a density of 2 each cell is 80 pixels
		// square.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		// Position 0 loads e100 and position 178 loads e278.
		image.setImageResource(context.getResources().getIdentifier("e" + (100 + position), "drawable", context.getPackageName()));
		return image;
	}
}
