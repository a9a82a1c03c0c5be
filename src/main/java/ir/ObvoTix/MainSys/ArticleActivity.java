package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows an article. News mode (no "ID" extra; started by the news lists, which set the statics
 * first): the news page of the news id URL opens in WebPageActivity2, which also downloads its
 * pictures, and this screen closes.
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
