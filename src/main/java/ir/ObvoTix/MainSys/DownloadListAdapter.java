/*
 * Binds a list of DownloadItem rows to a list view, and each row shows three text lines, a
 * downloaded label, a progress bar and an icon. Fonts, sizes and colors are fixed by the
 * constructor. The backing list is the one passed in, so deleteRow, Clear and SetColor0 change it
 * directly and later getView calls read the new values. The list view redraws only after the
 * adapter is notified of a change, and these methods do not send that notice themselves.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends ArrayAdapter<DownloadItem> {

	/**
	 * These view fields hold the views of whichever row getView bound last, and they are
	 * reassigned on every call.
	 */
	private TextView Text1;
	private TextView Text2;
	private TextView Text3;
	private TextView Downloaded;
	private ImageView image;
	private ProgressBar Progress;
	/**
	 * Font names are asset file names without extension, and getView loads font/<name>.ttf.
	 */
	private String Font1 = "BHoma";
	private String Font2 = "BHoma";
	private List<DownloadItem> items = new ArrayList<DownloadItem>();
	private int Size1 = 17;
	private int Size2 = 17;
	/**
	 * These color ints go straight to setTextColor, so the default of 0 is fully transparent.
	 */
	private int C1 = 0;
	private int C2 = 0;

	public DownloadListAdapter(Context context, int textViewResourceId,
			List<DownloadItem> objects, String font1, String font2, int size1,
			int size2,int Color1,int Color2) {
		super(context, textViewResourceId, objects);
		// Keeps the same list object the superclass was given, so getCount and getItem here read
		// the list the caller still holds.
		this.items = objects;
		this.Font1 = font1;
		this.Font2 = font2;
		this.Size1 = size1;
		this.Size2 = size2;
		this.C1 = Color1;
		this.C2 = Color2;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public DownloadItem getItem(int index) {
		return this.items.get(index);
	}

	public void deleteRow(int index) {
		items.remove(index);
	}
	
	public void Clear() {
		items.clear();
	}
	
	/**
	 * Rewrites the item at index in place: Name goes to Text1, Successed to Text2 and State to
	 * Text3. An index outside the list throws IndexOutOfBoundsException.
	 */
	public void SetColor0(int index ,String Name,int Progress , String State,String Successed,String Downloaded) {
		DownloadItem x = items.get(index);
		x.Progress = Progress;
		x.Text1 = Name;
		x.Text2 = Successed;
		x.Text3 = State;
		x.Downloaded = Downloaded;
		items.set(index , x);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused when given, and layout t is inflated only otherwise.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.t, parent, false);
		}

		DownloadItem Data = getItem(position);

		Text1 = (TextView) row.findViewById(R.id.TextDownload1);
		Text2 = (TextView) row.findViewById(R.id.TextDownload2);
		Text3 = (TextView) row.findViewById(R.id.TextDownload3);
		Downloaded = (TextView) row.findViewById(R.id.TextDownloaded);
		Progress = (ProgressBar) row.findViewById(R.id.ProgressDownload);
		image = (ImageView) row.findViewById(R.id.ImgDownload);

		// Both typefaces are loaded from assets on every call, and a missing font file makes
		// createFromAsset throw.
		Typeface tf1 = Typeface.createFromAsset(Text1.getContext().getAssets(),
				"font/" + Font1 + ".ttf");
		Typeface tf2 = Typeface.createFromAsset(Text2.getContext().getAssets(),
				"font/" + Font2 + ".ttf");

		Text1.setTypeface(tf1);
		Text1.setText(TextFixer.Tashih(Data.Text1));
		// Size1 and C1 style only the first line; the second and third share Size2 and C2, and the
		// downloaded label keeps its layout size and color.
		Text1.setTextSize(Size1);
		Text1.setTextColor(C1);
		Text2.setTypeface(tf2);
		Text2.setText(TextFixer.Tashih(Data.Text2));
		Text2.setTextSize(Size2);
		Text2.setTextColor(C2);
		Text3.setTypeface(tf2);
		Text3.setText(TextFixer.Tashih(Data.Text3));
		Text3.setTextSize(Size2);
		Text3.setTextColor(C2);
		Downloaded.setTypeface(tf2);
		Downloaded.setText(TextFixer.Tashih(Data.Downloaded));

		Progress.setProgress(Data.Progress);

		// An "SD~" prefix marks an image file path on storage
		if (Data.Image.indexOf("SD~", 0) >= 0) {
			String x = Data.Image.replace("SD~", "");
			// An empty path after stripping falls back to the ic_launcher drawable. decodeFile
			// returns null for a file it cannot read, which leaves the image empty.
			if (x.compareTo("") != 0) {
				Bitmap bmp = BitmapFactory.decodeFile(x);
				image.setImageBitmap(bmp);
			} else {
				image.setImageDrawable(AppSettings.data("ic_launcher"));
			}
		} else {
			// Without the marker, the whole string is used as a drawable name for
			// AppSettings.data.
			image.setImageDrawable(AppSettings.data(Data.Image));
		}

		return row;
	}

}
