/*
 * Exercises the first-run flow under Robolectric. With a blank state from TestApp.fresh,
 * MainActivity hands over to registration, and the algorithm picker stores the TextShow setting.
 * The registration form checks each field and reports problems through toasts, and on success it
 * stores a TInfo row. The main grid takes its column count from a setting. Each test builds the
 * first activity itself and follows the intents it starts through TestApp.next, so the order of
 * steps matches real navigation. Fill types all four form fields before button1 is clicked.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * Every test starts from TestApp.fresh, so rows and settings written by an earlier test cannot
	 * change the outcome.
	 */
	@Before
	public void setUp() {
		TestApp.fresh();
	}

	/** A new user registers, chooses a writing algorithm and reaches the main grid. */
	@Test
	public void newUserRegistersChoosesAlgorithmAndReachesTheGrid() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no registered user, MainActivity finishes straight away and starts
		// RegisterActivity, which in turn starts the algorithm picker.
		assertTrue(first.isFinishing());
		RegisterActivity form = TestApp.next(first, RegisterActivity.class);
		AlgorithmSelectActivity choose = TestApp.next(form, AlgorithmSelectActivity.class);

		ListView samples = (ListView) choose.findViewById(R.id.listallsms);
		assertEquals(6, samples.getAdapter().getCount());
		// Position 1 is the second of the six samples, and once confirmed the stored TextShow
		// value is "2".
		samples.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog click posts work to the main looper; idling runs it so the picker's finish
		// and the setting write can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(choose.isFinishing());
		assertEquals("2", InfoDatabase.ReadSetting("TextShow"));

		// Back on the form, which starts itself anew.
		form = Robolectric.buildActivity(RegisterActivity.class, form.getIntent()).setup().get();
		assertTrue(form.isFinishing());
		form = TestApp.next(form, RegisterActivity.class);
		Fill(form, "علی رضایی", "ali@mail.ir", "09121234567", "");
		form.findViewById(R.id.button1).performClick();
		// Toast text goes through TextFixer.Tashih, so the expected resource string is passed
		// through it as well before comparing.
		assertEquals(TextFixer.Tashih(form.getString(R.string.SuccessReg)), ShadowToast.getTextOfLatestToast());

		// Rows whose Language is 'Remove' are left out, so the first remaining row is the newly
		// registered user, with the name in column 1.
		Cursor c = InfoDatabase.RunQueryWithResult("select * from TInfo where Language<>'Remove'");
		assertTrue(c.moveToNext());
		assertEquals("علی رضایی", c.getString(1));
		MainActivity main = TestApp.next(form, MainActivity.class);
		assertTrue(!main.isFinishing());
		assertEquals(TextFixer.Tashih(main.getString(R.string.TitleMainMenu)),
				((TextView) main.findViewById(R.id.Title)).getText().toString());
	}

	@Test
	public void registrationRefusesEachWrongField() {
		Robolectric.buildActivity(MainActivity.class).setup();
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each case holds name, email, mobile, referrer code and the expected toast. They cover a
		// Latin name, a name that is too short, a forbidden character, an email without '@', a
		// ten-digit mobile, a referrer equal to the user's own mobile, and a referrer that is too
		// short.
		String[][] cases = {
				{ "Ali Rezaei", "ali@mail.ir", "09121234567", "", "نام شما باید فارسی و بیش از 4 کارکتر باشد" },
				{ "علی", "ali@mail.ir", "09121234567", "", "نام شما باید فارسی و بیش از 4 کارکتر باشد" },
				{ "علی~رضا", "ali@mail.ir", "09121234567", "", "از کارکترهای غیر مجاز در نام خود استفاده کردید !" },
				{ "علی رضایی", "ali.ir", "09121234567", "", form.getString(R.string.ErrorEmail) },
				{ "علی رضایی", "ali@mail.ir", "0812123456", "", form.getString(R.string.ErrorMob) },
				{ "علی رضایی", "ali@mail.ir", "09121234567", "09121234567", form.getString(R.string.ErrorMoarf) },
				{ "علی رضایی", "ali@mail.ir", "09121234567", "0912", form.getString(R.string.ErrorMoarf) } };
		for (String[] c : cases) {
			Fill(form, c[0], c[1], c[2], c[3]);
			form.findViewById(R.id.button1).performClick();
			// The assertion message joins the four inputs, so a failure names the case that broke.
			assertEquals(c[0] + "|" + c[1] + "|" + c[2] + "|" + c[3], TextFixer.Tashih(c[4]),
					ShadowToast.getTextOfLatestToast());
		}
		// State is reset before the device check, so it is not hidden by the field errors above.
		TestApp.fresh();
		// A device id set through the telephony shadow is refused by registration, and the form
		// stays open.
		shadowOf((android.telephony.TelephonyManager) form.getSystemService(TELEPHONY))
				.setDeviceId("000000000000000");
		Fill(form, "علی رضایی", "ali@mail.ir", "09121234567", "");
		form.findViewById(R.id.button1).performClick();
		assertEquals("شماره سریال گوشی شما مورد تایید نیست", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void gridColumnsFollowTheSettingElseTheThemeDefault() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// A TInfo row counts as a registered user, so MainActivity stays on the grid instead of
		// redirecting.
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		GridView grid = (GridView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listMain);
		assertEquals(3, grid.getNumColumns());
		// The column setting's key is "CountCol" followed by the package name; with "5" stored it
		// replaces the theme's default of 3.
		InfoDatabase.RunQuery("insert into TSettingApp values('CountColir.ObvoTix.MainSys','5')");
		grid = (GridView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listMain);
		assertEquals(5, grid.getNumColumns());
	}

	static final String TELEPHONY = android.content.Context.TELEPHONY_SERVICE;

	/**
	 * Fills the four form fields in the order name, email, mobile, referrer code, which is the
	 * order the validation cases use.
	 */
	static void Fill(RegisterActivity form, String name, String email, String mobile, String moaref) {
		((TextView) form.findViewById(R.id.editText1)).setText(name);
		((TextView) form.findViewById(R.id.editText2)).setText(email);
		((TextView) form.findViewById(R.id.editText3)).setText(mobile);
		((TextView) form.findViewById(R.id.txtMoaref)).setText(moaref);
		assertNotNull(form);
	}
}
