package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an article. News mode (no "ID" extra; started by the news lists, which set the statics
 * first): the news page of the news id URL opens in WebPageActivity2, which also downloads its
 * pictures, and this screen closes. Gallery mode (extras "ID" gallery id, "TITLE", "CP" picture
 * count; started by the picture lists): the pictures one under the other, fetched into the files
 * folder; a picture number entered in txtCode is downloaded.
 */
public class ArticleActivity extends Activity {

	/** News mode: the news id, its list position, its text and its folder. */
	public static String URL = "", Title = "";
	public static int ID, Folder = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		if (!getIntent().hasExtra("ID"))
			ShowNews();
		else
			ShowGallery();
	}

	/** Gallery mode: the id and the local file of each picture, 1..CP ("" = a name that is not plain). */
	String Gallery;
	List<String> Files = new ArrayList<String>();
	ArrayAdapter<String> Pictures;

	void ShowGallery() {
		setContentView(R.layout.w);
		Gallery = getIntent().getStringExtra("ID");
		setTitle(TextFixer.Tashih(getIntent().getStringExtra("TITLE")));
		for (int n = 1; n <= getIntent().getIntExtra("CP", 0); n++) {
			String Name = "G" + Gallery + "-" + n;
			Files.add(new File(Name).getName().equals(Name) ? StoragePaths.PathSave + "/" + Name + "S.zip" : "");
		}
		Pictures = new ArrayAdapter<String>(this, 0, Files) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView Row = convertView != null ? (ImageView) convertView : new ImageView(ArticleActivity.this);
				Row.setAdjustViewBounds(true);
				Row.setPadding(6, 6, 6, 6);
				File F = new File(getItem(position));
				if (F.exists() && ServerApi.HightMemory())
					Row.setImageBitmap(BitmapFactory.decodeFile(F.getPath()));
				else
					Row.setImageDrawable(AppSettings.data("loading"));
				return Row;
			}
		};
		((ListView) findViewById(R.id.ListPic)).setAdapter(Pictures);

		TextView Code = (TextView) findViewById(R.id.txtCode);
		Code.setHint(TextFixer.Tashih(getString(R.string.EnterCodeImage)));
		Code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					int n = Integer.parseInt(ArabicNormalizer.ConvY(v.getText().toString()).trim());
					if (n < 1 || n > Files.size())
						throw new NumberFormatException();
					FileDownloader.DownloadFromUrl(TextFixer.Tashih("\u0639\u06a9\u0633 ") + n + " ", PictureUrl(n),
							FileDownloader.PathFile.Picture, true, true, false, ArticleActivity.this, "");
					startActivity(new Intent(ArticleActivity.this, DownloadProgressActivity.class));
				} catch (NumberFormatException e) {
					Toast.makeText(ArticleActivity.this, TextFixer.Tashih(getString(R.string.ErrorNumber)), Toast.LENGTH_SHORT).show();
				}
				return actionId == EditorInfo.IME_ACTION_DONE;
			}
		});

		// The pictures one after the other; the list shows each as it arrives.
		new Thread(new Runnable() {
			public void run() {
				try {
					for (int n = 1; n <= Files.size(); n++) {
						String Path = Files.get(n - 1);
						if (Path.length() == 0 || new File(Path).exists())
							continue;
						MediaListFragment.Download(PictureUrl(n), Path.replace("S.zip", ".zip"));
						new File(Path.replace("S.zip", ".zip")).renameTo(new File(Path));
						myHandlerPicture.sendEmptyMessage(1);
					}
				} catch (Throwable e) {
					myHandlerPicture.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/** Picture n of the gallery, as the picture lists build it. */
	String PictureUrl(int n) {
		return StoragePaths.bd() + "ImageArtist/" + Gallery + "-" + n + ResourceStrings.tv(29) + ResourceStrings.tv(10)
				+ ResourceStrings.tv(16) + ResourceStrings.tv(7);
	}

	Handler myHandlerPicture = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				Toast.makeText(ArticleActivity.this, TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG).show();
			Pictures.notifyDataSetChanged();
		}
	};

	@Override
	public void setTitle(CharSequence title) {
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(Name.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
			else
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}

	/** Opens the news page; the picture downloads of WebPageActivity2 ask for news URL. */
	void ShowNews() {
		WebPageActivity2.URL = StoragePaths.bd() + "Mproject/News.aspx?ID=" + URL + "&Folder=" + Folder;
		WebPageActivity2.ID = URL;
		WebPageActivity2.Title = TextFixer.Tashih(Title);
		WebPageActivity2.ISScrool = true;
		WebPageActivity2.Image = true;
		startActivity(new Intent(this, WebPageActivity2.class));
		finish();
	}
}
