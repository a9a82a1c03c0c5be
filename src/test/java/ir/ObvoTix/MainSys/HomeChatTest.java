/*
 * Tests HomeActivity's inbox, likers list and display-name dialog, and ChatActivity's reading,
 * sending and file browser, against the BackendStandIn started by TestApp.serve. setUp registers
 * one user both in TInfo and on the backend and empties ChatActivity.ReadNEWCODE. HomeActivity
 * chooses its screen from the static fields Switch and CodeShowing, so each test sets them before
 * building the activity. Screens load on background threads, so the tests poll with
 * TestApp.waitFor until an adapter or a count appears. Some tests point the Server setting at a
 * port that refuses connections to force failures, and then restore it.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** HomeActivity (inbox, likers, display name) and ChatActivity against a freshly seeded stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeChatTest {

	/**
	 * The backend returned by TestApp.serve, which the tests query to see what the app sent or
	 * saved.
	 */
	BackendStandIn server;

	@Before
	public void setUp() throws Exception {
		// MainActivity must run once before the user is inserted, and the user must exist both
		// locally and on the backend. Otherwise the screens below would redirect to registration
		// or fail to log in.
		TestApp.fresh();
		server = TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		ServerApi.SaveUser("علی رضایی", "a@b.ir", "x", "09121234567", "");
		// ReadNEWCODE is static and lives across tests, so it is emptied before every test.
		ChatActivity.ReadNEWCODE.clear();
	}

	/** The seed holds two unread messages from user 1001 to this phone, a text and a file. */
	@Test
	public void inboxOpensAChatThatReadsAndSends() throws Exception {
		// Switch is static; 20 makes HomeActivity show the inbox.
		HomeActivity.Switch = 20;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listallsms);
		TestApp.waitFor(() -> list.getAdapter() != null);
		RecordMenu row = (RecordMenu) list.getAdapter().getItem(0);
		assertEquals(1, list.getCount());
		// A single row for partner 1001 shows 2 unread messages, and the global StoragePaths.Inbox
		// counter also reads 2.
		assertEquals("مریم احمدی|2|2", row.Text + "|" + row.CountUpdate + "|" + StoragePaths.Inbox);

		// A notification is posted under the partner's id, and the manager is handed to the
		// service's static field so the chat can cancel it.
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1001, new Notification());
		ServiceSynceMessage.notificationManagerS = nm;
		list.performItemClick(null, 0, 0);
		ChatActivity chat = TestApp.next(home, ChatActivity.class);
		ListView messages = (ListView) chat.findViewById(R.id.listallsms);
		TestApp.waitFor(() -> messages.getAdapter() != null);
		// Item 1 of the chat list is the seeded text message.
		assertEquals("سلام", ((RecordMenuMessage) messages.getAdapter().getItem(1)).Text);
		// Read: the partner's notification goes and the service skips the partner until its next poll.
		assertNull(shadowOf(nm).getNotification(1001));
		assertEquals(Set.of("1001"), new HashSet<String>(ChatActivity.ReadNEWCODE));
		assertEquals(0, StoragePaths.Inbox);

		((EditText) chat.findViewById(R.id.SendMessage)).setText("درود");
		chat.findViewById(R.id.btnSendSMS).performClick();
		// Waits until the chat list reaches 4 rows after the send.
		TestApp.waitFor(() -> messages.getCount() == 4);
		// The backend recorded exactly one chat text from this phone to 1001.
		assertEquals(List.of("درود\u021d#000000"), server.chatTexts(TestApp.SERIAL, "1001"));
		// RefreshResume tells HomeActivity to reload when it comes back.
		assertTrue(HomeActivity.RefreshResume);
	}

	/** A chat with another partner opened over this one: back on this one, it sends to its own partner. */
	@Test
	public void aChatBackFromAnotherSendsToItsOwnPartner() throws Exception {
		// The first chat (partner 1001) is paused, and a second chat with partner 1000 is opened
		// over it. TestApp.endWorkers then stops the second chat's background work before the
		// first resumes, so the send below must still use 1001.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("IDSeter", "1001").putExtra("Name", "مریم احمدی")).setup();
		TestApp.waitFor(() -> ((ListView) chat.get().findViewById(R.id.listallsms)).getAdapter() != null);
		chat.pause();
		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("IDSeter", "1000").putExtra("Name", "علی رضایی")).setup();
		TestApp.endWorkers();
		chat.resume();
		((EditText) chat.get().findViewById(R.id.SendMessage)).setText("درود");
		chat.get().findViewById(R.id.btnSendSMS).performClick();
		// Waits for a send to either partner, so a text sent to the wrong partner fails the
		// assertion instead of timing out.
		TestApp.waitFor(() -> !server.chatTexts(TestApp.SERIAL, "1001").isEmpty() || !server.chatTexts(TestApp.SERIAL, "1000").isEmpty());
		assertEquals(List.of("درود\u021d#000000"), server.chatTexts(TestApp.SERIAL, "1001"));
	}

	@Test
	public void aFailedSendKeepsTheTextAndTheFileBrowserStopsAtTheRoot() throws Exception {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("IDSeter", "1001").putExtra("Name", "مریم احمدی")).setup().get();
		TestApp.waitFor(() -> ((ListView) chat.findViewById(R.id.listallsms)).getAdapter() != null);
		// Port 1 on loopback refuses connections, so the send fails after the text was taken from
		// the field.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		EditText text = (EditText) chat.findViewById(R.id.SendMessage);
		text.setText("درود");
		List<Thread> writers = new ArrayList<>();
		// Records the thread of every text change, to show the failed text is written back once,
		// on the test's main thread.
		text.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				writers.add(Thread.currentThread());
			}
		});
		chat.findViewById(R.id.btnSendSMS).performClick();
		TestApp.waitFor(() -> chat.getString(R.string.ErrorUpdate).equals(ShadowToast.getTextOfLatestToast()));
		// The text is put back on the UI thread.
		assertEquals(List.of(Thread.currentThread()), writers);
		assertEquals("درود", text.getText().toString());

		// At the storage root, the file browser hides its positive button. For a folder that does
		// not exist, it shows an empty list with the button visible.
		chat.findViewById(R.id.TitleBtn1).performClick();
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		chat.FunectionManagerFile(chat, Environment.getExternalStorageDirectory() + "/missing");
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, ((ListView) missing.findViewById(R.id.listallsms)).getCount());
		assertEquals(View.VISIBLE, missing.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	/** 25 likers of SMS 2 come as a page of 20 and one of 5; a failed page offers a retry. */
	@Test
	public void likersPageToTheEnd() throws Exception {
		// Twenty-five likes plus one non-like from 1000; only the 25 likes count toward the pages.
		for (int i = 0; i != 25; i++)
			server.like("sms", "2", "s" + i, true);
		server.like("sms", "2", "1000", false);
		String url = InfoDatabase.ReadSetting("Server");
		// The first page request goes to the unreachable server so a retry dialog appears; the
		// real URL is restored before the retry is pressed.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		HomeActivity.Switch = 7;
		HomeActivity.CodeShowing = "2";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		InfoDatabase.RunQuery("Update TSettingApp set VAL='" + url + "' where ID='Server'");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ListView list = (ListView) home.findViewById(R.id.listallsms);
		TestApp.waitFor(() -> list.getAdapter() != null);
		// The first page holds 20 likers, and the list count includes the footer view.
		assertEquals(20 + 1, list.getCount());
		assertEquals("like", home.ListText.get(0).ImageName);
		// The first scroll to the end loads the second page of 5. The second scroll finds no more,
		// and the footer's progress view is hidden.
		ScrollToEnd(list);
		TestApp.waitFor(() -> home.ListText.size() == 25);
		ScrollToEnd(list);
		TestApp.waitFor(() -> home.vfooter.findViewById(R.id.ProgressEndList).getVisibility() == View.GONE);
		assertEquals(25, home.ListText.size());
	}

	/**
	 * Scrolls by ten list heights, enough to reach the last row and trigger paging. MarketTest
	 * uses it too.
	 */
	static void ScrollToEnd(ListView list) {
		for (int i = 0; i != 10; i++)
			list.scrollListBy(list.getHeight());
	}

	@Test
	public void displayNameChangeIsRefusedThenDone() throws Exception {
		HomeActivity.Switch = 6;
		// The first name is refused for being Latin; the second is accepted and saved.
		String[][] cases = { { "Ali Reza", "نام شما باید فارسی و بیش از 4 کارکتر باشد" }, { "رضا محمدی", "با موفقیت ثبت شد" } };
		for (String[] c : cases) {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			EditText name = (EditText) dialog.findViewById(R.id.txttxt);
			assertEquals("علی رضایی", name.getText().toString());
			name.setText(c[0]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// HomeActivity finishes after each attempt, so a new one is built for the next case.
			TestApp.waitFor(home::isFinishing);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// The accepted name reaches the backend and also the last non-removed TInfo row.
		assertEquals("رضا محمدی", server.user(TestApp.SERIAL, "Name"));
		Cursor C = InfoDatabase.RunQueryWithResult("select Name from TInfo where Language<>'Remove'");
		C.moveToLast();
		assertEquals("رضا محمدی", C.getString(0));
	}
}
