package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * SMS collections: the chooser on the main screen, F1SM's tabs, search, best and bookmark, and the
 * row actions, against a freshly seeded stand-in (category 1 holds SMS 5, 2, 1 newest first; SMS 1
 * has one like and one dislike; SMS 3 is in category 3, 4 in 8; SMS 6, this phone's, in 2).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCollectionsTest {

	BackendStandIn server;

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
		server = TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		ServerApi.SaveUser("علی رضایی", "a@b.ir", "x", "09121234567", "");
	}

	@After
	public void tearDown() throws Exception {
		TestApp.endWorkers();
	}

	static F1SM open(int code) {
		return Robolectric.buildActivity(F1SM.class, new Intent().putExtra("Code", code)).setup().get();
	}

	/** The tab at a pager position, or what the header buttons put over the pager, loaded. */
	static SmsListFragment loaded(F1SM sm, String tag) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		sm.getSupportFragmentManager().executePendingTransactions();
		SmsListFragment f = (SmsListFragment) (tag == null ? sm.getSupportFragmentManager().findFragmentById(R.id.fr)
				: sm.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tag));
		TestApp.waitFor(() -> f.messageAdapter != null);
		return f;
	}

	static List<String> ids(SmsListFragment f) {
		List<String> ids = new ArrayList<String>();
		for (ITemTextAndPicSMS item : f.messageItems)
			ids.add(item.ID);
		return ids;
	}

	/** Taps a row and picks an option of its dialog. */
	static AlertDialog choose(SmsListFragment f, int row, int option) {
		f.listView.performItemClick(null, row, row);
		return choose(ShadowAlertDialog.getLatestAlertDialog(), option);
	}

	/** Picks an option of a single-choice dialog and presses its Next. */
	static AlertDialog choose(AlertDialog d, int option) {
		d.getListView().performItemClick(null, option, option);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void theSmsTileCountsNewSmsAndItsChooserOpensACategory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitFor(() -> main.Tiles.stream().anyMatch(t -> t.ImageName.equals("partsms") && t.CountUpdate.equals("6")));
		int tile = main.Tiles.indexOf(main.Tiles.stream().filter(t -> t.ImageName.equals("partsms")).findFirst().get());
		main.listMain.performItemClick(null, tile, tile);
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(9, rows.getCount());
		RecordMenu third = (RecordMenu) rows.getAdapter().getItem(2);
		assertEquals("جملات ادبی|tmams3|1", third.Text + "|" + third.ImageName + "|" + third.CountUpdate);
		rows.performItemClick(null, 2, 2);
		F1SM sm = TestApp.next(main, F1SM.class);
		assertEquals(TextFixer.Tashih("جملات ادبی"), ((TextView) sm.findViewById(R.id.Title)).getText().toString());
		assertEquals(List.of("3"), ids(loaded(sm, "0")));
		assertEquals("0", StoragePaths.CSMS[2]);
		assertEquals("3", InfoDatabase.ReadSetting("LastSMS3"));
	}

	/** Like adds to the favourites tab and the likers; dislike counts; removal empties the tab. */
	@Test
	public void rowActionsReachTheBackend() throws Exception {
		F1SM sm = open(1);
		SmsListFragment latest = loaded(sm, "0");
		assertEquals(List.of("5", "2", "1"), ids(latest));
		assertEquals("مریم احمدی|1|1", latest.messageItems.get(2).Name + "|" + latest.messageItems.get(2).Like + "|"
				+ latest.messageItems.get(2).DisLike);
		choose(latest, 0, 0);
		choose(latest, 1, 1);
		TestApp.waitFor(() -> "1".equals(latest.messageItems.get(0).Like) && "1".equals(latest.messageItems.get(1).DisLike));
		String[] row = ServerApi.ListSMSs("0", 1, "0", 0).split("~");
		assertEquals("1|0|0|1", row[4] + "|" + row[5] + "|" + row[10] + "|" + row[11]);

		choose(latest, 0, 2);
		HomeActivity likers = TestApp.next(sm, HomeActivity.class);
		assertEquals(7, HomeActivity.Switch);
		assertEquals("5", HomeActivity.CodeShowing);
		ListView list = (ListView) likers.findViewById(R.id.listallsms);
		TestApp.waitFor(() -> list.getAdapter() != null);
		assertEquals("علی رضایی", likers.ListText.get(0).Text);

		sm.pager.setCurrentItem(2);
		SmsListFragment favourites = loaded(sm, "2");
		assertEquals(List.of("5"), ids(favourites));
		TextFixer.IDSelect = 1;
		String remove = (String) choose(favourites, 0, 7).getListView().getAdapter().getItem(7);
		assertEquals(TextFixer.Tashih("حذف از علاقه مندی ها"), remove);
		assertNotEquals("حذف از علاقه مندی ها", remove);
		TestApp.waitFor(() -> favourites.messageItems.isEmpty());
		assertEquals("", ServerApi.ListSMSs("0", 1, "0", 1));
	}

	/** Search goes through all categories, best sorts by likes, a bookmark lists what follows it. */
	@Test
	public void headerButtonsSearchBestAndTheBookmark() throws Exception {
		F1SM sm = open(1);
		SmsListFragment latest = loaded(sm, "0");
		sm.findViewById(R.id.TitleBtn2).performClick();
		assertEquals(TextFixer.Tashih("دسترسی سریع به پیام های آخر"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		choose(latest, 2, 4);
		assertEquals("2", FileStore.Read(StoragePaths.PathSave + "/SL_SMS1"));
		sm.findViewById(R.id.TitleBtn2).performClick();
		assertEquals(List.of("1"), ids(loaded(sm, null)));

		sm.findViewById(R.id.TitleBtn3).performClick();
		SmsListFragment best = loaded(sm, null);
		assertEquals(List.of("1", "5", "2"), ids(best));
		choose(best, 0, 4);
		assertEquals(TextFixer.Tashih("امکان نشان کردن برترین پیام ها وجود ندارد این پیام ها در حال تغییر هستند !"),
				ShadowToast.getTextOfLatestToast());

		sm.findViewById(R.id.TitleBtn1).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.txttxt)).setText("نوروز");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("4"), ids(loaded(sm, null)));
		assertEquals("2", FileStore.Read(StoragePaths.PathSave + "/SL_SMS1"));

		SmsListFragment mine = loaded(open(2), "1");
		assertEquals(List.of("6"), ids(mine));
		choose(mine, 0, 4);
		assertEquals(TextFixer.Tashih("امکان نشان کردن پیام های خودتان وجود ندارد"), ShadowToast.getTextOfLatestToast());
	}

	/** 25 SMS of category 4 come as a page of 20 and one of 5, after a failed first load is retried. */
	@Test
	public void pagesLoadToTheEndAfterARetry() throws Exception {
		for (int i = 0; i != 25; i++)
			server.addItem("sms", 4);
		String url = InfoDatabase.ReadSetting("Server");
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		F1SM sm = open(4);
		TestApp.waitFor(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
		InfoDatabase.RunQuery("Update TSettingApp set VAL='" + url + "' where ID='Server'");
		for (Object d : ShadowAlertDialog.getShownDialogs())
			((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SmsListFragment latest = loaded(sm, "0");
		assertEquals(20 + 1, latest.listView.getCount());
		assertEquals("31", InfoDatabase.ReadSetting("LastSMS4"));
		HomeChatTest.ScrollToEnd(latest.listView);
		TestApp.waitFor(() -> latest.messageItems.size() == 25);
		HomeChatTest.ScrollToEnd(latest.listView);
		TestApp.waitFor(() -> latest.vfooter.findViewById(R.id.ProgressEndList).getVisibility() == View.GONE);
		assertEquals("7", latest.messageItems.get(24).ID);
	}

	/** The sender's picture lands on the sender's row (slip 8.6). */
	@Test
	public void aSendersPictureShowsOnItsOwnRow() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StoragePaths.bd() + "Mproject/Upload.ashx?S=1001&Kind=User").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(new byte[] { 1, 2, 3 });
		assertEquals(200, c.getResponseCode());
		SmsListFragment latest = loaded(open(1), "0");
		String pic = StoragePaths.PathSave + "/1001S.rar";
		TestApp.waitFor(() -> pic.equals(latest.messageItems.get(0).AddressPic));
		assertEquals("0", latest.messageItems.get(1).AddressPic);
		assertTrue(new File(pic).exists());
	}

	/** A sender's picture left half-fetched, whose resume meets no network, is not taken as complete. */
	@Test
	public void aPictureThatFailsToResumeStaysUnfinished() throws Exception {
		for (int i = 0; i != 25; i++)
			server.addItem("sms", 1);
		HttpURLConnection c = (HttpURLConnection) new URL(StoragePaths.bd() + "Mproject/Upload.ashx?S=1001&Kind=User").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(new byte[] { 1, 2, 3 });
		assertEquals(200, c.getResponseCode());
		FileStore.Write(StoragePaths.PathSave + "/1001.rar", "x"); // an earlier download cut short
		SmsListFragment latest = loaded(open(1), "0");
		HomeChatTest.ScrollToEnd(latest.listView);
		Thread.sleep(500); // the next page, with the sender's SMS 5 and 1, arrives; then the network goes
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		TestApp.waitFor(() -> latest.messageItems.size() == 28);
		TestApp.endWorkers();
		assertEquals("5|", latest.messageItems.get(25).ID + "|" + latest.messageItems.get(25).AddressPic);
		assertFalse(new File(StoragePaths.PathSave + "/1001S.rar").exists());
	}

	/** As the first screen of a process F1SM sets the shared statics itself (slip 8.6); refresh keeps the category. */
	@Test
	public void firstScreenSetsTheStaticsAndRefreshKeepsTheCategory() throws Exception {
		AppSettings.manager = null;
		ServerApi.activeContext = null;
		F1SM sm = open(8);
		assertSame(sm, ServerApi.activeContext);
		assertEquals(TextFixer.Tashih("مناسبتی ها"), ((TextView) sm.findViewById(R.id.Title)).getText().toString());
		sm.findViewById(R.id.TitleUpdate).performClick();
		assertEquals(8, shadowOf(sm).getNextStartedActivity().getIntExtra("Code", 0));
		assertTrue(sm.isFinishing());
	}

	/** The chooser's last row opens the composer: a folder is picked, the SMS lands in "my SMS" of that category; the
	 *  stand-in refuses a text it cannot carry. */
	@Test
	public void aNewSmsGoesToTheChosenCategory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.SmsChooser();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 8, 8);
		SendMessageActivity composer = TestApp.next(main, SendMessageActivity.class);
		EditText text = (EditText) composer.findViewById(R.id.txtmessage);
		text.setText("دو < سه");
		composer.findViewById(R.id.btnsendsms).performClick();
		choose(ShadowAlertDialog.getLatestAlertDialog(), 7);
		TestApp.waitFor(() -> composer.getString(R.string.SendMessageFill).equals(ShadowToast.getTextOfLatestToast()));
		// The folder stays chosen for the next try.
		text.setText("شب یلدا مبارک");
		composer.findViewById(R.id.btnsendsms).performClick();
		TestApp.waitFor(composer::isFinishing);
		SmsListFragment mine = loaded(open(8), "1");
		assertEquals("شب یلدا مبارک|علی رضایی", mine.messageItems.get(0).Text + "|" + mine.messageItems.get(0).Name);
		assertEquals(List.of("7"), ids(mine));
	}
}
