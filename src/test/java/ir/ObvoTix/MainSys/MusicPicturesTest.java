/*
 * Drives the music pager F1Mu, the item detail screen, the picture pager F1Pi, the picture viewer
 * and the gallery list against a local server from TestApp filled with seed items. Each test
 * starts from TestApp.fresh with an empty download queue and ends by stopping worker threads. Page
 * selects a pager tab and waits until its fragment exists and its loading panel is hidden, so
 * assertions run only after the first reply is handled. Ids reduces row keys to their leading id.
 * Downloads are checked through FileDownloader.ListDownload and the DownloadProgressActivity that
 * follows each queued one.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The music pager (F1Mu) and its details, the picture viewer, against a freshly seeded stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicPicturesTest {

	/**
	 * Server handle returned by TestApp.serve, used by tests that add items before a screen loads.
	 */
	BackendStandIn server;

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
		server = TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The download queue is static, so it is emptied here so that index 0 is always the first
		// download of the current test.
		FileDownloader.ListDownload.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Stops background workers the test started so they do not run on into the next test.
		TestApp.endWorkers();
	}

	/** The page of the pager at a position, once its first reply is handled (its loading panel gone). */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T Page(FragmentActivity host, int position) throws Exception {
		((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(position);
		// Pages added by a FragmentPagerAdapter are tagged android:switcher:<pager id>:<position>,
		// so the page can be found by tag once created.
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		TestApp.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null);
		T page = (T) host.getSupportFragmentManager().findFragmentByTag(tag);
		// The loading panel becoming GONE marks the first reply as handled; without this wait the
		// assertions could run before the list is filled.
		TestApp.waitFor(() -> page.getView().findViewById(R.id.panelupdatelist).getVisibility() == View.GONE);
		return page;
	}

	/**
	 * Keeps the part of each key before the first '~', so "7~x" gives "7"; a key without '~' is
	 * kept whole.
	 */
	static List<String> Ids(List<String> keys) {
		List<String> ids = new ArrayList<String>();
		for (String k : keys)
			ids.add(k.split("~")[0]);
		return ids;
	}

	/** The seed holds 7 music items; the newest 5 lead the latest list as header pictures. */
	@Test
	public void musicListShowsTheNewestWithCoversAndOpensTheirDetails() throws Exception {
		F1Mu mu = Robolectric.buildActivity(F1Mu.class).setup().get();
		MediaListFragment page = Page(mu, 0);
		// The latest list holds all seven seed items, ordered by id from 7 down to 1.
		assertEquals(List.of("7", "6", "5", "4", "3", "2", "1"), Ids(page.rowKeys));
		// Only this tab has a header, the strip of newest covers; tabsListTheirKind checks the
		// other tabs have none.
		assertEquals(1, page.listView.getHeaderViewsCount());
		assertEquals("l10", page.records.get(2).ImageName); // a music video
		assertEquals("tmammmr", page.records.get(0).ImageName);
		// Opening the list records the newest id as LastMusic and resets the new-item count CMusic
		// to "0".
		assertEquals("7", InfoDatabase.ReadSetting("LastMusic"));
		assertEquals("0", StoragePaths.CMusic);
		ImageButton cover = (ImageButton) page.vheader.findViewById(R.id.IMA1);
		// Covers load in the background; the wait passes once a bitmap is set on the first header
		// button.
		TestApp.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);

		page.listView.performItemClick(null, 1, 0); // row 0, under the header
		ImageDetailActivity detail = TestApp.next(mu, ImageDetailActivity.class);
		// The detail screen gets the item id through the DATA extra.
		assertEquals("7", detail.getIntent().getStringExtra("DATA"));
		TextView name = (TextView) detail.findViewById(R.id.txtName);
		// Details arrive from the server after the screen is created, so the wait ends when the
		// name text is filled.
		TestApp.waitFor(() -> name.getText().length() > 0);
		assertEquals(TextFixer.Tashih("خواننده : علی رضایی"), name.getText().toString());
		assertEquals(TextFixer.Tashih("نشانی : تهران، برج میلاد"), ((TextView) detail.findViewById(R.id.txtAddress)).getText().toString());
		detail.findViewById(R.id.btnDemo).performClick();
		DownloadInfo demo = FileDownloader.ListDownload.get(0);
		// The demo is queued as the first download, with URL <base>Music/7.mp3 and type Music,
		// built from the item id.
		assertEquals(StoragePaths.bd() + "Music/7.mp3|Music", demo.URL + "|" + demo.TypeFile);
		// Queuing the download also starts the progress screen; the wait then runs until Progress
		// reaches 100.
		TestApp.next(detail, DownloadProgressActivity.class);
		TestApp.waitFor(() -> demo.Progress == 100);
		detail.findViewById(R.id.btnSait).performClick();
		Intent site = shadowOf(detail).getNextStartedActivity();
		// The site button starts ACTION_VIEW on <base>Music/7.html, built from the same id.
		assertEquals(Intent.ACTION_VIEW + " " + StoragePaths.bd() + "Music/7.html", site.getAction() + " " + site.getData());

		// The first header cover also opens the details of item 7, the newest item.
		cover.performClick();
		assertEquals("7", shadowOf(mu).getNextStartedActivity().getStringExtra("DATA"));
	}

	/** Pop, rap, foreign, albums, music videos, collection: their own rows, no header; a row opens its item. */
	@Test
	public void tabsListTheirKind() throws Exception {
		F1Mu mu = Robolectric.buildActivity(F1Mu.class).setup().get();
		// Expected ids for pager positions 1 to 6; the pop tab lists items 7 and 1.
		String[][] tabs = { { "7", "1" }, { "2" }, { "3" }, { "4" }, { "5" }, { "6" } };
		for (int t = 0; t != tabs.length; t++) {
			MediaListFragment page = Page(mu, t + 1);
			assertEquals(List.of(tabs[t]), Ids(page.rowKeys));
			assertEquals(0, page.listView.getHeaderViewsCount());
		}
		MediaListFragment pop = Page(mu, 1);
		// With no header, position 1 is the second row of the pop tab, item 1 after item 7.
		pop.listView.performItemClick(null, 1, 0);
		assertEquals("1", TestApp.next(mu, ImageDetailActivity.class).getIntent().getStringExtra("DATA"));
	}

	/**
	 * A search lands over the pager and pages to its end; each page joins the same adapter under one
	 * footer (slip 10.6: a list other than the latest one rebuilt both on every page).
	 */
	@Test
	public void searchPagesIntoOneListToItsEnd() throws Exception {
		// Adds 25 music items so a search for "music" returns more than one page of 20.
		for (int i = 0; i != 25; i++)
			server.addItem("music", 0);
		F1Mu mu = Robolectric.buildActivity(F1Mu.class).setup().get();
		// TitleBtn1 opens the search dialog, whose text field is txttxt.
		mu.findViewById(R.id.TitleBtn1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.txttxt)).setText("music");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the result fragment is attached in R.id.fr before it
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		MediaListFragment found = (MediaListFragment) mu.getSupportFragmentManager().findFragmentById(R.id.fr);
		TestApp.waitFor(() -> found.listView.getAdapter() != null);
		// The first page holds 20 results; scrolling to the end fetches the other 5, making 25.
		assertEquals(20, found.records.size());
		ListAdapter first = found.listView.getAdapter();
		HomeChatTest.ScrollToEnd(found.listView);
		TestApp.waitFor(() -> found.records.size() == 25);
		// A second scroll asks for more; the wait ends when the footer's progress bar is hidden
		// again.
		HomeChatTest.ScrollToEnd(found.listView);
		TestApp.waitFor(() -> found.vfooter.findViewById(R.id.ProgressEndList).getVisibility() == View.GONE);
		// The adapter must be the same object as after the first page, which shows that later
		// pages are appended rather than the list being rebuilt.
		assertSame(first, found.listView.getAdapter());
		assertEquals(1, found.listView.getFooterViewsCount());
		assertEquals(0, found.listView.getHeaderViewsCount());
		// 7 seed items plus 25 added give 32, and the newest leads the list.
		assertEquals("music 32", found.records.get(0).Text);
	}

	/** A failed page offers a retry that loads it; details of an unknown item or without the server close with a message. */
	@Test
	public void failuresOfferARetryOrCloseWithAMessage() throws Exception {
		// Saves the server address so it can be restored once the unreachable case is done.
		String url = InfoDatabase.ReadSetting("Server");
		// Points requests at port 1 on the local machine so that calls to the server fail.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		F1Mu mu = Robolectric.buildActivity(F1Mu.class).setup().get();
		// A failed page shows a retry dialog; the wait ends once one appears.
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent().putExtra("DATA", "7")).setup().get();
		// Without the server the detail screen finishes itself, leaving an ErrorUpdate toast.
		TestApp.waitFor(detail::isFinishing);
		assertEquals(TextFixer.Tashih(mu.getString(R.string.ErrorUpdate)), ShadowToast.getTextOfLatestToast());

		InfoDatabase.RunQuery("Update TSettingApp set VAL='" + url + "' where ID='Server'");
		for (android.app.Dialog retry : ShadowDialog.getShownDialogs()) // one a page: the latest and the pop list
			((AlertDialog) retry).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once the retries run against the restored address, the latest page loads all seven
		// items.
		assertEquals(7, ((MediaListFragment) Page(mu, 0)).rowKeys.size());
		// Item 0 is not in the seed, so the screen finishes with the NoFondData toast.
		detail = Robolectric.buildActivity(ImageDetailActivity.class, new Intent().putExtra("DATA", "0")).setup().get();
		TestApp.waitFor(detail::isFinishing);
		assertEquals(TextFixer.Tashih(mu.getString(R.string.NoFondData)), ShadowToast.getTextOfLatestToast());
	}

	/** The viewer pages through the gallery, downloads the picture shown, and closes. */
	@Test
	public void viewerPagesDownloadsAndCloses() throws Exception {
		// Viewer paths follow <base>ImageArtist/<gallery>-<picture>.
		String[] list = { StoragePaths.bd() + "ImageArtist/2-1", StoragePaths.bd() + "ImageArtist/2-2", StoragePaths.bd() + "ImageArtist/2-3" };
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, new Intent().putExtra("LIST", list)).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		viewer.findViewById(R.id.btnNextImage).performClick();
		viewer.findViewById(R.id.btnNextImage).performClick();
		viewer.findViewById(R.id.btnBackImage).performClick();
		// Next, next, back moves 0 to 1 to 2 and back to 1.
		assertEquals(1, pager.getCurrentItem());
		viewer.findViewById(R.id.downloadimage).performClick();
		DownloadInfo d = FileDownloader.ListDownload.get(0);
		// The download is of the picture shown, list[1], with type Picture.
		assertEquals(list[1] + "|Picture", d.URL + "|" + d.TypeFile);
		TestApp.next(viewer, DownloadProgressActivity.class);
		TestApp.waitFor(() -> d.Progress == 100);
		viewer.findViewById(R.id.CloseImages).performClick();
		// CloseImages finishes the viewer.
		assertTrue(viewer.isFinishing());
	}

	/** Slip 10.6: the page's menu offers one picture by its number, or the whole gallery. */
	@Test
	public void pictureMenuDownloadsOneOrAll() throws Exception {
		String[] list = { StoragePaths.bd() + "ImageArtist/2-1", StoragePaths.bd() + "ImageArtist/2-2" };
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, new Intent().putExtra("LIST", list)).setup().get();
		RoboMenu menu = new RoboMenu(viewer);
		// The options menu is built through the panel callbacks; item 0 asks for a number and item
		// 1 queues the whole gallery.
		viewer.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(2, menu.size());
		viewer.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.txttxt)).setText("2");
		// The number is 1-based: entering 2 selects list[1].
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list[1], FileDownloader.ListDownload.get(0).URL);
		// Queuing the single picture also starts another activity.
		assertNotNull(shadowOf(viewer).getNextStartedActivity());
		viewer.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		// The whole gallery is queued after the earlier download, at indices 1 and 2 in list
		// order.
		assertEquals(list[0] + " " + list[1], FileDownloader.ListDownload.get(1).URL + " " + FileDownloader.ListDownload.get(2).URL);
	}

	/** Gallery 2 of the seed has 4 pictures: shown one under the other; a number entered is downloaded. */
	@Test
	public void galleryListsItsPicturesAndDownloadsOneByNumber() throws Exception {
		// The gallery screen gets the gallery id, title and picture count CP through the extras.
		ArticleActivity gallery = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("ID", "2").putExtra("TITLE", "طبیعت شمال").putExtra("CP", 4)).setup().get();
		assertEquals(TextFixer.Tashih("طبیعت شمال"), ((TextView) gallery.findViewById(R.id.Title)).getText().toString());
		ListView pictures = (ListView) gallery.findViewById(R.id.ListPic);
		assertEquals(4, pictures.getCount());
		// Thumbnails arrive as G2-4S.zip in PathSave; waiting for the file and then idling the
		// main looper lets rows be drawn with bitmaps.
		TestApp.waitFor(() -> new java.io.File(StoragePaths.PathSave, "G2-4S.zip").exists());
		shadowOf(Looper.getMainLooper()).idle();
		// Index 3 is the fourth picture; its row view is an ImageView holding a decoded bitmap.
		View row = pictures.getAdapter().getView(3, null, pictures);
		assertTrue(((android.widget.ImageView) row).getDrawable() instanceof BitmapDrawable);

		TextView code = (TextView) gallery.findViewById(R.id.txtCode);
		code.setText("9");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// 9 is beyond the 4 pictures, so only the ErrorNumber toast appears and nothing is queued;
		// 3 then queues picture 2-3 as download 0.
		assertEquals(TextFixer.Tashih(gallery.getString(R.string.ErrorNumber)), ShadowToast.getTextOfLatestToast());
		code.setText("3");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(StoragePaths.bd() + "ImageArtist/2-3", FileDownloader.ListDownload.get(0).URL);
		TestApp.next(gallery, DownloadProgressActivity.class);
	}

	/** Picks a choice of the row dialog and goes on. */
	static void Choose(int choice) {
		// Selects a row of the latest dialog's list, confirms with the positive button, then runs
		// the main-thread queue so the chosen action takes effect.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, choice, choice);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The seed holds 4 galleries; a row offers the viewer, the list view and the download of all its pictures. */
	@Test
	public void galleriesListWithCountsAndOpenThreeWays() throws Exception {
		F1Pi pi = Robolectric.buildActivity(F1Pi.class).setup().get();
		PictureListFragment page = Page(pi, 0);
		// Galleries come newest first, ids 4 to 1; the fourth record, gallery 1, carries its
		// picture count 3 as CountUpdate.
		assertEquals(List.of("4", "3", "2", "1"), Ids(page.itemKeys));
		assertEquals("3|tmampr", page.records.get(3).CountUpdate + "|" + page.records.get(3).ImageName);
		// Opening the list records the newest gallery id and clears the PicArtist count.
		assertEquals("4", InfoDatabase.ReadSetting("LastPicArtist"));
		assertEquals("0", StoragePaths.PicArtist);

		page.listView.performItemClick(null, 2, 0); // gallery 2, 4 pictures
		// Choice 0 opens the viewer with one path per picture, 2-1 through 2-4.
		Choose(0);
		Intent viewer = shadowOf(pi).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(List.of(StoragePaths.bd() + "ImageArtist/2-1", StoragePaths.bd() + "ImageArtist/2-4"),
				List.of(viewer.getStringArrayExtra("LIST")[0], viewer.getStringArrayExtra("LIST")[3]));
		page.listView.performItemClick(null, 2, 0);
		// Choice 1 opens the gallery list screen with id, title and picture count.
		Choose(1);
		Intent list = shadowOf(pi).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName() + " 2 طبیعت شمال 4", list.getComponent().getClassName() + " "
				+ list.getStringExtra("ID") + " " + list.getStringExtra("TITLE") + " " + list.getIntExtra("CP", 0));
		page.listView.performItemClick(null, 2, 0);
		// Choice 2 queues all four pictures of the gallery and opens the progress screen.
		Choose(2);
		assertEquals(4, FileDownloader.ListDownload.size());
		assertEquals(StoragePaths.bd() + "ImageArtist/2-4|Picture", FileDownloader.ListDownload.get(3).URL + "|" + FileDownloader.ListDownload.get(3).TypeFile);
		TestApp.next(pi, DownloadProgressActivity.class);
	}

	/**
	 * Faces, romantic, sights, gadgets (none), misc: their own galleries; misc with 25 more pages into one
	 * list under one footer (slip 10.6).
	 */
	@Test
	public void pictureTabsListTheirKindAndPageIntoOneList() throws Exception {
		for (int i = 0; i != 25; i++)
			server.addItem("picartist", 0); // type 5, misc
		F1Pi pi = Robolectric.buildActivity(F1Pi.class).setup().get();
		// Expected ids for tabs 1 to 4; the gadgets tab has none.
		String[][] tabs = { { "1" }, { "3" }, { "2" }, {} };
		for (int t = 0; t != tabs.length; t++)
			assertEquals(List.of(tabs[t]), Ids(((PictureListFragment) Page(pi, t + 1)).itemKeys));
		// The misc tab first shows 20 of its 26 galleries; scrolling loads the remaining 6.
		PictureListFragment misc = Page(pi, 5);
		assertEquals(20, misc.records.size());
		ListAdapter first = misc.listView.getAdapter();
		HomeChatTest.ScrollToEnd(misc.listView);
		TestApp.waitFor(() -> misc.records.size() == 26);
		// Seed gallery 4, the oldest misc entry, ends the list at index 25.
		assertEquals("4", misc.itemKeys.get(25).split("~")[0]);
		assertSame(first, misc.listView.getAdapter());
		assertEquals(1, misc.listView.getFooterViewsCount());
	}

	/** Slip 8.6: as the first screen of a process, each pager sets the shared statics itself. */
	@Test
	public void pagersStartAsFirstScreen() throws Exception {
		for (Class<? extends FragmentActivity> pager : List.of(F1Mu.class, F1Pi.class)) {
			// Clears the shared statics first so each pager must set them itself: it registers as
			// ServerApi.activeContext and points PathSave at its files directory.
			AppSettings.manager = null;
			StoragePaths.PathSave = null;
			FragmentActivity screen = Robolectric.buildActivity(pager).setup().get();
			assertSame(screen, ServerApi.activeContext);
			assertNotNull(AppSettings.manager);
			assertEquals(screen.getFilesDir().getAbsolutePath(), StoragePaths.PathSave);
		}
	}
}
