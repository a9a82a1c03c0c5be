/*
 * Drives the settings menu (MainMenuActivity2), ProfilePicActivity and ThemeActivity under
 * Robolectric against the local backend. setUp registers a user on both the phone and the backend.
 * It also empties the download list and drains already-started activities, so
 * getNextStartedActivity sees only what a test starts. Helpers open a fresh menu and click a row,
 * poll until an alert dialog shows expected text, and press a dialog button and then run the main
 * looper. Several checks read static fields (HomeActivity.Switch, StoragePaths.EditAccont,
 * AppSettings) that the screens set as side effects, so each test relies on TestApp.fresh() for a
 * clean start.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Settings and account: MainMenuActivity2's rows, ProfilePicActivity, ThemeActivity (PreviousActivity: QuestionsTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	Application app;
	BackendStandIn server;

	@Before
	public void setUp() throws Exception {
		// The application from TestApp.fresh() is kept so its shadow can report activities started
		// outside any one activity.
		app = TestApp.fresh();
		server = TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		// The user is registered on the backend too, so server-side calls such as points or the
		// SMS pack know this phone.
		ServerApi.SaveUser("علی رضایی", "a@b.ir", "x", "09121234567", "");
		FileDownloader.ListDownload.clear();
		// Drains every intent started so far; later assertions would otherwise read the launches
		// from setUp.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listallsms);
	}

	/**
	 * Each call builds a new menu, so the started-activity queue of the returned menu holds only
	 * what row n opened.
	 */
	static MainMenuActivity2 row(int n) {
		MainMenuActivity2 menu = Robolectric.buildActivity(MainMenuActivity2.class).setup().get();
		list(menu).performItemClick(null, n, n);
		return menu;
	}

	/** The message of the latest dialog once it contains the text (progress dialogs come first). */
	static String dialogWith(String text) throws Exception {
		// Polls because progress dialogs may be the latest dialog first; waiting only for non-null
		// could read the wrong message.
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling the main looper runs what the button click posted, such as toasts or setting
		// writes, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsTileOpensTheMenuWhoseRowsOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Finds the tile by image name rather than position, since the tile order is built at
		// runtime.
		for (int i = 0; i != main.Tiles.size(); i++)
			if (main.Tiles.get(i).ImageName.equals("partsetting"))
				main.listMain.performItemClick(null, i, i);
		MainMenuActivity2 menu = TestApp.next(main, MainMenuActivity2.class);
		assertEquals(11, list(menu).getCount());
		assertEquals("trancferdata", ((RecordMenu) list(menu).getItemAtPosition(10)).ImageName);

		// Positions match menu rows; null marks rows that open a dialog or work in place (3
		// points, 5 columns, 6 image cache), and rows 9 and 10 are tested separately.
		Class<?>[] opens = { HomeActivity.class, RegisterActivity.class, ProfilePicActivity.class, null,
				AlgorithmSelectActivity.class, null, null, ThemeActivity.class, PreviousActivity.class };
		for (int i = 0; i != opens.length; i++)
			if (opens[i] != null) {
				list(menu).performItemClick(null, i, i);
				assertEquals(opens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			}
		// These statics are set by the clicks above: HomeActivity mode 6 for row 0, edit mode for
		// row 1, first-page mode for row 4.
		assertEquals(6, HomeActivity.Switch);
		assertTrue(StoragePaths.EditAccont);
		assertTrue(AlgorithmSelectActivity.ISPageFirstL);
		list(menu).performItemClick(null, 9, 9);
		assertEquals(MainActivity.VersionApp, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** The writing algorithm row: turning the phone re-creates the screen; only leaving it opens the main screen. */
	@Test
	public void algorithmScreenOpensTheMainScreenOnlyWhenLeft() throws Exception {
		// The intent row 4 started is reused, so AlgorithmSelectActivity gets the same extras as
		// from the menu.
		Intent open = shadowOf(row(4)).getNextStartedActivity();
		ActivityController<AlgorithmSelectActivity> choose = Robolectric.buildActivity(AlgorithmSelectActivity.class, open).setup();
		// Recreating mimics a rotation; no activity may start because of it.
		choose.recreate();
		assertNull(shadowOf(app).getNextStartedActivity());
		choose.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only back followed by destroy must start MainActivity, read from the application since
		// the activity is gone.
		choose.pause().stop().destroy();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pointsAreCountedByTheServer() throws Exception {
		// Records one like on SMS 2 by this phone on the backend, giving the 1 point in the
		// expected total.
		server.like("sms", "2", TestApp.SERIAL, true);
		row(3);
		// 5 for the shared file the seed gives this phone, 1 for the vote
		assertTrue(dialogWith("امتیاز").startsWith("امتیاز شما : 6\n"));
	}

	@Test
	public void columnCountIsStoredOnlyFrom2To10() throws Exception {
		// Each case is {typed text, expected toast}: a non-number, a number above 10, then a valid
		// 4. The valid case is last so the dialog still shows 3 in every earlier round.
		String[][] cases = { { "x", "عدد وارد شده معتبر نیست" }, { "11", "تعداد ستون بین 2 تا 10" },
				{ "4", "با موفقیت انجام شد یک بار از برنامه خارج و داخل شوید" } };
		for (String[] c : cases) {
			row(5);
			EditText count = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txttxt);
			assertEquals("3", count.getText().toString());
			count.setText(c[0]);
			click(AlertDialog.BUTTON_POSITIVE);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// A rejected entry must leave the stored column count at 3.
			if (!c[0].equals("4"))
				assertEquals("3", InfoDatabase.ReadSetting("CountCol" + AppSettings.packName));
		}
		assertEquals("4", InfoDatabase.ReadSetting("CountCol" + AppSettings.packName));
	}

	/** Slip 4.6: StateStorage's ".zip" files are neither counted nor deleted as images. */
	@Test
	public void imageCacheCountsAndDeletesOnlyImages() throws Exception {
		// Of these four files, only 12S.zip is expected to be deleted; the other three must
		// survive the clear below.
		for (String name : new String[] { "12S.zip", "u1S.rar", "SysUpQ.zip", "MessageListActivity.zip" })
			new File(StoragePaths.PathSave, name).createNewFile();
		row(6);
		String message = dialogWith("مارکت");
		// The message is passed as the failure text so a wrong count shows the whole dialog.
		assertTrue(message, message.contains("تعداد تصاویری مارکت : 1\n") && message.contains("تعداد تصاویر کاربران : 1\n"));
		click(AlertDialog.BUTTON_POSITIVE);
		// Deletion happens after the button press, so the test polls for 12S.zip to vanish.
		TestApp.waitFor(() -> !new File(StoragePaths.PathSave, "12S.zip").exists());
		for (String kept : new String[] { "u1S.rar", "SysUpQ.zip", "MessageListActivity.zip" })
			assertTrue(kept, new File(StoragePaths.PathSave, kept).exists());
	}

	/** Row 10: the stand-in's pack is downloaded and installed, so no SMS of categories 1..7 counts as new. */
	@Test
	public void smsPackIsDownloadedAndInstalled() throws Exception {
		MainMenuActivity2 menu = row(10);
		// The download screen starts only after a background step, so the menu's queue is peeked
		// until something arrives.
		TestApp.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		TestApp.next(menu, DownloadProgressActivity.class);
		TestApp.waitFor(() -> "با موفقیت اس ام اس ها نصب شد".equals(ShadowToast.getTextOfLatestToast()));

		SQLiteDatabase sms = SQLiteDatabase.openDatabase(InfoDatabase.PathSQLSMS, null, SQLiteDatabase.OPEN_READONLY);
		for (int c = 1; c <= 7; c++) {
			// For category c, ifnull(max(ID),0) gives "0" for an empty category; LastSMS{c} must
			// equal that newest id, so nothing already installed counts as new.
			Cursor C = sms.rawQuery("select ifnull(max(ID),0), count(*) from TMessage where IDFolder=?", new String[] { "" + c });
			C.moveToNext();
			assertEquals(C.getString(0), InfoDatabase.ReadSetting("LastSMS" + c));
			C.close();
		}
		Cursor C = sms.rawQuery("select count(*) from TMessage", null);
		C.moveToNext();
		assertTrue(C.getInt(0) > 0);
		sms.close();
		// CountNew's reply is "~"-separated; fields 13 to 19 hold categories 1 to 7, hence the
		// index 12 + c.
		String[] counts = ServerApi.CountNew().split("~");
		for (int c = 1; c <= 7; c++)
			assertEquals("0", counts[12 + c]);
	}

	@Test
	public void smsPackRefusedToAnUnknownUserShowsTheReason() throws Exception {
		// Serves the backend again after setUp's registration; the test expects the pack request
		// to be refused with the register-first text.
		TestApp.serve();
		row(10);
		assertEquals("ابتدا ثبت نام کنید", dialogWith("ثبت نام"));
	}

	@Test
	public void profilePictureIsChosenInTheBrowserAndSent() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "DCIM").mkdirs();
		// A three-byte file is enough, since only the bytes reaching the backend are compared.
		Files.write(new File(root, "DCIM/me.jpg").toPath(), new byte[] { 1, 2, 3 });
		ProfilePicActivity pic = Robolectric.buildActivity(ProfilePicActivity.class).setup().get();
		pic.findViewById(R.id.btnTakmilProfile).performClick();
		assertEquals(StoragePaths.bd() + "Mproject/ProfileEdit.aspx?ID=" + TestApp.SERIAL, WebPageActivity.URL);
		// The profile page is fetched directly to confirm the backend filled it with the
		// registered mobile number.
		assertTrue(PageDownloader.DownloadFromUrl(WebPageActivity.URL).contains("شماره همراه: 09121234567"));
		assertEquals(WebPageActivity.class.getName(), shadowOf(pic).getNextStartedActivity().getComponent().getClassName());

		pic.findViewById(R.id.btnSelectImageUser).performClick();
		ListView files = list(ShadowAlertDialog.getLatestAlertDialog());
		// At the storage root the positive (back) button is hidden, unlike inside a folder at 372.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		files.performItemClick(null, 0, 0); // DCIM
		files = list(ShadowAlertDialog.getLatestAlertDialog());
		// DCIM holds only me.jpg, written above.
		assertEquals(1, files.getCount());
		files.performItemClick(null, 0, 0); // me.jpg
		assertTrue(pic.findViewById(R.id.btnSend).isEnabled());

		pic.findViewById(R.id.btnSend).performClick();
		// Polls for at most 10 s, advancing the main looper clock on each pass so the progress
		// timer and the upload's toast can run.
		long end = System.currentTimeMillis() + 10000;
		while (!"با موفقیت ارسال شد".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the progress timer ticks every 100 ms
		}
		assertEquals("User", server.lastUploadKind());
		// The upload is stored under the serial with a .rar name and must hold exactly the bytes
		// of me.jpg.
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.storedUpload("Uploading/ImageUser/S/" + TestApp.SERIAL + ".rar"));
	}

	/** Slip 1.6: an unreadable folder lists as empty and still offers "back". */
	@Test
	public void profileBrowserListsAMissingFolderAsEmpty() throws Exception {
		ProfilePicActivity pic = Robolectric.buildActivity(ProfilePicActivity.class).setup().get();
		// Called directly with a folder that was never created, so listing it yields nothing.
		pic.FunectionManagerFile(pic, Environment.getExternalStorageDirectory() + "/missing");
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, list(missing).getCount());
		assertEquals(View.VISIBLE, missing.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	/**
	 * Overload for dialogs, which use the same list view id as the screens.
	 */
	static ListView list(AlertDialog d) {
		return (ListView) d.findViewById(R.id.listallsms);
	}

	/** Only packages defining the theme strings are listed; a choice is stored and the main screen starts anew. */
	@Test
	public void themeChoiceIsStoredAndRestartsTheMainScreen() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.notatheme";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// An installed package without the theme strings, which ThemeActivity must leave out of
		// its list.
		shadowOf(app.getPackageManager()).installPackage(other);
		// The stored theme names a package that is not installed.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='com.example.gone' where ID='Theme'");

		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		ListView themes = list(theme);
		assertEquals(1 + 1, themes.getCount()); // the explanation, then this app
		assertEquals("زیب اینفو", ((AppItem) themes.getItemAtPosition(1)).TextName);
		themes.performItemClick(null, 1, 1);
		// Clicking this app's row stores its package name as the theme.
		assertEquals("ir.ObvoTix.MainSys", InfoDatabase.ReadSetting("Theme"));
		// The choice clears AppSettings.LiS and packName.
		assertTrue(AppSettings.LiS.isEmpty());
		assertEquals("", AppSettings.packName);
		// The choice starts MainActivity again and finishes ThemeActivity.
		Intent restart = shadowOf(theme).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(theme.isFinishing());
	}
}
