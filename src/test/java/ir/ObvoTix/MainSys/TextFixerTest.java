/*
 * Checks TextFixer.Tashih in each display mode 1 to 6, chosen by the static IDSelect: the modes
 * render SAMPLE differently, mode 6 returns it unchanged, and a second pass changes nothing. Mode
 * -1 loads the choice from the TextShow row of TSettingApp.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TextFixerTest {

	static final String SAMPLE = "این متن را درست مشاهده میکنم، كتاب 12-34 ok\nشماره 5";

	@Before
	public void setUp() {
		// Sets IDSelect back to -1 and points the database at this test's files folder, so no
		// earlier choice carries over.
		TestApp.fresh();
	}

	@Test
	public void sixIsIdentityAndTheOthersDiffer() {
		Set<String> renderings = new HashSet<String>();
		for (int mode = 1; mode <= 6; mode++) {
			TextFixer.IDSelect = mode;
			renderings.add(TextFixer.Tashih(SAMPLE));
		}
		// Six distinct strings means no two modes render alike.
		assertEquals(6, renderings.size());
		TextFixer.IDSelect = 6;
		assertEquals(SAMPLE, TextFixer.Tashih(SAMPLE));
		// A null text gives an empty string.
		assertEquals("", TextFixer.Tashih(null));
	}

	@Test
	public void secondPassChangesNothingAndKeepsDigitsLatinAndLines() {
		for (int mode = 1; mode <= 6; mode++) {
			TextFixer.IDSelect = mode;
			String once = TextFixer.Tashih(SAMPLE);
			assertEquals("mode " + mode, once, TextFixer.Tashih(once));
			assertTrue("mode " + mode, once.contains(" 12-34 ok\n"));
			assertTrue("mode " + mode, once.endsWith(" 5"));
			// A bracketed word is shaped the same alone as inside a longer line.
			assertTrue(TextFixer.Tashih("نام (بروز)").contains(TextFixer.Tashih("(بروز)")));
		}
	}

	@Test
	public void minusOneReadsTheStoredChoiceOnce() {
		TextFixer.IDSelect = -1;
		// With no settings table yet, -1 returns the text as is.
		assertEquals(SAMPLE, TextFixer.Tashih(SAMPLE));
		InfoDatabase.RunQuery("CREATE TABLE TSettingApp (ID Text, VAL Text)");
		InfoDatabase.RunQuery("insert into TSettingApp values('TextShow','2')");
		// Reset so that the next call reads the row just stored.
		TextFixer.IDSelect = -1;
		String shaped = TextFixer.Tashih(SAMPLE);
		// The stored choice is kept in IDSelect, so it is read only once.
		assertEquals(2, TextFixer.IDSelect);
		assertNotEquals(SAMPLE, shaped);
		TextFixer.IDSelect = 2;
		assertEquals(shaped, TextFixer.Tashih(SAMPLE));
	}
}
