package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The sync service turns the backend's notices for this phone into notifications. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	BackendStandIn server;
	NotificationManager manager;

	@Before
	public void setUp() {
		manager = (NotificationManager) TestApp.fresh().getSystemService(Context.NOTIFICATION_SERVICE);
		server = TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		ServiceSynceMessage.Min = -1;
		ServiceSynceMessage.LastID = "0";
	}

	/** The seed queues a chat message from 1001 and a welcome dialog; two news notices are for all. */
	@Test
	public void chatInboxAndNewsNoticesBecomeNotifications() throws Exception {
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		Robolectric.buildActivity(MainActivity.class).setup();
		server.queueNotice(TestApp.SERIAL, "1~پیام تازه~به صندوق نگاه کنید~0");
		Robolectric.buildService(ServiceSynceMessage.class).create();
		TestApp.waitFor(this::NewsWithPicture);

		Intent chat = shadowOf(shadowOf(manager).getNotification(1001).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1001", chat.getStringExtra("IDSeter"));
		assertEquals("مریم احمدی", chat.getStringExtra("Name"));
		// A chat notice without a partner opens the inbox, under id 0.
		Notification inbox = shadowOf(manager).getNotification(0);
		assertEquals(HomeActivity.class.getName(), shadowOf(inbox.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(20, HomeActivity.Switch);
		// The news notice's picture was fetched (2048 bytes) and the notice shown again with it;
		// the last notice id is kept to ask only for newer ones.
		assertEquals(2048, new File(StoragePaths.PathSave, "n1S.rar").length());
		assertNotNull(InfoDatabase.ReadSetting("LastIDNot"));
		// The welcome message came after the chat notice: a dialog on the screen in front.
		assertEquals(TextFixer.Tashih("به برنامه خوش آمدید"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The news notice whose picture comes from the backend, shown again once the picture is here. */
	boolean NewsWithPicture() {
		Notification news = shadowOf(manager).getNotification(43);
		return new File(StoragePaths.PathSave, "n1S.rar").exists() && news != null
				&& "نسخه جدید آمد".equals(String.valueOf(news.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void theSameReplyAgainIsIgnored() throws Exception {
		// A phone with nothing queued: both replies carry the same two news notices.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("490154203237518");
		ServiceSynceMessage service = Robolectric.buildService(ServiceSynceMessage.class).create().get();
		TestApp.waitFor(this::NewsWithPicture);
		manager.cancelAll();
		InfoDatabase.RunQuery("Update TSettingApp set VAL='0' where ID='LastIDNot'");
		ServiceSynceMessage.Min = -1;
		service.onCreate(); // asks again at once, from notice 0: the same news comes back
		TestApp.waitFor(() -> ServiceSynceMessage.Min != -1 && !ServiceSynceMessage.Connect);
		Thread.sleep(200);
		TestApp.waitFor(() -> !ServiceSynceMessage.Connect);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNotification(43));
	}
}
