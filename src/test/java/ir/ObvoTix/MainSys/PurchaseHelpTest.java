/*
 * Drives the purchase screen and the help pages through Robolectric against the local backend
 * object that `TestApp.serve()` returns. Every test starts from `setUp`, which reseeds the app,
 * registers one user and leaves a `MainActivity` with no pending starts. Helpers open
 * `PurchaseActivity` in subscription or ticket mode and wait for its background load. Helpers also
 * tap dialog buttons and main-screen tiles. The static flags `ISBillet` and `ISApp` are shared
 * with the activity and choose its mode, so each test sets them before opening the screen.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** PurchaseActivity (subscription and tickets, paid only when the stand-in's bank is told so) and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelpTest {

	BackendStandIn server;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
		server = TestApp.serve();
		// A first launch runs before the TInfo row exists; only the second launch, with the user
		// row in place, is kept as `main`.
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains every start queued by both launches, so later `getNextStartedActivity` checks see
		// only starts made by the test itself.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// The flag is static and survives between tests in the same JVM, so it is cleared here
		// rather than trusted.
		PurchaseActivity.ISApp = false;
	}

	PurchaseActivity open(boolean billet) throws Exception {
		PurchaseActivity.ISBillet = billet;
		// `ISBillet` is static and read during creation, so it must be set before `setup()`;
		// `true` gives the ticket screen.
		return loaded(Robolectric.buildActivity(PurchaseActivity.class).setup().get());
	}

	static PurchaseActivity loaded(PurchaseActivity buy) throws Exception {
		// `DateOrginal` stays empty until the background load finishes, so a non-empty value marks
		// the screen as ready to read.
		TestApp.waitFor(() -> buy.DateOrginal.length() > 0);
		return buy;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a button of the dialog in front; its listener runs from the main looper. */
	static void click(int which) {
		// Only the most recent dialog is reachable; a tap on an older dialog's button would need
		// that dialog kept by the caller.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Without idling the main looper the button's listener would not have run when the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tile(String name) {
		// Clicks every tile whose `ImageName` matches, passing the index as both position and id;
		// an unknown name clicks nothing.
		for (int i = 0; i != main.Tiles.size(); i++)
			if (main.Tiles.get(i).ImageName.equals(name))
				main.listMain.performItemClick(null, i, i);
	}

	/** Pays: confirm, the bank page opens outside and says unpaid; only the bank's confirmation extends. */
	@Test
	public void subscriptionPreviewPayAndOnlyAConfirmedPaymentExtends() throws Exception {
		PurchaseActivity buy = open(false);
		assertEquals("اشتراک 2 ماهه - 20000 تومان|اشتراک 4 ماهه - 35000 تومان",
				text(buy, R.id.radioButton1) + "|" + text(buy, R.id.radioButton3));
		assertEquals("تاریخ فعال بودن اشتراک شما : 1402/11/5", text(buy, R.id.txtDateBuy));
		((RadioButton) buy.findViewById(R.id.radioButton2)).setChecked(true);
		// The second option adds three months, so month 11 plus 3 gives 14, which wraps to
		// 1403/2/5 in the preview.
		assertTrue(text(buy, R.id.txtDateBuy).endsWith("پس از پرداخت گزینه مورد نظر : 1403/2/5"));

		buy.findViewById(R.id.btnPay).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("اشتراک 3 ماهه - 28000 تومان", shadowOf(confirm).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent[] bank = new Intent[1];
		// The bank intent comes from a worker thread, so the test polls for it and keeps it in a
		// one-slot array the lambda can write.
		TestApp.waitFor(() -> (bank[0] = shadowOf(buy).getNextStartedActivity()) != null);
		String url = "http://127.0.0.1:" + server.port() + "/Mproject/Pay.aspx?Code=2&S=" + TestApp.SERIAL;
		assertEquals(Intent.ACTION_VIEW + " " + url, bank[0].getAction() + " " + bank[0].getDataString());
		// Opening the pay page alone records nothing; a freshly opened screen still shows the old
		// date.
		assertTrue(UrlDownloader.DownloadFromUrl(null, url).contains("پرداخت نشده"));
		assertEquals("تاریخ فعال بودن اشتراک شما : 1402/11/5", text(open(false), R.id.txtDateBuy));

		// The result of `paid` depends on what was requested: code 3 was never asked for, and code
		// 2 succeeds on the first call and fails on the second.
		assertFalse(server.paid(TestApp.SERIAL, "3"));
		assertTrue(server.paid(TestApp.SERIAL, "2"));
		assertFalse(server.paid(TestApp.SERIAL, "2"));
		assertEquals("تاریخ فعال بودن اشتراک شما : 1403/2/5", text(open(false), R.id.txtDateBuy));
	}

	/** The main tile asks subscription or tickets; tickets add 1, 3 or 5. */
	@Test
	public void mainTileChoosesTicketsOrSubscription() throws Exception {
		// With `ISApp` set, the tile asks first; the neutral button picks tickets and the positive
		// button picks a subscription.
		PurchaseActivity.ISApp = true;
		tile("partbuy");
		click(AlertDialog.BUTTON_NEUTRAL);
		PurchaseActivity buy = loaded(TestApp.next(main, PurchaseActivity.class));
		assertTrue(PurchaseActivity.ISBillet);
		assertFalse(PurchaseActivity.ISApp);
		assertEquals("1 بلیط - 2000 تومان|تعداد بلیط های شما : 0", text(buy, R.id.radioButton1) + "|" + text(buy, R.id.txtDateBuy));
		((RadioButton) buy.findViewById(R.id.radioButton3)).setChecked(true);
		assertTrue(text(buy, R.id.txtDateBuy).endsWith("پس از پرداخت مورد نظر : 5"));
		buy.findViewById(R.id.btnPay).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		TestApp.waitFor(() -> shadowOf(buy).getNextStartedActivity() != null);
		// The third ticket option was paid under code 12, and the reopened screen then counts 0 +
		// 5 tickets.
		assertTrue(server.paid(TestApp.SERIAL, "12"));
		assertEquals("تعداد بلیط های شما : 5", text(open(true), R.id.txtDateBuy));

		tile("partbuy");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(PurchaseActivity.ISBillet);
	}

	@Test
	public void payNeedsAChoiceAndFailuresShowAnError() throws Exception {
		PurchaseActivity buy = open(false);
		// Clears earlier dialogs so the null check below proves this click opened none.
		ShadowAlertDialog.reset();
		buy.findViewById(R.id.btnPay).performClick();
		assertEquals("یکی از گزینه های پرداخت انتخاب نمایید", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Port 1 on loopback refuses connections, so every later request from this test fails.
		InfoDatabase.RunQuery("Update TSettingApp set VAL='http://127.0.0.1:1/' where ID='Server'");
		((RadioButton) buy.findViewById(R.id.radioButton1)).setChecked(true);
		buy.findViewById(R.id.btnPay).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		TestApp.waitFor(() -> buy.getString(R.string.ErrorUpdate).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(buy).getNextStartedActivity());

		ShadowToast.reset();
		// A fresh screen with the unreachable server shows the error toast, and its option labels
		// stay empty.
		PurchaseActivity down = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		TestApp.waitFor(() -> down.getString(R.string.ErrorUpdate).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(down, R.id.radioButton1));
	}

	/** Slip 14.6: the used-up quota notice shows once, without the garbled prefix; Back leaves. */
	@Test
	public void quotaNoticeShowsOnceAndReadsRight() throws Exception {
		// Setting `ISApp` before opening makes the quota notice appear on load; the screen clears
		// the flag itself.
		PurchaseActivity.ISApp = true;
		PurchaseActivity buy = open(false);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("اشتراک شما پایان نرسیده است"));
		assertFalse(PurchaseActivity.ISApp);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(buy.isFinishing());
	}

	/** The screen is created once: the app's lifecycle callbacks hear of its creation once. */
	@Test
	public void theScreenIsCreatedOnce() throws Exception {
		// A one-element array lets the anonymous callback count creations of `PurchaseActivity`
		// only.
		int[] created = { 0 };
		main.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) { created[0] += a instanceof PurchaseActivity ? 1 : 0; }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
			public void onActivityDestroyed(Activity a) {}
		});
		open(false);
		assertEquals(1, created[0]);
	}

	/** The help tile: three pages from the stand-in; links open outside; errors hide the page. */
	@Test
	public void helpPagesLoadFromTheServerSetting() throws Exception {
		tile("partrole");
		F1Gh help = TestApp.next(main, F1Gh.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		assertEquals("قوانین و راهنما|مدیران پشتیبان", text(help, R.id.Title) + "|" + pager.getAdapter().getPageTitle(2));
		List<String> urls = new ArrayList<>();
		// The pager keeps only pages near the current one as children, so each page is selected in
		// turn and the URLs found are de-duplicated.
		for (int page = 0; page != 3; page++) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i != pager.getChildCount(); i++) {
				WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.webView1);
				if (web != null && !urls.contains(shadowOf(web).getLastLoadedUrl()))
					urls.add(shadowOf(web).getLastLoadedUrl());
			}
		}
		String base = StoragePaths.bd();
		assertEquals(List.of(base + "MProject/HelpPages/Ghavanin.aspx", base + "MProject/Arshad.aspx", base + "MProject/Managers.aspx"), urls);
		assertTrue(UrlDownloader.DownloadFromUrl(null, urls.get(0)).contains("هر کاربر فقط یک حساب دارد"));

		WebView web = (WebView) help.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Calling the client directly stands in for a finished load; the progress view next to the
		// page must then be gone.
		client.onPageFinished(web, urls.get(0));
		assertEquals(View.GONE, ((View) web.getParent()).findViewById(R.id.progressWebWiew).getVisibility());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://a.example/x"));
		Intent out = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://a.example/x", out.getAction() + " " + out.getDataString());
		// With this setting Robolectric throws on starts that no activity resolves; the call below
		// still returns `true` without throwing.
		shadowOf(help.getApplication()).checkActivities(true); // no app opens this scheme
		assertTrue(client.shouldOverrideUrlLoading(web, "skype:ali.rezaei?call"));
		// Error code -2 with any description shows `ErrorUpdate` and hides the page.
		client.onReceivedError(web, -2, "offline", urls.get(0));
		assertEquals(help.getString(R.string.ErrorUpdate) + "|" + View.GONE, ShadowToast.getTextOfLatestToast() + "|" + web.getVisibility());

		// The update button finishes the help screen and starts a new `F1Gh`, which reloads every
		// page.
		help.findViewById(R.id.TitleUpdate).performClick();
		assertTrue(help.isFinishing());
		assertEquals(F1Gh.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}
}
