/*
 * A dialog built wholly in code. onCreate lays out the swatches, and each swatch's click listener
 * holds its own colour. A tap passes that colour to the listener given at construction and then
 * dismisses.
 */
package ir.ObvoTix.MainSys;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Colour picker: the initial colour and a palette as swatches, four a row. A tap reports the
 * colour once, opaque (alpha FF), and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	static final int[] Palette = { 0xff000000, 0xff616161, 0xffc62828, 0xffad1457, 0xff6a1b9a, 0xff283593,
			0xff1565c0, 0xff00838f, 0xff2e7d32, 0xff9e9d24, 0xffef6c00 };
	private final int initialColor;
	private final OnColorSelectedListener listener;

	public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
		super(context);
		this.initialColor = initialColor;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		// 48 dp converted to pixels, so at density 2.0 each swatch is 96 px square. The 6 px
		// margins are not scaled.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		// There are Palette.length + 1 passes, 12 here. Index 0 is the initial colour and index i
		// is Palette[i - 1]. A new row starts at 0, 4 and 8, giving three rows of four.
		for (int i = 0; i != Palette.length + 1; i++) {
			// OR-ing in 0xff000000 forces full alpha, so an initial 0x00336699 becomes 0xff336699.
			final int color = (i == 0 ? initialColor : Palette[i - 1]) | 0xff000000;
			if (i % 4 == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(6, 6, 6, 6);
			row.addView(swatch, params);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.colorSelected(color);
					dismiss();
				}
			});
		}
		setContentView(grid);
	}
}
