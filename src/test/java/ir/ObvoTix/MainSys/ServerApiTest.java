/*
 * Runs ServerApi calls against the local backend that TestApp.serve starts on 127.0.0.1. The tests
 * cover unwrapping replies, picking the host from the Server row of TSettingApp, a refused
 * connection, and registration and account edits reaching the backend. Each test starts from
 * TestApp.fresh() and a newly served backend. tearDown calls TestApp.endWorkers after each test.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

	BackendStandIn server;

	@Before
	public void setUp() {
		TestApp.fresh();
		server = TestApp.serve();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.endWorkers();
	}

	@Test
	public void repliesAreUnwrappedAndTheServerSettingPicksTheHost() throws Exception {
		// bd() is the Server setting with a trailing slash; here it points at the port of the
		// backend served in setUp.
		assertEquals("http://127.0.0.1:" + server.port() + "/", StoragePaths.bd());
		// SaveUser returns the unwrapped reply "1", and the backend now holds the name under this
		// phone's serial.
		assertEquals("1", ServerApi.SaveUser("مریم احمدی", "m@mail.ir", "قم", "09120000001", ""));
		assertEquals("مریم احمدی", server.user(TestApp.SERIAL, "Name"));
		// A reply whose wrapped value is -10 unwraps to null rather than the string "-10".
		assertNull(ServerApi.Payload("<?xml version=\"1.0\"?><string xmlns=\"http://tempuri.org/\">-10</string>"));
		InfoDatabase.RunQuery("Delete from TSettingApp where ID='Server'");
		// With the Server row deleted, bd() falls back to the built-in host.
		assertEquals("http://www.sample.example/", StoragePaths.bd());
	}

	@Test
	public void aRefusedConnectionThrowsWithItsOwnMessage() throws Exception {
		// Binding port 0 makes the OS pick a free port; closing the socket leaves that port with
		// nothing listening, so the connection is refused.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:" + port + "' where ID='Server'");
		try {
			ServerApi.CountNew();
			fail();
		} catch (Exception e) {
			// Only a non-null message is required; its text is not compared.
			assertNotNull(e.getMessage());
		}
	}

	/** Registration reaches the backend once, again after an account edit; new items show as counts. */
	@Test
	public void registrationAndAccountEditReachTheBackendAndCountsShow() throws Exception {
		// A first MainActivity launch runs before the TInfo row is inserted, so the row is added
		// after that launch.
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','تهران','09121234567','TFA','')");
		server.addItem("music", 0);
		// With the inbox count at zero, its counter must not appear in the flipper checked below.
		StoragePaths.Inbox = 0;
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Registration is sent in the background, so the test polls until REGSent reads "1" and
		// the first counter is on screen.
		TestApp.waitFor(() -> "1".equals(Setting("REGSent")) && main.Counters[0].isShown());
		assertEquals("علی رضایی", server.user(TestApp.SERIAL, "Name"));
		assertEquals(TextFixer.Tashih(main.getString(R.string.ExistMusic) + " : " + StoragePaths.CMusic),
				main.Counters[0].getText().toString());
		// The flipper holds the non-zero counters only (not the empty inbox), one shown at a time.
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.viewFlipper1);
		int shown = 0;
		for (int i = 0; i != flipper.getChildCount(); i++) {
			assertFalse(((TextView) flipper.getChildAt(i)).getText().toString().endsWith(" : 0"));
			shown += flipper.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		assertTrue(flipper.getChildCount() > 1);

		// EditAccont makes RegisterActivity open in edit mode, prefilled from TInfo, as checked on
		// the next lines.
		StoragePaths.EditAccont = true;
		RegisterActivity edit = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("علی رضایی", ((TextView) edit.findViewById(R.id.editText1)).getText().toString());
		FirstRunTest.Fill(edit, "علی رضایی نو", "a@b.ir", "09121234567", "");
		edit.findViewById(R.id.button1).performClick();
		// Saving the edit leads on to MainActivity, whose launch sends the change; the REGChange
		// row disappears once it is sent.
		TestApp.next(edit, MainActivity.class);
		TestApp.waitFor(() -> Setting("REGChange") == null);
		assertEquals("علی رضایی نو", server.user(TestApp.SERIAL, "Name"));
	}

	/**
	 * Any exception from ReadSetting, such as a missing row, becomes null, so waitFor conditions
	 * can test an absent setting without throwing.
	 */
	static String Setting(String id) {
		try {
			return InfoDatabase.ReadSetting(id);
		} catch (Exception e) {
			return null;
		}
	}
}
