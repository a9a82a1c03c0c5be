/*
 * Pages through the picture URLs given in the "LIST" extra with an ImagePagerAdapter, one
 * ImagePageFragment per URL. The buttons move the pager one page either way, close the screen, or
 * pass the current page's URL to FileDownloader and open the download progress screen.
 */
package ir.ObvoTix.MainSys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

/**
 * The pictures of a gallery one page each (String[] extra "LIST" = their URLs, shown by ImagePageFragment), with
 * buttons to the previous and next picture, one that downloads the picture shown and one that
 * closes the viewer.
 */
public class ImageViewerActivity extends FragmentActivity {

	ViewPager pager;
	String[] ListPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		setContentView(R.layout.fmm);

		ListPic = getIntent().getStringArrayExtra("LIST");
		// A missing extra becomes an empty array, so the pager has no pages and the download
		// button returns at once.
		if (ListPic == null)
			ListPic = new String[0];
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), ListPic));

		Button btnNext = (Button) findViewById(R.id.btnNextImage);
		btnNext.setText(TextFixer.Tashih(getString(R.string.Next)));
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ViewPager clamps the index to the page range, so Next on the last page and Back
				// on the first stay put.
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});
		Button btnBack = (Button) findViewById(R.id.btnBackImage);
		btnBack.setText(TextFixer.Tashih("قبلی"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});
		Button btnClose = (Button) findViewById(R.id.CloseImages);
		btnClose.setText(TextFixer.Tashih("بستن"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btnDownload = (Button) findViewById(R.id.downloadimage);
		btnDownload.setText(TextFixer.Tashih("دانلود"));
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ListPic.length == 0)
					return;
				int n = pager.getCurrentItem();
				// Labels are 1-based: the third page (n = 2) downloads ListPic[2] with label
				// number 3.
				FileDownloader.DownloadFromUrl(TextFixer.Tashih("عکس ") + (n + 1) + " ", ListPic[n],
						FileDownloader.PathFile.Picture, true, true, false, ImageViewerActivity.this, "");
				startActivity(new Intent(ImageViewerActivity.this, DownloadProgressActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points ServerApi at this activity again after another screen replaced it.
		ServerApi.activeContext = this;
	}
}
