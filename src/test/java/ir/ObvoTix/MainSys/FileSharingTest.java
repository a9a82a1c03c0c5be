/*
 * Drives the file-sharing screens against the BackendStandIn server. F1Up hosts a pager of
 * UploadListFragment pages, FileUploadActivity sends a file, SDD sums up and deletes the user's
 * own files, and FileDownloader runs the resulting transfers. setUp seeds a user row in TInfo
 * before any screen opens, and tearDown stops background workers. The helpers page, dialog and
 * click wait for asynchronous loads or dialogs and idle the main looper, so assertions see the
 * state after queued UI work. Failure paths are forced by pointing the Server setting at an
 * unreachable port and then restoring it.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** File sharing: the upload lists of F1Up, sending a file and deleting my files, against a freshly seeded stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileSharingTest {

	BackendStandIn server;

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
		server = TestApp.serve();
		// MainActivity is launched once and its started activities are cleared. This keeps them
		// out of later next-activity checks.
		shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clearNextStartedActivities();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
	}

	@After
	public void tearDown() throws Exception {
		TestApp.endWorkers();
	}

	/** The list fragment on a pager page, once its first page is shown. */
	static UploadListFragment page(F1Up host, int position) throws Exception {
		host.pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		UploadListFragment f = (UploadListFragment) host.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		// The wait ends when the adapter is built or when the loading view is hidden. The second
		// condition also covers an empty or failed load.
		TestApp.waitFor(() -> f.adapter != null || f.Load.getVisibility() == View.GONE);
		return f;
	}

	static List<String> names(UploadListFragment f) {
		List<String> out = new ArrayList<>();
		for (RowData r : f.items)
			out.add(r.TextName);
		return out;
	}

	/** Waits for a dialog other than the progress one. */
	static AlertDialog dialog() throws Exception {
		// ProgressDialog is itself an AlertDialog. The wait therefore holds until the latest
		// dialog is some other one, such as a description or error dialog.
		TestApp.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling runs the button's handler and whatever it posts before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tile opens the latest files; a row shows its description and downloads in the app or outside. */
	@Test
	public void tileOpensTheLatestFilesAndARowDownloads() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tile is found by its image name rather than by a fixed position.
		for (int i = 0; i != main.Tiles.size(); i++)
			if (main.Tiles.get(i).ImageName.equals("partupload"))
				main.listMain.performItemClick(null, i, i);
		F1Up host = TestApp.next(main, F1Up.class);
		UploadListFragment latest = page(host, 0);
		assertEquals(List.of("گزارش سالانه", "آهنگ بهار", "عکس های سفر", "راهنمای برنامه"), names(latest));
		assertEquals("rar|30 کیلوبایت", latest.items.get(2).IDImageEM + "|" + latest.items.get(2).TextSize);
		// Loading the latest page stores the number of listed files, 4, in the Upload setting.
		assertEquals("4", InfoDatabase.ReadSetting("Upload"));

		int before = FileDownloader.ListDownload.size();
		latest.lv.performItemClick(null, 2, 2);
		dialog();
		assertEquals("عکس های سفر شمال", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The first positive click closes the description dialog and opens the download-mode
		// choice. The second accepts the preselected in-app mode.
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_POSITIVE); // in the app
		TestApp.waitFor(() -> FileDownloader.ListDownload.size() > before);
		DownloadInfo job = FileDownloader.ListDownload.get(before);
		// The chooser intent has no component. Waiting for it, as well as for Progress 100,
		// ensures both started intents are queued before they are read.
		TestApp.waitFor(() -> job.Progress == 100 && shadowOf(host).peekNextStartedActivity().getComponent() == null);
		// The progress screen, then the finished file opens.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
		assertEquals(DownloadProgressActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals("عکس های سفر", job.NameDownload);
		assertArrayEquals(server.storedUpload("عکس های سفر"), Files.readAllBytes(new File(job.PathSave).toPath()));

		// Or the phone's download manager gets the link.
		latest.lv.performItemClick(null, 2, 2);
		dialog();
		click(AlertDialog.BUTTON_POSITIVE);
		// Choosing item 1 in the mode list hands the link to the system download manager instead
		// of FileDownloader.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		click(AlertDialog.BUTTON_POSITIVE);
		TestApp.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent view = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The link is built from the server base, the Uploading/Files path, the file id 2 and the
		// stored name trip.zip.
		assertEquals(StoragePaths.bd() + "Uploading/Files/2/trip.zip", view.getDataString());
		assertEquals("application/zip", view.getType()); // the type of the link's file
	}

	F1Up host() throws Exception {
		return Robolectric.buildActivity(F1Up.class).setup().get();
	}

	/** Send: browse from the storage root, name and description checks, the upload lists under its type and mine. */
	@Test
	public void aSentFileIsListedUnderItsTypeAndMine() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Music").mkdirs();
		Files.write(new File(root, "Music/tune.mp3").toPath(), new byte[] { 1, 2, 3 });
		// A cached list for type 4 is written here so the test can check later that a send deletes
		// it.
		File cache = new File(StoragePaths.PathSave, "D_ListUP4");
		Files.write(cache.toPath(), new byte[] { 1 });
		F1Up host = host();
		host.findViewById(R.id.TitleBtn2).performClick();
		FileUploadActivity send = TestApp.next(host, FileUploadActivity.class);
		send.findViewById(R.id.btnBrowse).performClick();
		AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
		// At the storage root the browser hides its positive button. A folder that cannot be read
		// shows it, as the missing-folder check below confirms.
		assertEquals(View.GONE, browser.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		tap((ListView) browser.findViewById(R.id.listallsms), "Music");
		// Tapping a folder reopens the browser on that folder, so the second tap has to use the
		// newest dialog. Tapping a file sets PathSelect.
		tap((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listallsms), "tune.mp3");
		assertEquals(new File(root, "Music/tune.mp3").getAbsolutePath(), send.PathSelect);
		// An unreadable folder lists as empty, with a way back.
		send.FunectionManagerFile(send, root + "/missing");
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, ((ListView) missing.findViewById(R.id.listallsms)).getCount());
		assertEquals(View.VISIBLE, missing.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		missing.dismiss();

		TextView name = (TextView) send.findViewById(R.id.txtNameSend), about = (TextView) send.findViewById(R.id.txtCommandUpload);
		// Each case is a name, a description and the toast expected when Send is pressed. They
		// cover an empty name, a three-letter name, a name with a hyphen, a too-short description
		// and a description containing ~.
		String[][] cases = { { "", "", "نام فایل را وارد نمایید" }, { "abc", "", "نام فایل کوتاه است" },
				{ "آهنگ-تازه", "", "از کارکترهای غیر مجاز استفاده کرده اید" }, { "آهنگ تازه", "شاد", "توضیحات را تکمیل نمایید !" },
				{ "آهنگ تازه", "یک آهنگ ~ شاد", "از کارکترهای غیر مجاز استفاده کرده اید" } };
		for (String[] c : cases) {
			name.setText(c[0]);
			about.setText(c[1]);
			send.findViewById(R.id.btnSend).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		about.setText("یک آهنگ شاد");
		send.findViewById(R.id.btnSend).performClick();
		// A valid send finishes the screen, deletes the cached type-4 list and opens the progress
		// screen. The new job is the last entry in ListDownload.
		assertTrue(send.isFinishing());
		assertFalse(cache.exists());
		TestApp.next(send, DownloadProgressActivity.class);
		DownloadInfo job = FileDownloader.ListDownload.get(FileDownloader.ListDownload.size() - 1);
		TestApp.waitFor(() -> job.Progress == 100);

		host = host();
		// A fresh F1Up lists the new file first, both on page 3 for its type and on page 9
		// alongside the seeded report.
		assertEquals(List.of("آهنگ تازه", "آهنگ بهار"), names(page(host, 3)));
		assertEquals(List.of("آهنگ تازه", "گزارش سالانه"), names(page(host, 9)));
	}

	/** Taps the browser row of a file name. */
	static void tap(ListView list, String file) {
		for (int i = 0; i != list.getAdapter().getCount(); i++)
			if (((RecordMenuFile) list.getAdapter().getItem(i)).F.getName().equals(file))
				list.performItemClick(null, i, i);
	}

	/** Long click: only the owner describes a file (in the composer) or deletes it. */
	@Test
	public void onlyTheOwnerDescribesOrDeletesAFile() throws Exception {
		F1Up host = host();
		UploadListFragment latest = page(host, 0);
		// Describing row 0, the user's own file, opens SendMessageActivity prefilled with the
		// current description.
		longClick(latest, 0, 0);
		TestApp.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		SendMessageActivity compose = TestApp.next(host, SendMessageActivity.class);
		TextView text = (TextView) compose.findViewById(R.id.txtmessage);
		assertEquals("گزارش کار سال گذشته", text.getText().toString());
		text.setText("گزارش کار امسال");
		compose.findViewById(R.id.btnsendsms).performClick();
		TestApp.waitFor(compose::isFinishing);
		// Reading the description back through ServerApi confirms the server stored the edited
		// text.
		assertEquals("گزارش کار امسال", ServerApi.ViewUploadComand(4, 2));

		// Each case is a row, a choice and the expected toast. The two row-2 cases fail, each with
		// its own toast, and deleting row 0 succeeds.
		String[][] cases = { { "2", "0", "شما مجاز به ویرایش نیستید" }, { "2", "1", "فایل پیدا نشد" }, { "0", "1", "فایل حذف شد" } };
		for (String[] c : cases) {
			longClick(latest, Integer.parseInt(c[0]), Integer.parseInt(c[1]));
			// Only a delete asks for confirmation, so only that choice needs the extra click.
			if (c[1].equals("1"))
				click(AlertDialog.BUTTON_POSITIVE); // sure
			TestApp.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// After the delete, row 0's file is gone from a freshly loaded latest page, and ListUP for
		// the same query returns null.
		assertEquals(List.of("آهنگ بهار", "عکس های سفر", "راهنمای برنامه"), names(page(host(), 0)));
		assertEquals(null, ServerApi.ListUP("0", 0, "NEW", "0", 1));
	}

	/** Long-clicks a row and takes a choice (0 describe, 1 delete). */
	static void longClick(UploadListFragment f, int row, int choice) {
		// The long-click listener is called directly, because performItemClick only fires plain
		// item clicks.
		f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, null, row, row);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, choice);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	/** 25 more files: a page of 20 with a footer, the rest on scrolling after a failed page's retry; search. */
	@Test
	public void listsPageSearchAndRetry() throws Exception {
		for (int i = 0; i != 25; i++)
			server.addItem("upload", 0);
		F1Up host = host();
		UploadListFragment other = page(host, 8);
		// The 25 added items land on page 8. The first load shows 20 rows plus a footer view, so
		// getCount is 21.
		assertEquals(20 + 1, other.lv.getCount());
		String url = InfoDatabase.ReadSetting("Server");
		// Pointing Server at port 1 on localhost makes the next page load fail and show the
		// InternetError dialog. The URL is restored before the retry button is pressed, so the
		// retry succeeds.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		HomeChatTest.ScrollToEnd(other.lv);
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.InternetError), ((TextView) error.findViewById(R.id.txtprogressupdate)).getText().toString());
		InfoDatabase.RunQuery("Update TSettingApp set VAL='" + url + "' where ID='Server'");
		click(AlertDialog.BUTTON_POSITIVE);
		// After the retry all 25 items are loaded. Scrolling to the end again finds nothing more
		// and hides the footer's progress view.
		TestApp.waitFor(() -> other.items.size() == 25);
		HomeChatTest.ScrollToEnd(other.lv);
		TestApp.waitFor(() -> other.vfooter.findViewById(R.id.ProgressEndList).getVisibility() == View.GONE);
		assertEquals("other", other.items.get(0).IDImageEM);

		host.findViewById(R.id.TitleBtn1).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.txttxt)).setText("سفر");
		click(AlertDialog.BUTTON_POSITIVE);
		// Search results appear in a separate fragment in the R.id.fr container, not in the pager.
		UploadListFragment found = (UploadListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fr);
		TestApp.waitFor(() -> found.adapter != null);
		assertEquals(List.of("عکس های سفر"), names(found));
	}

	/** Refresh drops the cached lists of the nine types and opens the screen afresh. */
	@Test
	public void refreshDropsTheCachedLists() throws Exception {
		List<File> caches = new ArrayList<>();
		// One cached D_ListUP file is written for each of the nine list types, and refresh must
		// delete all of them.
		for (String type : new String[] { "0", "1", "2", "3", "4", "5", "6", "8", "20" }) {
			caches.add(new File(StoragePaths.PathSave, "D_ListUP" + type));
			Files.write(caches.get(caches.size() - 1).toPath(), new byte[] { 1 });
		}
		F1Up host = host();
		host.findViewById(R.id.TitleUpdate).performClick();
		for (File f : caches)
			assertFalse(f.getName(), f.exists());
		// Refresh finishes this F1Up and starts a new one.
		assertTrue(host.isFinishing());
		TestApp.next(host, F1Up.class);
	}

	/** My files: a summary by section; a confirmed delete of one section refreshes it; no server closes the screen. */
	@Test
	public void myFilesAreSummedAndDeletedBySection() throws Exception {
		F1Up host = host();
		host.findViewById(R.id.TitleBtn3).performClick();
		SDD mine = TestApp.next(host, SDD.class);
		TextView summary = (TextView) mine.findViewById(R.id.txtShowDataUpload);
		TestApp.waitFor(() -> summary.getText().length() > 0);
		// The seeded data give one sharing file of 4 KB and none in the other two sections, so the
		// total line repeats the first.
		assertEquals("فایل های اشتراک گذاری : 1 فایل ، 4 کیلوبایت\nفایل های پرسش و پاسخ : 0 فایل ، 0 کیلوبایت\n"
				+ "فایل های صندوق پستی : 0 فایل ، 0 کیلوبایت\nمجموع : 1 فایل ، 4 کیلوبایت", summary.getText().toString());
		mine.findViewById(R.id.btnDelEshterak).performClick();
		// Confirming deletes the sharing section. The screen then finishes and starts itself
		// again, and a toast reports how many files were deleted.
		click(AlertDialog.BUTTON_POSITIVE);
		TestApp.waitFor(mine::isFinishing);
		assertEquals("1 فایل حذف شد", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ServerApi.ListUP("0", 0, "NEW", "0", 1));
		TestApp.next(mine, SDD.class);

		// With an unreachable server, SDD finishes as soon as it opens and shows the ErrorUpdate
		// toast.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		SDD offline = Robolectric.buildActivity(SDD.class).setup().get();
		TestApp.waitFor(offline::isFinishing);
		assertEquals(offline.getString(R.string.ErrorUpdate), ShadowToast.getTextOfLatestToast());
	}
}
