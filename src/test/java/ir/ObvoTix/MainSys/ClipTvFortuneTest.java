package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Clips (ClipListActivity, VideoListFragment, PL), the TV guide and its alarm, ringback tones and fortunes. */
@RunWith(RobolectricTestRunner.class)
public class ClipTvFortuneTest {

	Application app;
	/**
	 * The backend handle, used to add items before an activity loads its list.
	 */
	BackendStandIn server;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
		server = TestApp.serve();
		// MainActivity is set up first. Its started activities are then cleared so that each test
		// sees only the activities it starts itself.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(app).clearNextStartedActivities();
		// ListDownload is static and outlives a test. Clearing it makes ListDownload.get(0) refer
		// to this test's download.
		FileDownloader.ListDownload.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Stops workers from one test writing into the next test's files or database.
		TestApp.endWorkers();
	}

	/**
	 * Pager pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:<pager
	 * id>:<position>". Pending transactions run first so the fragment is attached; the wait covers
	 * the list, which is filled asynchronously.
	 */
	static ListView Page(ClipListActivity clips, String tag) throws Exception {
		clips.getSupportFragmentManager().executePendingTransactions();
		VideoListFragment page = (VideoListFragment) clips.getSupportFragmentManager().findFragmentByTag(tag);
		TestApp.waitFor(() -> page.listView.getAdapter() != null);
		return page.listView;
	}

	/**
	 * Positions whose item is null are skipped, so only clip names are counted. The category test
	 * shows such an extra row: 20 + 1 rows for 20 clips.
	 */
	static List<String> Names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i != list.getCount(); i++)
			if (list.getItemAtPosition(i) != null)
				names.add(((SubjectItem) list.getItemAtPosition(i)).TextName);
		return names;
	}

	/** Choice n of the dialog of clip row 0. */
	static void Choose(ListView list, int n) {
		// Clicking row 0 opens the clip's choice dialog. As used below, choice 0 plays, 1
		// downloads and 2 opens the file outside the app.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
	}

	@Test
	public void theLatestClipsShowWithPicturesAndPlayOrDownload() throws Exception {
		// Field 2 of CountNew is the number of new clips. It reads 7 before the list opens and 0
		// after.
		assertEquals("7", ServerApi.CountNew().split("~")[2]);
		ClipListActivity clips = Robolectric.buildActivity(ClipListActivity.class).setup().get();
		ListView list = Page(clips, "android:switcher:" + R.id.pager + ":0");
		assertEquals("خنده بازار", Names(list).get(0));
		assertEquals(7, Names(list).size());
		SubjectItem row = (SubjectItem) list.getItemAtPosition(0);
		assertEquals("2.3 MB|0 بار مشاهده", row.TextSize + "|" + row.TxtSubject);
		// The newest id is the clip cursor: nothing is new any more.
		assertEquals("7", InfoDatabase.ReadSetting("LastClip"));
		assertEquals("0", ServerApi.CountNew().split("~")[2]);
		// Waits until the row's image is VIDEOL7S.zip, the name a complete picture gets, as the
		// next test checks.
		TestApp.waitFor(() -> new File(StoragePaths.PathSave, "VIDEOL7S.zip").equals(new File(String.valueOf(row.Image))));

		Choose(list, 0);
		TestApp.waitFor(() -> shadowOf(clips).peekNextStartedActivity() != null);
		PL player = TestApp.next(clips, PL.class);
		assertEquals("خنده بازار", ((TextView) player.findViewById(R.id.txtPlayer)).getText().toString());
		assertEquals(StoragePaths.bd() + "Clip/7.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoURIString());

		// The progress screen opens, and the file when it is complete (both may be queued by then).
		Choose(list, 1);
		// Both starts may already be queued, and their order is not fixed, so the loop collects
		// until it has two.
		List<Intent> started = new ArrayList<Intent>();
		TestApp.waitFor(() -> {
			Intent next = shadowOf(clips).getNextStartedActivity();
			return next != null && started.add(next) && started.size() == 2;
		});
		DownloadInfo d = FileDownloader.ListDownload.get(0);
		// The download record keeps the clip name and the image key, and the saved file has
		// 2400000 bytes.
		assertEquals("خنده بازار|tmaclip|2400000", d.NameDownload + "|" + d.AddressImageDownload + "|" + new File(d.PathSave).length());
		// Intents with a component sort first, so DownloadProgressActivity comes before the
		// chooser, which has none.
		started.sort((a, b) -> a.getComponent() == null ? 1 : -1);
		assertEquals(DownloadProgressActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(d.PathSave)), ((Intent) started.get(1).getParcelableExtra(Intent.EXTRA_INTENT)).getData());

		Choose(list, 2);
		Intent view = Opened(clips);
		assertEquals(Intent.ACTION_VIEW + " " + StoragePaths.bd() + "Clip/7.mp4", view.getAction() + " " + view.getData());
		// The server record for clip 7 now has 3 in its fourth field, where the row showed 0 views
		// before the three choices.
		assertTrue(ServerApi.ListMovi("0", 0, "0").startsWith("7~خنده بازار~2.3 MB~3~"));
	}

	/**
	 * A clip's picture left half-fetched is not taken as complete: neither when its resume meets no network (the
	 * latest list's next page) nor when the funny list has waited for another list to fetch it.
	 */
	@Test
	public void aCutShortPictureIsNotTakenAsComplete() throws Exception {
		// Adds 25 clips to the seed's 7, so the latest list has a second page and ends at 32
		// names.
		for (int i = 0; i != 25; i++)
			server.addItem("clip", 4);
		// One-byte files stand for pictures cut short.
		FileStore.Write(StoragePaths.PathSave + "/VIDEOL1.zip", "x"); // funny, and on the latest list's next page
		FileStore.Write(StoragePaths.PathSave + "/VIDEOL2.zip", "x"); // on the latest list's next page only
		ClipListActivity clips = Robolectric.buildActivity(ClipListActivity.class).setup().get();
		ListView latest = Page(clips, "android:switcher:" + R.id.pager + ":0");
		HomeChatTest.ScrollToEnd(latest);
		// Gives the next page time to arrive before the server setting is broken, so picture
		// resumes meet no network.
		Thread.sleep(500); // the next page arrives, then the network goes
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		TestApp.waitFor(() -> Names(latest).size() == 32);
		// Workers are ended before the checks, so none can still finish a picture afterwards.
		TestApp.endWorkers();
		assertFalse(new File(StoragePaths.PathSave, "VIDEOL1S.zip").exists());
		assertFalse(new File(StoragePaths.PathSave, "VIDEOL2S.zip").exists());
	}

	@Test
	public void categoryPagesPageOnSearchCoversThemAndRefreshStartsAgain() throws Exception {
		for (int i = 0; i != 25; i++)
			server.addItem("clip", 4);
		ClipListActivity clips = Robolectric.buildActivity(ClipListActivity.class).setup().get();
		clips.pager.setCurrentItem(4);
		ListView science = Page(clips, "android:switcher:" + R.id.pager + ":4");
		// The first page shows 20 clips plus one extra row. Scrolling to the end loads the rest,
		// 26 in all.
		assertEquals(20 + 1, science.getCount());
		HomeChatTest.ScrollToEnd(science);
		TestApp.waitFor(() -> Names(science).size() == 26);
		assertEquals("سیاره های منظومه شمسی", Names(science).get(25));

		clips.findViewById(R.id.TitleBtn1).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.txttxt)).setText("فیلم");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted fragment transaction that puts the search results in R.id.fr.
		shadowOf(Looper.getMainLooper()).idle();
		VideoListFragment found = (VideoListFragment) clips.getSupportFragmentManager().findFragmentById(R.id.fr);
		TestApp.waitFor(() -> found.listView.getAdapter() != null);
		assertEquals(List.of("تیزر فیلم تازه"), Names(found.listView));

		// Cache files D_ListMovi0 to D_ListMovi6 are written so the test can show that refresh
		// deletes them all while it finishes and restarts the activity.
		for (int i = 0; i != 7; i++)
			FileStore.Write(StoragePaths.PathSave + "/D_ListMovi" + i, "x");
		clips.findViewById(R.id.TitleUpdate).performClick();
		assertTrue(clips.isFinishing());
		TestApp.next(clips, ClipListActivity.class);
		for (int i = 0; i != 7; i++)
			assertFalse(FileStore.Exist(StoragePaths.PathSave + "/D_ListMovi" + i));
	}

	/** The clip lists answer the activity's menu; an item acts once, with a search list over the pager too. */
	@Test
	public void theMenuOpensTheDownloadsOnce() throws Exception {
		ClipListActivity clips = Robolectric.buildActivity(ClipListActivity.class).setup().get();
		Page(clips, "android:switcher:" + R.id.pager + ":0");
		clips.findViewById(R.id.TitleBtn1).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.txttxt)).setText("فیلم");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The menu is built through the panel callbacks. Both the pager pages and the search list
		// are attached at this point.
		RoboMenu menu = new RoboMenu(clips);
		clips.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(TextFixer.Tashih(clips.getString(R.string.DownloadForm)), menu.getItem(0).getTitle());
		clips.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals(DownloadProgressActivity.class.getName(), shadowOf(clips).getNextStartedActivity().getComponent().getClassName());
		// A single selection starts exactly one activity.
		assertNull(shadowOf(clips).getNextStartedActivity());
	}

	/** Today's guide replaces other days' rows, keeps an alarm already set, and opens a programme. */
	@Test
	public void theGuideListsTodayByChannelAndOpensAProgramme() throws Exception {
		// An ID the guide also uses for today's football programme. The pre-set Timer='True' row
		// is therefore updated in place, not duplicated.
		String football = String.valueOf(LocalDate.now().toEpochDay() * 100 + 4);
		// A row from a past date, which the refresh deletes.
		InfoDatabase.RunQuery("Insert into TFilm values('1','old','','','','','2000/01/01','10:00','1','True','False')");
		InfoDatabase.RunQuery("Insert into TFilm values('" + football + "','old','','','','','" + TvActivity.Today() + "','21:00','3','True','False')");
		TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
		ListView list = (ListView) tv.findViewById(R.id.listallsms);
		TestApp.waitFor(() -> list.getCount() == 7);
		RecordMenu first = (RecordMenu) list.getItemAtPosition(0), fourth = (RecordMenu) list.getItemAtPosition(3);
		assertEquals("08:00 صبح بخیر ایران|c1|21:00 فوتبال برتر|c3", first.Text + "|" + first.ImageName + "|" + fourth.Text + "|" + fourth.ImageName);
		// Seven rows remain: the past row is gone and the football row kept Timer='True'.
		assertEquals("7|1", Count("Select count(*) from TFilm") + "|" + Count("Select count(*) from TFilm where Timer='True'"));

		list.performItemClick(null, 3, 0);
		msg4 show = TestApp.next(tv, msg4.class);
		assertEquals(football, msg4.ID);
		assertEquals("نام برنامه : فوتبال برتر|توضیحات برنامه : گزارش زنده از ورزشگاه آزادی",
				Text(show, R.id.txtFilm) + "|" + Text(show, R.id.txtCommand));
		// The checkbox reflects the kept Timer flag.
		assertTrue(((CheckBox) show.findViewById(R.id.chAlarmTv)).isChecked());
		assertEquals(View.GONE, show.findViewById(R.id.btnStopMusic).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.btnShowTV).getVisibility());
	}

	/** The alarm rings 3 minutes before the start, once: TimerReceiver opens msg4 playing tvplay. */
	@Test
	public void anAlarmRingsOnceBeforeTheStartAndAPastStartRefusesIt() throws Exception {
		Calendar now = Calendar.getInstance();
		// Skips the test within five minutes of midnight, since the programme at 23:59 must still
		// be ahead.
		Assume.assumeTrue(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 23 * 60 + 55);
		InfoDatabase.RunQuery("Insert into TFilm values('55','شب','','','','','" + TvActivity.Today() + "','23:59','2','False','False')");
		// Midnight today has already passed, so msg4 must refuse an alarm for it.
		InfoDatabase.RunQuery("Insert into TFilm values('56','صبح','','','','','" + TvActivity.Today() + "','00:00','2','False','False')");
		msg4.ID = "55";
		msg4 show = Robolectric.buildActivity(msg4.class).setup().get();
		show.findViewById(R.id.chAlarmTv).performClick();
		// Flags gives "Timer|Service".
		assertEquals("True", Flags("55").split("\\|")[0]);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 3 minutes before the start, give or take the minute the app reads the clock twice in.
		long before = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(TvActivity.Today() + " 23:59").getTime() - alarm.triggerAtTime;
		// The gap between start and trigger must lie between 2 and 3 minutes.
		assertTrue(before + " ms", before > 120000 && before <= 180000);
		// The alarm's request code is the programme ID, 55.
		assertEquals(55, shadowOf(alarm.operation).getRequestCode());

		// Lets ShadowMediaPlayer prepare the raw tone as a 1000 ms clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		alarm.operation.send();
		TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// After ringing, Timer is False and Service is True.
		assertEquals("False|True", Flags("55").split("\\|")[0] + "|" + Flags("55").split("\\|")[1]);
		msg4 ringing = TestApp.next(show, msg4.class);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ringing.mPlayer).getState());
		assertEquals(View.GONE, ringing.findViewById(R.id.chAlarmTv).getVisibility());
		ringing.findViewById(R.id.btnStopMusic).performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(ringing.mPlayer).getState());
		// The tvplay resource begins with the RIFF signature.
		assertEquals("RIFF", new String(app.getResources().openRawResource(R.raw.tvplay).readNBytes(4), "US-ASCII"));
		// A second delivery starts nothing: the alarm rings only once.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		msg4.ID = "56";
		msg4 past = Robolectric.buildActivity(msg4.class).setup().get();
		CheckBox box = (CheckBox) past.findViewById(R.id.chAlarmTv);
		box.performClick();
		// Clicking for a past programme leaves the box disabled and unchecked, and the flags
		// unchanged.
		assertFalse(box.isEnabled() || box.isChecked());
		assertEquals("False|False", Flags("56"));
	}

	@Test
	public void ringbackTonesOfTheCarrierGoBySms() throws Exception {
		// The screen reads P2 and resets it to "0", as asserted below.
		StoragePaths.P2 = "3";
		MusicSelectActivity.My = 1;
		MusicSelectActivity tones = Robolectric.buildActivity(MusicSelectActivity.class).setup().get();
		ListView list = (ListView) tones.findViewById(R.id.listallsms);
		TestApp.waitFor(() -> list.getAdapter() != null);
		assertEquals("همراه اول|مرا ببوس - حسن گلنراقی\nکد : 2004|2", Text(tones, R.id.TitlePishvaz) + "|"
				+ ((RecordMenu) list.getItemAtPosition(0)).Text + "|" + list.getCount());
		assertEquals("0", StoragePaths.P2);
		list.performItemClick(null, 0, 0);
		Intent sms = shadowOf(tones).getNextStartedActivity();
		// The tone is ordered by an SMS to "sms:" whose body is the code 2004.
		assertEquals(Intent.ACTION_SENDTO + " sms: 2004", sms.getAction() + " " + sms.getData() + " " + sms.getStringExtra("sms_body"));
	}

	@Test
	public void hafezGivesPoemsInTurnAndTheMonthItsFortune() throws Exception {
		String[] first = { "الا یا ایها الساقی ادر کاسا و ناولها<br/>که عشق", "یوسف گم گشته بازآید به کنعان غم مخور<br/>" };
		// Opening the screen twice gives the two poems in turn. Lines keep "<br/>", and paragraphs
		// are separated by "</p><p>".
		for (String poem : first) {
			HafezActivity hafez = Robolectric.buildActivity(HafezActivity.class).setup().get();
			WebView page = (WebView) hafez.findViewById(R.id.webViewReporter);
			TestApp.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains(poem));
			assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("</p><p>"));
		}
		// Month 3 selects the fortune shown under "تیر".
		FalDaySelectActivity.IDSeter = 3;
		FalDaySelectActivity fal = Robolectric.buildActivity(FalDaySelectActivity.class).setup().get();
		TestApp.waitFor(() -> Text(fal, R.id.txtFaleDay).startsWith("در کارهای مالی"));
		assertEquals("تیر", Text(fal, R.id.textDateFale));
	}

	/** With the backend away, lists offer a retry and fortunes say so. */
	@Test
	public void failedLoadsOfferARetryOrSaySo() throws Exception {
		String url = InfoDatabase.ReadSetting("Server");
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		Class<?>[] lists = { TvActivity.class, MusicSelectActivity.class, ClipListActivity.class };
		for (Class<?> c : lists) {
			// Reset so that getLatestAlertDialog returns this activity's dialog, not the previous
			// one.
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(c.asSubclass(android.app.Activity.class)).setup();
			TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			TextView text = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtprogressupdate);
			assertEquals(app.getString(R.string.InternetError), text.getText().toString());
		}
		FalDaySelectActivity fal = Robolectric.buildActivity(FalDaySelectActivity.class).setup().get();
		TestApp.waitFor(() -> Text(fal, R.id.txtFaleDay).equals(app.getString(R.string.InternetError)));

		// The server is restored before clicking retry on the last dialog, which is the clip
		// list's.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='" + url + "' where ID='Server'");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ClipListActivity clips = Robolectric.buildActivity(ClipListActivity.class).setup().get();
		ListView list = Page(clips, "android:switcher:" + R.id.pager + ":0");
		// The network breaks again after the list has loaded, so playing shows the ErrorUpdate
		// toast.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		Choose(list, 0);
		TestApp.waitFor(() -> app.getString(R.string.ErrorUpdate).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What the app opens outside itself next (through a chooser). */
	static Intent Opened(android.app.Activity a) throws Exception {
		TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The app opens outside files through a chooser, which carries the real intent in
		// EXTRA_INTENT.
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static String Text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String Count(String sql) {
		Cursor c = InfoDatabase.RunQueryWithResult(sql);
		c.moveToNext();
		// Reads the first column of the first row; the query must return a row.
		return c.getString(0);
	}

	static String Flags(String id) {
		Cursor c = InfoDatabase.RunQueryWithResult("Select Timer, Service from TFilm where ID='" + id + "'");
		c.moveToNext();
		// For example, "False|True" after the alarm has rung.
		return c.getString(0) + "|" + c.getString(1);
	}
}
