package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Questions and answers against a freshly seeded stand-in: question 1 (category 1, by user 1000)
 * holds answer 2 by 1001 (file 901 attached, liked by 1000) and answer 3 by this phone; question 4
 * (category 4) is this phone's; question 5 (category 2, by 1001) holds answer 6.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	BackendStandIn server;
	ActivityController<MessageListActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
		server = TestApp.serve();
		// The first start opens the registration; that start is not one these tests follow.
		shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','زهرا کریمی','a@b.ir','x','09121234567','TFA','')");
		ServerApi.SaveUser("زهرا کریمی", "a@b.ir", "x", "09121234567", "");
		ListActivity.Refresh = false;
		MessageListActivity.Sorting = -1;
		FileDownloader.ListDownload.clear();
	}

	/** Opens thread Code as reached from category CodeShow and waits for its first page. */
	MessageListActivity Open(int CodeShow, String Code) throws Exception {
		ListActivity.CodeShow = CodeShow;
		MessageListActivity.CodeList = Code;
		controller = Robolectric.buildActivity(MessageListActivity.class).setup();
		return Loaded(controller.get());
	}

	static MessageListActivity Loaded(MessageListActivity thread) throws Exception {
		TestApp.waitFor(() -> Rows(thread).getAdapter() != null);
		return thread;
	}

	static ListView Rows(MessageListActivity thread) {
		return (ListView) thread.findViewById(R.id.listallFRAG);
	}

	static String Text(MessageListActivity thread, int row) {
		return ((ITemTextAndPic) Rows(thread).getAdapter().getItem(row)).Text;
	}

	/** Taps a row, picks entry i of its menu and goes on. */
	static void Pick(MessageListActivity thread, int row, int i) {
		Rows(thread).performItemClick(null, row, 0);
		Choose(i);
	}

	static void Choose(int i) {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(i);
		Yes(menu);
	}

	/** The dialog's positive button; its click arrives through the main looper. */
	static void Yes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void Send(SendMessageActivity composer, String text) throws Exception {
		((EditText) composer.findViewById(R.id.txtmessage)).setText(text);
		composer.findViewById(R.id.btnsendsms).performClick();
		TestApp.waitFor(composer::isFinishing);
	}

	/** The screen that a worker thread of from starts. */
	static <T extends Activity> T Started(Activity from, Class<T> type) throws Exception {
		TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return TestApp.next(from, type);
	}

	static Intent Started(Activity from) throws Exception {
		TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** After a send or an upload the thread loads again on resume. */
	MessageListActivity Reloaded() throws Exception {
		controller.pause().resume();
		return Loaded(TestApp.next(controller.get(), MessageListActivity.class));
	}

	@Test
	public void theTileLeadsThroughACategoryToItsThread() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int tile = 0;
		while (!main.Tiles.get(tile).ImageName.equals("partquestion"))
			tile++;
		((GridView) main.findViewById(R.id.listMain)).performItemClick(null, tile, 0);
		MenuActivity menu = TestApp.next(main, MenuActivity.class);
		((ListView) menu.findViewById(R.id.listallsms)).performItemClick(null, 1, 0);
		ListActivity category = TestApp.next(menu, ListActivity.class);
		assertEquals(1, ListActivity.CodeShow);
		ListView questions = (ListView) category.findViewById(R.id.listallFRAG);
		TestApp.waitFor(() -> questions.getAdapter() != null);
		ITemTextAndPic q = (ITemTextAndPic) questions.getAdapter().getItem(0);
		assertEquals("بهترین راه یادگیری زبان انگلیسی چیست؟\n@@|1|2|C", q.Text + "|" + q.Like + "|" + q.Command + "|" + q.ImgAccept);
		// A recycled row shows no counts for a question without likes.
		View liked = questions.getAdapter().getView(0, null, questions);
		q.Like = "";
		assertEquals(View.GONE, questions.getAdapter().getView(0, liked, questions).findViewById(R.id.txtLikeCount).getVisibility());
		q.Like = "1";

		questions.performItemClick(null, 0, 0);
		MessageListActivity thread = Loaded(TestApp.next(category, MessageListActivity.class));
		assertEquals("1|بهترین راه یادگیری زبان انگلیسی چیست؟", MessageListActivity.CodeList + "|" + MessageListActivity.Title);
		assertEquals(3, Rows(thread).getCount());
		assertEquals("کلاس زبان هم خوب است\n+0    -1", Text(thread, 2));
		// The rows take the theme's list colour (slip 6.6); the counters and the attachment show.
		View row = Rows(thread).getAdapter().getView(1, null, Rows(thread));
		assertEquals(Color.parseColor(AppSettings.dataString("ColorLists1")), ((TextView) row.findViewById(R.id.text1)).getCurrentTextColor());
		assertEquals("+1|    -0|" + TextFixer.Tashih("فایل ضمیمه وجود دارد- کلیک کنید"), ((TextView) row.findViewById(R.id.textPlasQ)).getText()
				+ "|" + ((TextView) row.findViewById(R.id.textMinesQ)).getText() + "|" + ((TextView) row.findViewById(R.id.textZamimehQ)).getText());

		// An edited question title reloads the list on return.
		ListActivity.Refresh = true;
		category.onResume();
		TestApp.next(category, ListActivity.class);
	}

	/** Search (from the menu's dialog), my questions, my answers; a failed page offers a retry. */
	@Test
	public void searchAndTheUsersOwnQuestions() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		((ListView) menu.findViewById(R.id.listallsms)).performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txttxt)).setText("نور");
		Yes(dialog);
		String url = InfoDatabase.ReadSetting("Server");
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		ListActivity found = TestApp.next(menu, ListActivity.class);
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		InfoDatabase.RunQuery("Update TSettingApp set VAL='" + url + "' where ID='Server'");
		Yes(ShadowAlertDialog.getLatestAlertDialog());
		TestApp.waitFor(() -> found.picItems.size() == 1);
		assertEquals("5|200|نور", found.picItems.get(0).ID + "|" + ListActivity.CodeShow + "|" + ListActivity.Search);

		// With an avatar uploaded, the user's rows show it once its thumbnail is fetched.
		File avatar = new File(StoragePaths.PathSave, "me.jpg");
		Files.write(avatar.toPath(), new byte[] { 1, 2, 3 });
		int up = FileDownloader.DownloadFromUrl("~UpUser", avatar.getPath(), FileDownloader.PathFile.Upload, false, false, false, menu, "");
		TestApp.waitFor(() -> FileDownloader.ListDownload.get(up).Progress == 100);
		ListActivity.Search = "";
		String[][] cases = { { "100", "4", StoragePaths.PathSave + "/" + TestApp.SERIAL + "S.rar" }, { "101", "1", "0" } };
		for (String[] c : cases) {
			ListActivity.CodeShow = Integer.parseInt(c[0]);
			ListActivity mine = Robolectric.buildActivity(ListActivity.class).setup().get();
			TestApp.waitFor(() -> mine.picItems.size() == 1 && mine.picItems.get(0).AddressPic.equals(c[2]));
			assertEquals(c[1] + "|" + c[0].equals("100"), mine.picItems.get(0).ID + "|" + mine.picItems.get(0).Top);
		}
		assertEquals(3, new File(cases[0][2]).length());
	}

	@Test
	public void anAnswerIsSentAndShowsAfterTheReload() throws Exception {
		MessageListActivity thread = Open(1, "1");
		thread.findViewById(R.id.TitleBtn2).performClick();
		SendMessageActivity composer = TestApp.next(thread, SendMessageActivity.class);
		assertEquals(TextFixer.Tashih(thread.getString(R.string.Answ)), ((TextView) composer.findViewById(R.id.txttitle)).getText().toString());
		Send(composer, "من هم موافقم -120-");
		assertEquals(composer.getString(R.string.SendMessageSuccess), ShadowToast.getTextOfLatestToast());
		thread = Reloaded();
		assertEquals(4, Rows(thread).getCount());
		assertEquals("من هم موافقم -120-\n+0    -0", Text(thread, 3));
	}

	@Test
	public void ownRowsAreEditedAndDeleted() throws Exception {
		MessageListActivity thread = Open(1, "1");
		Pick(thread, 2, 3);
		SendMessageActivity composer = Started(thread, SendMessageActivity.class);
		assertEquals("کلاس زبان هم خوب است", ((TextView) composer.findViewById(R.id.txtmessage)).getText().toString());
		assertFalse(composer.findViewById(R.id.txttitle).isEnabled());
		Send(composer, "کلاس زبان خیلی خوب است");
		thread = Reloaded();
		assertEquals("کلاس زبان خیلی خوب است\n+0    -1", Text(thread, 2));

		Pick(thread, 2, 4);
		Yes(ShadowAlertDialog.getLatestAlertDialog());
		MessageListActivity after = thread;
		TestApp.waitFor(after::isFinishing);
		assertEquals(2, Rows(Loaded(TestApp.next(after, MessageListActivity.class))).getCount());

		// The owner's question: its title is edited (first = 1) and the category list reloads.
		thread = Open(4, "4");
		Rows(thread).performItemClick(null, 0, 0);
		Yes(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ListActivity.Refresh);
		Send(Started(thread, SendMessageActivity.class), "نماز مسافر دو رکعت است؟");
		assertEquals("نماز مسافر دو رکعت است؟", Text(Reloaded(), 0));
	}

	@Test
	public void votesShowAtOnceListTheirUsersAFriendRequestIsSentOnceAndTheProfileShows() throws Exception {
		MessageListActivity thread = Open(1, "1");
		// Another's answer with a file: 0 download, 1 like, 2 dislike, 3 likers, .., 5 friend request.
		Pick(thread, 1, 1);
		assertEquals("هر روز فیلم با زیرنویس ببینید -105-`901`\n+2    -0", Text(thread, 1));
		TestApp.waitFor(() -> thread.getString(R.string.SuccessSend).equals(ShadowToast.getTextOfLatestToast()));
		Pick(thread, 1, 3);
		TestApp.next(thread, HomeActivity.class);
		HomeActivity likers = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestApp.waitFor(() -> likers.ListText.size() == 2);
		assertEquals("2|2|زهرا کریمی", HomeActivity.Switch + "|" + HomeActivity.CodeShowing + "|" + likers.ListText.get(1).Text);

		for (String reply : new String[] { "درخواست دوستی ارسال شد", "درخواست دوستی شما قبلا ارسال شده است" }) {
			Pick(thread, 1, 5);
			TestApp.waitFor(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
		}
		// The author's profile page.
		Pick(thread, 1, 6);
		TestApp.next(thread, WebPageActivity.class);
		assertTrue(UrlDownloader.DownloadFromUrl("", WebPageActivity.URL).contains("<h3>مریم احمدی</h3>"));
	}

	/** Category 2 takes answers from its asker only; no votes on own rows; no one edits or deletes another's row. */
	@Test
	public void rulesOfTheThread() throws Exception {
		MessageListActivity thread = Open(2, "5");
		assertEquals(View.GONE, thread.findViewById(R.id.TitleBtn2).getVisibility());
		Menu menu = new RoboMenu(thread);
		thread.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertFalse(ServerApi.SendSMS("R~`5", "پاسخ"));
		assertTrue(ServerApi.SendSMS("R~`1", "پاسخ"));
		assertEquals(-1, ServerApi.PlasQR(3, "1"));
		assertEquals("-1|-1|-1", ServerApi.EditQ("2") + "|" + ServerApi.RemoveR("2") + "|" + ServerApi.RemoveR("4"));
		assertFalse(ServerApi.SendSMS("EQ~`2~0~", "متن"));

		// The composer refuses empty texts and separators before sending.
		String[][] cases = { { "", "NoText" }, { "a~b", "Error" }, { "a`b", "Error" } };
		for (String[] c : cases) {
			SendMessageActivity composer = Robolectric.buildActivity(SendMessageActivity.class, new Intent()
					.putExtra("StringTitleAdminShowUSer", "پاسخ").putExtra("StringTitle", "R~`1")).setup().get();
			((EditText) composer.findViewById(R.id.txtmessage)).setText(c[0]);
			composer.findViewById(R.id.btnsendsms).performClick();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(composer.getString(c[1].equals("NoText") ? R.string.NoText : R.string.Error)));
		}

		// With no preset title and no folder nothing is sent, and the progress dialog closes.
		SendMessageActivity untitled = Robolectric.buildActivity(SendMessageActivity.class, new Intent()
				.putExtra("StringTitleAdminShowUSer", "")).setup().get();
		((EditText) untitled.findViewById(R.id.txttitle)).setText("عنوان");
		((EditText) untitled.findViewById(R.id.txtmessage)).setText("متن");
		untitled.findViewById(R.id.btnsendsms).performClick();
		TestApp.endWorkers();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The text-mode adapter bumps the same counter line.
		List<String> texts = new ArrayList<String>(List.of("سلام\n+3    -2"));
		TextListAdapter2 adapter = new TextListAdapter2(thread, R.layout.p, texts, 16, "BHoma", Color.BLACK, false);
		adapter.SetPlas(0);
		adapter.SetMuines(0);
		assertEquals("سلام\n+4    -3", texts.get(0));
	}

	/** 24 more answers: pages of 10 that start at the last row shown; the newest-first order is kept. */
	@Test
	public void pagesFollowTheChosenOrder() throws Exception {
		for (int i = 1; i <= 24; i++)
			assertTrue(ServerApi.SendSMS("R~`4", "پاسخ " + i));
		MessageListActivity thread = Open(4, "4");
		assertEquals(10, thread.picItems.size());
		for (int size : new int[] { 19, 25 }) {
			HomeChatTest.ScrollToEnd(Rows(thread));
			TestApp.waitFor(() -> thread.picItems.size() == size);
		}
		assertEquals("پاسخ 24\n+0    -0", thread.picItems.get(24).Text);

		Menu menu = new RoboMenu(thread);
		thread.onCreateOptionsMenu(menu);
		thread.onOptionsItemSelected(menu.getItem(1));
		Choose(0);
		assertEquals("1", InfoDatabase.ReadSetting("SortQ"));
		MessageListActivity newest = Loaded(TestApp.next(thread, MessageListActivity.class));
		assertEquals("پاسخ 24\n+0    -0", Text(newest, 1));
	}

	/** A file goes to an own answer through the browser and FileDownloader; another's file downloads both ways. */
	@Test
	public void attachmentsUploadAndDownload() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		Files.write(new File(root, "notes.txt").toPath(), new byte[] { 1, 2, 3 });
		MessageListActivity thread = Open(1, "1");
		Pick(thread, 2, 0);
		AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
		// At the storage root there is no way further up (slip 1.6).
		assertEquals(View.GONE, browser.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		int file = 0;
		while (!thread.listORG.get(file).F.getName().equals("notes.txt"))
			file++;
		((ListView) browser.findViewById(R.id.listallsms)).performItemClick(null, file, 0);
		Yes(ShadowAlertDialog.getLatestAlertDialog());
		TestApp.next(thread, DownloadProgressActivity.class);
		TestApp.waitFor(() -> server.questionFile("3") != null);
		thread = Reloaded();
		assertEquals("کلاس زبان هم خوب است`" + server.questionFile("3") + "`\n+0    -1", Text(thread, 2));

		// An unreadable folder lists as empty (slip 1.6).
		thread.FunectionManagerFile(thread, root + "/missing");
		assertEquals(0, ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listallsms)).getCount());

		// Another's file: 1 = the phone's download manager (slip 6.6), 0 = in the app.
		Pick(thread, 1, 0);
		Choose(1);
		Intent chooser = Started(thread);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().endsWith("/Uploading/Files/901/words.pdf"));
		Pick(thread, 1, 0);
		Choose(0);
		TestApp.waitFor(() -> FileDownloader.ListDownload.size() == 2 && FileDownloader.ListDownload.get(1).Progress == 100);
		String shown = "";
		for (Intent i; (i = shadowOf(thread).getNextStartedActivity()) != null;)
			shown += i.getComponent();
		assertTrue(shown.contains(DownloadProgressActivity.class.getName()));
	}

	/** Feedback: the earlier ones with their answers; a new one is sent and the list comes back. */
	@Test
	public void feedbackIsListedAndSent() throws Exception {
		PreviousActivity list = Robolectric.buildActivity(PreviousActivity.class).setup().get();
		TestApp.waitFor(() -> list.ListText.size() == 1);
		assertTrue(list.ListText.get(0).Text.startsWith("برنامه خوبی است\nپاسخ : سپاس از نظر شما\n"));
		list.findViewById(R.id.TitleBtn1).performClick();
		assertTrue(list.isFinishing());
		SendMessageActivity composer = TestApp.next(list, SendMessageActivity.class);
		Send(composer, "لطفا بخش اخبار را کامل کنید");
		PreviousActivity again = Started(composer, PreviousActivity.class);
		TestApp.waitFor(() -> again.ListText.size() == 2);
		assertTrue(again.ListText.get(0).Text.startsWith("لطفا بخش اخبار را کامل کنید\nهنوز پاسخی داده نشده است\n"));
	}
}
