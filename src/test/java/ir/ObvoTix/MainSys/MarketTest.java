/*
 * Tests the market screens against the BackendStandIn from TestApp.serve: F1ap's pager of
 * AppListFragment lists, the game categories, search, and MainActivity2 with its details and
 * comments tabs. setUp registers a user locally and on the backend, and clears the static download
 * list and any pending activity starts. tearDown ends background workers so no thread outlives its
 * test. List waits for a fragment's first page, and Names turns its apps into "index name" strings
 * for comparison. MainActivity2.Data and CommandTabActivity.CodeApp are static, so the tests set
 * them before building those screens.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The market (F1ap and its lists, the app screen MainActivity2 with its two tabs) against a freshly seeded stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	/**
	 * A '~'-separated record in the form MainActivity2.Data takes: app code 101, name, size,
	 * category, download count and rating.
	 */
	static final String CALENDAR = "101~تقویم فارسی~1.2 MB~برنامه - بهره وری~ - 1520~95.23809523809524~";
	Application app;
	BackendStandIn server;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
		server = TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		ServerApi.SaveUser("علی رضایی", "a@b.ir", "x", "09121234567", "");
		// ListDownload is static, so downloads from an earlier test would otherwise still be
		// listed.
		FileDownloader.ListDownload.clear();
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.endWorkers();
	}

	/** The list fragment of the pager or in a container, once its first page is shown. */
	static AppListFragment List(F1ap market, int index) throws Exception {
		// Idling first completes pending fragment commits. The index counts added AppListFragments
		// in the manager's order, so 0 is the latest list, 1 the Iranian list, and 2 a category or
		// search list added later.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<AppListFragment> lists = new ArrayList<AppListFragment>();
		for (Fragment f : market.getSupportFragmentManager().getFragments())
			if (f instanceof AppListFragment && f.isAdded())
				lists.add((AppListFragment) f);
		AppListFragment list = lists.get(index);
		TestApp.waitFor(() -> list.adapter != null);
		return list;
	}

	static List<String> Names(AppListFragment list) {
		List<String> names = new ArrayList<String>();
		for (SubjectItem s : list.apps)
			names.add(s.Index + " " + s.TextName);
		return names;
	}

	/** The tile opens the latest apps: the 5 most downloaded as pictures above, then pages of 10 by age, then the end. */
	@Test
	public void tileOpensTheLatestAppsPageByPage() throws Exception {
		// StoragePaths.App starts at "0" here and is "0" again after the market's first page.
		StoragePaths.App = "0";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's counts come first: the tile shows the 16 new apps, which the market's first page clears.
		TestApp.waitFor(() -> main.Tiles.stream().anyMatch(t -> t.ImageName.equals("partmarket") && t.CountUpdate.equals("16")));
		// Finds the market tile by its image name and clicks its position in the grid.
		for (int i = 0; i != main.Tiles.size(); i++)
			if (main.Tiles.get(i).ImageName.equals("partmarket"))
				((GridView) main.findViewById(R.id.listMain)).performItemClick(null, i, i);
		F1ap market = TestApp.next(main, F1ap.class);
		AppListFragment latest = List(market, 0);
		// The picture header holds the five most downloaded apps, while the rows below start with
		// the newest.
		assertArrayEquals(new String[] { "f105q", "f109q", "f104q", "f111q", "f113q" }, latest.topImageIds);
		assertEquals(10, latest.apps.size());
		assertEquals("116 ویجت ساعت|0.5 MB - 410 دانلود|e35", Names(latest).get(0) + "|" + latest.apps.get(0).TextSize + "|" + latest.apps.get(0).IDImageEM);
		// The first page records the newest app code as LastApp.
		assertEquals("116", InfoDatabase.ReadSetting("LastApp"));
		assertEquals("0", StoragePaths.App);
		// Pictures: row icons and banners come from the stand-in; the missing "0.zip" of the Iranian page stays a stub.
		TestApp.waitFor(() -> latest.apps.get(0).Image != null && new File(StoragePaths.PathSave, "f105qS.zip").exists());

		ListView list = latest.listView;
		HomeChatTest.ScrollToEnd(list);
		// The first scroll adds the remaining 6 apps, giving 16 in all. The second scroll finds no
		// more, and the progress view is hidden.
		TestApp.waitFor(() -> latest.apps.size() == 16);
		assertEquals("101 تقویم فارسی", Names(latest).get(15));
		HomeChatTest.ScrollToEnd(list);
		TestApp.waitFor(() -> list.findViewById(R.id.ProgressEndList).getVisibility() == View.GONE);

		// The first row under the pictures opens the app screen, the pictures open the featured apps.
		list.performItemClick(null, 1, 1);
		assertEquals("116~ویجت ساعت~0.5 MB~گرافیک - ویجت~ - 410~70.0~", MainActivity2.Data);
		latest.topButton1.performClick();
		assertEquals("105~قرآن کریم~12 MB~برنامه - مذهبی~ - 5400~98.9010989010989~", MainActivity2.Data);
		TestApp.next(market, MainActivity2.class);
	}

	/** Iranian page, a category of the games page (Back returns to the menu) and a search: no pictures above, their apps only. */
	@Test
	public void iranianCategoryAndSearchListTheirApps() throws Exception {
		F1ap market = Robolectric.buildActivity(F1ap.class).setup().get();
		AppListFragment iranian = List(market, 1);
		assertEquals("[116 ویجت ساعت, 114 والپیپر طبیعت, 112 پازل اعداد, 110 نقشه سفر, 109 پیام رسان, 107 داروخانه,"
				+ " 105 قرآن کریم, 103 هواشناسی, 101 تقویم فارسی]", Names(iranian).toString());
		assertFalse(iranian.ExistTopPost);

		// Page 3 is the games page; its category list sits in the frr2 container, and item 2 opens
		// a category list as a third AppListFragment.
		market.pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView games = (ListView) market.findViewById(R.id.frr2).findViewById(R.id.listallFRAG);
		assertEquals("مسابقه ای", ((RecordMenuFRAG) games.getAdapter().getItem(2)).Text);
		games.performItemClick(null, 2, 2);
		AppListFragment racing = List(market, 2);
		assertEquals("[111 ماشین سواری (بروز)]", Names(racing).toString());
		// Popping the back stack removes the category list and leaves only the pager's two lists.
		market.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(2, market.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AppListFragment && f.isAdded()).count());

		// TitleBtn1 opens the search dialog, and the result list becomes list index 2.
		market.findViewById(R.id.TitleBtn1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txttxt)).setText("پازل");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("[112 پازل اعداد]", Names(List(market, 2)).toString());
	}

	/** The app screen: details, rating, screenshots, comments tab, download with the installer at the end, run when installed. */
	@Test
	public void appScreenDownloadsAndRunsTheApp() throws Exception {
		MainActivity2.Data = CALENDAR;
		MainActivity2 tabs = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertEquals("تقویم فارسی", tabs.getTitle().toString());
		// The first tab's activity is fetched from the local activity manager by its tag, "tab1".
		HomeTabActivity home = (HomeTabActivity) tabs.getLocalActivityManager().getActivity("tab1");
		TestApp.waitFor(() -> home.btnShots.getVisibility() == View.VISIBLE);
		assertEquals("تقویم شمسی با مناسبت ها و یادآور رویدادها", home.txtCommandApp.getText().toString());
		assertEquals("تقویم فارسی\nبرنامه - بهره وری\n1.2 MB - 1520 دانلود", ((TextView) home.findViewById(R.id.txtDetails)).getText().toString());
		assertEquals("e5", HomeTabActivity.RatingImage(95.2));
		// RatingImage is checked at several percentages to pin the image chosen for each.
		assertEquals("e45|e4|e05|e0", HomeTabActivity.RatingImage(85) + "|" + HomeTabActivity.RatingImage(80) + "|"
				+ HomeTabActivity.RatingImage(10) + "|" + HomeTabActivity.RatingImage(1));

		home.btnShots.performClick();
		Intent shots = shadowOf(app).getNextStartedActivity();
		assertEquals("ir.ObvoTix.MainSys.ImageViewerActivity", shots.getComponent().getClassName());
		// Screenshot paths follow bdF() + "ScreenShot/<code>-<n>.png", and index 2 is the third
		// shot.
		assertEquals(StoragePaths.bdF() + "ScreenShot/101-3.png", shots.getStringArrayExtra("LIST")[2]);
		home.btnComments.performClick();
		assertEquals(1, tabs.getTabHost().getCurrentTab());

		assertEquals(View.GONE, home.btnRun.getVisibility());
		// A new phone has no tickets: one is paid first.
		ServerApi.CreateURLPay("10", "1");
		assertTrue(server.paid(TestApp.SERIAL, "10"));
		home.btnInstall.performClick();
		// The download screen opens; at the end the installer is offered.
		List<String> started = new ArrayList<String>();
		// Collects every started intent until two are seen: the download screen and the installer
		// chooser, which may come in either order.
		TestApp.waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
				started.add(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction());
			return started.size() == 2;
		});
		assertTrue(started.containsAll(List.of(".DownloadProgressActivity", Intent.ACTION_CHOOSER)));
		assertEquals(100, FileDownloader.ListDownload.get(0).Progress);
		// The downloaded apk lands under ObvoTix/OtherDownload, and the backend's download count
		// rises from 1520 to 1521.
		assertEquals(30101, new File(Environment.getExternalStorageDirectory(), "ObvoTix/OtherDownload/101.apk").length());
		assertEquals(" - 1521", ServerApi.ListApp("تقویم", 0, "NEW", "0", "10").split("~")[6]);

		// The package manager shadow is given the app and a launcher activity, so ShowButtons sees
		// the app as installed: install is hidden, run launches it, and uninstall sends a package:
		// URI.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "ir.example.calendar";
		shadowOf(app.getPackageManager()).installPackage(installed);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("ir.example.calendar", "ir.example.calendar.Main"));
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName("ir.example.calendar", "ir.example.calendar.Main"),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		home.ShowButtons();
		assertEquals(View.GONE, home.btnInstall.getVisibility());
		home.btnRun.performClick();
		assertEquals("ir.example.calendar", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		home.btnUninstall.performClick();
		assertEquals("package:ir.example.calendar", shadowOf(app).getNextStartedActivity().getDataString());
		// Started again without Data (after the process was gone): the saved one.
		MainActivity2.Data = "";
		assertEquals("تقویم فارسی", Robolectric.buildActivity(MainActivity2.class).setup().get().getTitle().toString());
	}

	/** A new phone has no tickets: the app screen opens the purchase screen with its notice, nothing is downloaded. */
	@Test
	public void withoutTicketsTheAppScreenOpensThePurchase() throws Exception {
		// Field 3 of ListBuy2 is "0" for a phone with no tickets.
		assertEquals("0", ServerApi.ListBuy2().split("~")[3]);
		MainActivity2.Data = CALENDAR;
		HomeTabActivity home = (HomeTabActivity) Robolectric.buildActivity(MainActivity2.class).setup().get()
				.getLocalActivityManager().getActivity("tab1");
		home.btnInstall.performClick();
		TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		PurchaseActivity buy = TestApp.next(home, PurchaseActivity.class);
		// The purchase screen opens in subscription mode, with a notice dialog, and nothing is
		// queued for download.
		assertFalse(PurchaseActivity.ISBillet);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("اشتراک شما"));
		assertTrue(FileDownloader.ListDownload.isEmpty());
		// Unknown app code 999 gives null for both details and download.
		assertNull(ServerApi.DetailsApp("999"));
		assertEquals("1", ServerApi.ActiveNazar());
		assertEquals("111", ServerApi.ListAppUp().split("~")[0]);
		assertNull(ServerApi.DownloadApp("999"));
	}

	/** Comments: newest first, the header button writes one (as a new kind of message), an app without any says so. */
	@Test
	public void commentsShowNewestFirstAndANewOneJoins() throws Exception {
		// CodeApp is static and must be set before the comments screen is built.
		CommandTabActivity.CodeApp = "101";
		CommandTabActivity comments = Robolectric.buildActivity(CommandTabActivity.class).setup().get();
		TestApp.waitFor(() -> comments.listall.getAdapter() != null);
		assertEquals(2, comments.Comments.size());
		assertTrue(comments.Comments.get(0).Text.startsWith("مریم احمدی :\nمناسبت ها کامل است، ممنون\n"));

		comments.findViewById(R.id.TitleBtn1).performClick();
		SendMessageActivity write = TestApp.next(comments, SendMessageActivity.class);
		assertEquals("نظرات", ((TextView) write.findViewById(R.id.txttitle)).getText().toString());
		((EditText) write.findViewById(R.id.txtmessage)).setText("عالی است");
		write.findViewById(R.id.btnsendsms).performClick();
		TestApp.waitFor(write::isFinishing);
		// SendSMS refuses a blank comment, one containing '~', and one for the unknown app 999.
		for (String[] bad : new String[][] { { "CA~`101", " " }, { "CA~`101", "a~b" }, { "CA~`999", "خوب" } })
			assertFalse(ServerApi.SendSMS(bad[0], bad[1]));
		// onResume reloads the comments, and the new one comes first.
		comments.onResume();
		TestApp.waitFor(() -> comments.Comments.size() == 3);
		assertTrue(comments.Comments.get(0).Text.startsWith("علی رضایی :\nعالی است\n"));

		CommandTabActivity.CodeApp = "102";
		// App 102 has no comments, so the list holds one NoFondData row.
		CommandTabActivity none = Robolectric.buildActivity(CommandTabActivity.class).setup().get();
		TestApp.waitFor(() -> none.listall.getAdapter() != null);
		assertEquals(app.getString(R.string.NoFondData), none.Comments.get(0).Text);
	}

	/** No server: the list offers a retry that loads it once the server is back; the app screen tells the error. */
	@Test
	public void failuresOfferARetryAndTellTheError() throws Exception {
		String url = InfoDatabase.ReadSetting("Server");
		// Port 1 on loopback refuses connections, so every request below fails until the URL is
		// restored.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		F1ap market = Robolectric.buildActivity(F1ap.class).setup().get();
		// One dialog for each list of the pager (latest, Iranian).
		TestApp.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		List<Dialog> errors = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		assertEquals(app.getString(R.string.InternetError), ((TextView) errors.get(0).findViewById(R.id.txtprogressupdate)).getText().toString());

		MainActivity2.Data = CALENDAR;
		HomeTabActivity home = (HomeTabActivity) Robolectric.buildActivity(MainActivity2.class).setup().get()
				.getLocalActivityManager().getActivity("tab1");
		// On failure the details tab shows ErrorUpdate in its description field, and install
		// reports it as a toast.
		TestApp.waitFor(() -> home.txtCommandApp.getText().toString().equals(app.getString(R.string.ErrorUpdate)));
		home.btnInstall.performClick();
		TestApp.waitFor(() -> app.getString(R.string.ErrorUpdate).equals(ShadowToast.getTextOfLatestToast()));

		// With the server restored, pressing each dialog's positive button reloads its list: 10
		// latest apps on the first page and 9 Iranian apps.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='" + url + "' where ID='Server'");
		for (Dialog error : errors)
			((AlertDialog) error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(10, List(market, 0).apps.size());
		assertEquals(9, List(market, 1).apps.size());
	}

	/** Slip 9.6: the lists' menu is registered; an item acts once even with a search list over the pager. */
	@Test
	public void theListsMenuActsOnce() throws Exception {
		F1ap market = Robolectric.buildActivity(F1ap.class).setup().get();
		List(market, 0);
		// A search list replaces the contents of R.id.fr over the pager, so three AppListFragments
		// exist while the menu is built.
		Fragment search = new AppListFragment();
		android.os.Bundle args = new android.os.Bundle();
		args.putString("SEARCH", "تقویم");
		search.setArguments(args);
		market.getSupportFragmentManager().beginTransaction().replace(R.id.fr, search).commit();
		List(market, 2);
		Menu menu = new RoboMenu(market);
		market.onCreateOptionsMenu(menu);
		// The menu has 3 items even with three lists added, and the first starts the download
		// screen exactly once.
		assertEquals(3, menu.size());
		market.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals(DownloadProgressActivity.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(market).getNextStartedActivity());
		// The first item's work creates 101S.zip under PathSave, and the second item removes it
		// again.
		TestApp.waitFor(() -> new File(StoragePaths.PathSave, "101S.zip").exists());
		market.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		TestApp.waitFor(() -> !new File(StoragePaths.PathSave, "101S.zip").exists());
	}
}
