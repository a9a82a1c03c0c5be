package ir.ObvoTix.MainSys;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * TextListAdapter rows (layout p) for posts whose text ends in the counter line "+N    -M", as in
 * MessageListActivity's text mode; SetPlas and SetMuines raise one counter in place.
 */
public class TextListAdapter2 extends TextListAdapter {
	private List<String> items;
	private Boolean Center = true;

	public TextListAdapter2(Context context, int textViewResourceId, List<String> objects, int size, String font,
			int Color, Boolean center) {
		super(context, textViewResourceId, objects, size, font, Color);
		this.items = objects;
		this.Center = center;
	}

	/** "hi\n+3    -2" becomes "hi\n+4    -2". */
	public void SetPlas(int index) {
		Count(index, 1, 0);
	}

	/** "hi\n+3    -2" becomes "hi\n+3    -3". */
	public void SetMuines(int index) {
		Count(index, 0, 1);
	}

	private void Count(int index, int Plas, int Mines) {
		String Text = items.get(index);
		int Last = Text.lastIndexOf('\n') + 1;
		String[] Counts = Text.substring(Last).replace("+", "").split(" {4}-");
		items.set(index, Text.substring(0, Last) + "+" + (Integer.parseInt(Counts[0]) + Plas) + "    -"
				+ (Integer.parseInt(Counts[1]) + Mines));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		if (!Center && TextFixer.IDSelect != 6)
			((TextView) row.findViewById(R.id.text1)).setGravity(Gravity.NO_GRAVITY);
		return row;
	}
}
