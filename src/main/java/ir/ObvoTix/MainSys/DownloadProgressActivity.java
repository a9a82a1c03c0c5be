/*
 * Lists each job of FileDownloader.ListDownload that is visible and not marked deleted, as a row
 * with its name, byte counts, state, percent and an icon. RefList rebuilds Items from ListDownload
 * and notifies the adapter. A Handler loop runs RefList every 500 ms, starting in onResume and
 * stopping in onPause, so the rows follow the jobs' progress while the screen is in front. Each
 * row keeps its job's index, which a tap uses to fetch the job and offer only the actions that fit
 * its state.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads and uploads of FileDownloader.ListDownload with their progress, refreshed every
 * half second while the screen is in front; a row's dialog pauses, resumes, restarts, opens or
 * deletes its job.
 */
public class DownloadProgressActivity extends Activity {

	ListView listView;
	List<DownloadItem> Items = new ArrayList<DownloadItem>();
	DownloadListAdapter Adapter;
	final Handler RefreshHandler = new Handler();
	/**
	 * Reposts itself after each refresh, so one post in onResume starts a loop that lasts until
	 * onPause removes it.
	 */
	final Runnable Refresher = new Runnable() {
		public void run() {
			RefList();
			RefreshHandler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate. CrashHandler keeps the first handler that is not its
		// own, so installing it again on each screen never chains it to itself.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate(savedInstanceState);
		AppSettings.manager = getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();

		setContentView(R.layout.o);
		setTitle(TextFixer.Tashih(getString(R.string.DownloadForm)));

		Button DeleteAll = (Button) findViewById(R.id.TitleBtn1);
		DeleteAll.setVisibility(View.VISIBLE);
		DeleteAll.setBackgroundDrawable(AppSettings.data("deletedownload"));
		DeleteAll.setText(TextFixer.Tashih("حذف"));
		DeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finished jobs (Progress 100) are marked. The mark alone hides them, since
				// RefList skips any job with FlagDelete.
				for (DownloadInfo D : FileDownloader.ListDownload)
					if (D.Progress == 100)
						D.FlagDelete = true;
				RefList();
			}
		});

		listView = (ListView) findViewById(R.id.listView1);
		TextView Empty = (TextView) findViewById(R.id.textView1);
		Empty.setText(TextFixer.Tashih(getString(R.string.NoDown)));
		listView.setEmptyView(Empty);
		Adapter = new DownloadListAdapter(this, R.layout.t, Items, AppSettings.dataString("FontLists1"),
				AppSettings.dataString("FontLists2"), Integer.parseInt(AppSettings.dataString("SizeLists1")),
				Integer.parseInt(AppSettings.dataString("SizeLists2")),
				Color.parseColor(AppSettings.dataString("ColorLists1")),
				Color.parseColor(AppSettings.dataString("ColorLists2")));
		listView.setAdapter(Adapter);
		listView.setOnItemClickListener(new HandleClick());
		RefList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerApi.activeContext = this;
		// Posts at once, so the list refreshes as soon as the screen returns and then every 500
		// ms.
		RefreshHandler.post(Refresher);
	}

	@Override
	protected void onPause() {
		// Ends the loop, so no refresh runs while another screen is in front.
		RefreshHandler.removeCallbacks(Refresher);
		super.onPause();
	}

	/** One row per visible job that is not deleted, from ListDownload. */
	public void RefList() {
		Items.clear();
		for (int i = 0; i != FileDownloader.ListDownload.size(); i++) {
			DownloadInfo D = FileDownloader.ListDownload.get(i);
			if (!D.Visible || D.FlagDelete)
				continue;
			boolean Upload = D.TypeFile == FileDownloader.PathFile.Upload;
			DownloadItem Item = new DownloadItem();
			// This is an index into ListDownload, not into Items, and hidden jobs make the two
			// differ. For example, with job 0 deleted, row 0 holds Index 1.
			Item.Index = i;
			Item.Progress = D.Progress;
			// Leading tildes are stripped from upload names only, so "~~a.jpg" shows as "a.jpg".
			Item.Text1 = Upload ? D.NameDownload.replaceFirst("^~+", "") : D.NameDownload;
			// A SizeFile of "?" is shown as it is; any other value must parse as a long.
			Item.Text2 = Size(D.SuucessedProcess.longValue()) + " / "
					+ (D.SizeFile.compareTo("?") == 0 ? "?" : Size(Long.parseLong(D.SizeFile)));
			// The order matters. A running job reads as running even at 100 percent, and a
			// finished one reads as done even if Stop is set. A job that is not running, not done
			// and not stopped reads as an error.
			if (D.Run)
				Item.Text3 = Upload ? "در حال ارسال" : getString(R.string.Downloading);
			else if (D.Progress == 100)
				Item.Text3 = "تمام شد";
			else if (D.Stop)
				Item.Text3 = "متوقف شده";
			else
				Item.Text3 = "خطا";
			Item.Downloaded = D.Progress + "%";
			// A finished picture shows its own saved file, marked by the "SD~" prefix. Otherwise a
			// non-empty image address wins, then the icon for the job's type.
			if (D.TypeFile == FileDownloader.PathFile.Picture && D.Progress == 100)
				Item.Image = "SD~" + D.PathSave;
			else if (D.AddressImageDownload.compareTo("") != 0)
				Item.Image = D.AddressImageDownload;
			else if (Upload)
				Item.Image = "upload";
			else if (D.TypeFile == FileDownloader.PathFile.Picture)
				Item.Image = "downloadpic";
			else if (D.TypeFile == FileDownloader.PathFile.Music)
				Item.Image = "music";
			else
				Item.Image = "download";
			Items.add(Item);
		}
		Adapter.notifyDataSetChanged();
	}

	/**
	 * Below 1 MiB the size is whole kilobytes, rounded down: 500000 gives "488 KB". From 1 MiB up
	 * it is megabytes with one decimal: 1572864 gives "1.5 MB".
	 */
	private static String Size(long Bytes) {
		if (Bytes < 1024 * 1024)
			return (Bytes / 1024) + " KB";
		return String.format("%.1f MB", Bytes / (1024.0 * 1024.0));
	}

	public class HandleClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			final DownloadInfo D = FileDownloader.ListDownload.get(Items.get(arg2).Index);
			// The actions that fit the job's state, with the string of each
			final List<Integer> Actions = new ArrayList<Integer>();
			if (D.Run) {
				Actions.add(R.string.PauseDownload);
				Actions.add(R.string.StopDownload);
			} else if (D.Progress == 100) {
				if (D.TypeFile != FileDownloader.PathFile.Upload)
					Actions.add(R.string.OpenDownload);
				Actions.add(R.string.RestartDownload);
			} else {
				Actions.add(R.string.ResumeDownload);
				Actions.add(R.string.RestartDownload);
			}
			Actions.add(R.string.DeleteDownload);
			// Labels are built in the same order as Actions, so the dialog's which index maps
			// straight back to the action's string id.
			String[] Labels = new String[Actions.size()];
			for (int i = 0; i != Labels.length; i++)
				Labels[i] = TextFixer.Tashih(getString(Actions.get(i)));

			new AlertDialog.Builder(DownloadProgressActivity.this)
					.setTitle(TextFixer.Tashih(Items.get(arg2).Text1))
					.setItems(Labels, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int Action = Actions.get(which);
							if (Action == R.string.OpenDownload) {
								Intent in = IntentHelper.OpenFile(D.PathSave, D.NameDownload);
								if (in != null)
									startActivity(in);
							} else if (Action == R.string.PauseDownload) {
								// Pause only sets Stop on the job. Stop and Restart both go
								// through FileDownloader.Reset, with false and true respectively.
								D.Stop = true;
							} else if (Action == R.string.StopDownload) {
								FileDownloader.Reset(D, false);
							} else if (Action == R.string.ResumeDownload) {
								FileDownloader.Start(D);
							} else if (Action == R.string.RestartDownload) {
								FileDownloader.Reset(D, true);
							} else {
								// Delete also sets Stop, so a running job is flagged to halt as
								// well as being dropped from the list.
								D.Stop = true;
								D.FlagDelete = true;
							}
							RefList();
						}
					}).show();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView Name = (TextView) findViewById(R.id.Title);
		Name.setText(title);
		Name.setTypeface(Typeface.createFromAsset(Name.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontHeader") + ".ttf"));
		Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		((Button) findViewById(R.id.TitleUpdate)).setBackgroundResource(R.layout.c);
		try {
			// setBackground exists only from Jelly Bean, so older systems use
			// setBackgroundDrawable. Any failure here leaves the layout's own backgrounds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.o)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.o)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception ex) {
		}
		super.setTitle(title);
	}
}
