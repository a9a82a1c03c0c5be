/*
 * Tests the news screens: the msg5 tab host with the paged daily list and the most visited list,
 * the article page in WebPageActivity2 with its picture downloads, and the simple WebPageActivity.
 * It also covers the error shown when the server cannot be reached. Each test starts from a fresh
 * app and server, builds MainActivity, adds a TInfo row and empties the download queue. Choose
 * picks an item of the latest dialog and confirms it, and Rows joins the ids of a list with
 * spaces. The seed data fixes the expected ids, visit counts and pictures.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** News: msg5 with the daily and most visited lists, the news page and its picture downloads. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	BackendStandIn server;
	/**
	 * Title of seed news 4, checked as the page title and inside the download names.
	 */
	static final String SPORT = "قهرمانی تیم ملی والیبال"; // seed news 4, today, 30 visits, 3 pictures

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
		server = TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		FileDownloader.ListDownload.clear();
	}

	/** The seed has 5 news in folder 1 (ids 1..5); 25 more come first, newest first, 20 a page. */
	@Test
	public void newsTileShowsDailyNewsPageByPageAndARowOpensItsPage() throws Exception {
		// The 25 added news make 30 in folder 1, more than one page of 20.
		for (int i = 0; i != 25; i++)
			server.addNews(1, 0, "خبر " + i, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tiles = (GridView) main.findViewById(R.id.listMain);
		// Finds the news tile by its image name rather than by a fixed position.
		for (int p = 0; p != main.Tiles.size(); p++)
			if (main.Tiles.get(p).ImageName.equals("partnews"))
				tiles.performItemClick(null, p, 0);
		msg5 tabs = TestApp.next(main, msg5.class);
		assertEquals(2, tabs.getTabHost().getTabWidget().getChildCount());
		DailyNewsActivity daily = (DailyNewsActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) daily.findViewById(R.id.listallsms);
		TestApp.waitFor(() -> list.getAdapter() != null);
		// The count is 20 rows plus the footer.
		assertEquals(20 + 1, list.getCount());
		// The last one added, number 24, is the newest and leads the list.
		assertEquals("خبر 24", daily.dataList.get(0).Text);
		HomeChatTest.ScrollToEnd(list);
		// Scrolling to the end loads the remaining 10 rows.
		TestApp.waitFor(() -> daily.dataList.size() == 30);
		HomeChatTest.ScrollToEnd(list);
		TestApp.waitFor(() -> daily.vfooter.findViewById(R.id.ProgressEndList).getVisibility() == View.GONE);
		assertEquals(30, daily.dataList.size());

		// The 25 added news fill positions 0 to 24, then come seed news 5 and 4, so position 26 is
		// news 4, the one the page loads.
		list.performItemClick(null, 26, 0);
		ArticleActivity article = TestApp.next(daily, ArticleActivity.class);
		// ArticleActivity only hands over to WebPageActivity2 and finishes at once.
		assertTrue(article.isFinishing());
		WebPageActivity2 page = TestApp.next(article, WebPageActivity2.class);
		String url = StoragePaths.bd() + "Mproject/News.aspx?ID=4&Folder=1";
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals(SPORT, ((TextView) page.findViewById(R.id.Title)).getText().toString());
		// The page fetched directly by URL also contains the article text.
		assertTrue(PageDownloader.DownloadFromUrl(url).contains("قهرمان شد"));
		// A link on the page opens outside the app, and not in the page as well; one whose scheme no
		// app opens is left.
		WebView web = (WebView) page.findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.sample.example/sport.html"));
		// The started activity carries the link as its data.
		assertEquals("http://www.sample.example/sport.html", shadowOf(page).getNextStartedActivity().getDataString());
		shadowOf(page.getApplication()).checkActivities(true); // no app opens any link here
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skype:ali.rezaei?call"));
		// Back in a tab leaves the news screen.
		daily.onBackPressed();
		// Back in a tab's child activity also finishes the msg5 host.
		assertTrue(tabs.isFinishing());
	}

	static void Choose(int item) {
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem selects the choice before the positive button confirms it.
		shadowOf(choice).clickOnItem(item);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Reads each row as a RecordText and joins the IDs with single spaces, e.g. "4 3 5".
	 */
	static String Rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i != list.getCount(); i++)
			b.append(((RecordText) list.getItemAtPosition(i)).ID).append(' ');
		return b.toString().trim();
	}

	/** Seed visits: today 4 (30), 3 (12), 5 (5); yesterday 2 (75), 1 (40). */
	@Test
	public void mostVisitedOfTheChosenDay() throws Exception {
		NewsListActivity top = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		ListView list = (ListView) top.findViewById(R.id.listallsms);
		// The day dialog appears on start; choice 1 is today, choice 0 yesterday, and rows are
		// ordered by visits.
		Choose(1);
		TestApp.waitFor(() -> list.getAdapter() != null);
		assertEquals("4 3 5", Rows(list));
		// TitleUpdate asks for the day again.
		top.findViewById(R.id.TitleUpdate).performClick();
		Choose(0);
		TestApp.waitFor(() -> list.getCount() == 2);
		assertEquals("2 1", Rows(list));
		NewsListActivity.Folder = "9"; // no news: the shown list empties
		top.findViewById(R.id.TitleUpdate).performClick();
		Choose(0);
		TestApp.waitFor(() -> list.getCount() == 0);
		// Folder is static, so it is restored here to keep later tests on folder 1.
		NewsListActivity.Folder = "1";
	}

	/** The page's menu downloads every picture of the news, or the one whose number is typed. */
	@Test
	public void newsPageMenuDownloadsItsPictures() throws Exception {
		// ArticleActivity reads these static fields, so they are set before it is built.
		ArticleActivity.URL = "4";
		ArticleActivity.Title = SPORT;
		ArticleActivity.Folder = 1;
		WebPageActivity2 page = TestApp.next(Robolectric.buildActivity(ArticleActivity.class).setup().get(), WebPageActivity2.class);
		RoboMenu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		// Menu item 2 queues every picture of the news, 3 in the seed.
		page.onOptionsItemSelected(menu.getItem(2));
		TestApp.waitFor(() -> FileDownloader.ListDownload.size() == 3);
		for (int i = 0; i != 3; i++) {
			DownloadInfo d = FileDownloader.ListDownload.get(i);
			TestApp.waitFor(() -> d.Progress == 100);
			assertEquals("عکس " + (i + 1) + " " + SPORT, d.NameDownload);
			// Each picture is saved as ObvoTix/Picture/4-<n>.png and must not be empty.
			assertTrue(d.PathSave, d.PathSave.endsWith("ObvoTix/Picture/4-" + (i + 1) + ".png") && new File(d.PathSave).length() > 0);
		}
		boolean progress = false; // the finished pictures open outside the app too
		for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null;)
			progress |= new Intent(page, DownloadProgressActivity.class).filterEquals(started);
		assertTrue(progress);

		String[] typed = { "۲", "7" }; // Persian digit 2; no picture 7
		for (String number : typed) {
			// Menu item 1 asks for a number: the Persian digit is read as 2 and queues picture
			// 4-2, while 7 has no picture and gives the NoImageDownload toast.
			page.onOptionsItemSelected(menu.getItem(1));
			AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) entry.findViewById(R.id.txttxt)).setText(number);
			entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		TestApp.waitFor(() -> page.getString(R.string.NoImageDownload).equals(ShadowToast.getTextOfLatestToast())
				&& FileDownloader.ListDownload.size() == 4);
		// The fourth download is picture 2 from NewsImage.
		assertTrue(FileDownloader.ListDownload.get(3).URL.endsWith("/NewsImage/4-2.png"));
	}

	/** Without the server both lists say so; the daily news refresh asks again. */
	@Test
	public void unreachableServerShowsTheErrorAndRefreshAsksAgain() throws Exception {
		String url = InfoDatabase.ReadSetting("Server");
		// Unreachable address; both lists must then show the ErrorUpdate toast.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		DailyNewsActivity daily = Robolectric.buildActivity(DailyNewsActivity.class).setup().get();
		TestApp.waitFor(() -> daily.getString(R.string.ErrorUpdate).equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toast so the next wait sees the second list's own error.
		ShadowToast.reset();
		Robolectric.buildActivity(NewsListActivity.class).setup();
		Choose(1);
		TestApp.waitFor(() -> daily.getString(R.string.ErrorUpdate).equals(ShadowToast.getTextOfLatestToast()));

		InfoDatabase.RunQuery("Update TSettingApp set VAL='" + url + "' where ID='Server'");
		// With the address restored, TitleUpdate fetches again and lists seed ids 5 to 1.
		daily.findViewById(R.id.TitleUpdate).performClick();
		ListView list = (ListView) daily.findViewById(R.id.listallsms);
		TestApp.waitFor(() -> list.getAdapter() != null);
		assertEquals("5 4 3 2 1", Rows(list));
	}

	/** Slip 12.6: the simple page's Update item loads the page again; an empty URL restores the saved one. */
	@Test
	public void simplePageUpdateItemReloadsAndEmptyUrlRestores() throws Exception {
		String url = StoragePaths.bd() + "Mproject/News.aspx?ID=1&Folder=1";
		// URL is static and is read when the screen is created.
		WebPageActivity.URL = url;
		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView1));
		Object first = web.getWebViewClient();
		RoboMenu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		page.onOptionsItemSelected(menu.getItem(0));
		// Update installs a new WebViewClient and loads the same URL again.
		assertNotSame(first, web.getWebViewClient());
		assertEquals(url, web.getLastLoadedUrl());

		// With an empty URL the next screen loads the one saved by the previous screen.
		WebPageActivity.URL = "";
		WebPageActivity again = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		assertEquals(url, shadowOf((WebView) again.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	/** A link on the simple page opens outside the app only; one whose scheme no app opens is left. */
	@Test
	public void simplePageLinkOpensOutsideOnly() throws Exception {
		// The page for this test's serial.
		WebPageActivity.URL = StoragePaths.bd() + "Mproject/Profile.aspx?ID=" + TestApp.SERIAL;
		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.sample.example/a.html"));
		assertEquals("http://www.sample.example/a.html", shadowOf(page).getNextStartedActivity().getDataString());
		shadowOf(page.getApplication()).checkActivities(true); // no app opens any link here
		assertTrue(client.shouldOverrideUrlLoading(web, "skype:ali.rezaei?call"));
		// Opening a link outside does not close the page.
		assertFalse(page.isFinishing());
	}
}
