/*
 * Checks that the multimedia tile of the main grid opens the menu screen, and that the menu's rows
 * start the matching media screens. setUp resets the app, starts the server through TestApp,
 * builds MainActivity and inserts a TInfo row. The test then waits for the startup request to
 * overwrite the music count and pins that count to "3" so the badge has a known value. Finally it
 * clicks tile 0 and walks the menu rows.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The multimedia tile opens the menu whose rows lead to each media screen, with the new-item badges. */
@RunWith(RobolectricTestRunner.class)
public class MultimediaMenuTest {

	@Before
	public void setUp() {
		TestApp.fresh();
		TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
	}

	@Test
	public void tileOpensTheMenuAndItsRowsOpenTheirScreens() throws Exception {
		// The count is set to "0" so the wait below can tell when the startup request has
		// overwritten it.
		StoragePaths.CMusic = "0";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitFor(() -> !"0".equals(StoragePaths.CMusic)); // the counts came from the server
		// The count is forced to a known value after the server reply, so the badge of row 1 can
		// be checked exactly.
		StoragePaths.CMusic = "3";
		GridView tiles = (GridView) main.findViewById(R.id.listMain);
		assertEquals("partmultimedia", ((RecordMenu) tiles.getAdapter().getItem(0)).ImageName);
		tiles.performItemClick(null, 0, 0);
		MainMenuActivity menu = TestApp.next(main, MainMenuActivity.class);

		ListView rows = (ListView) menu.findViewById(R.id.listallsms);
		assertEquals(7, rows.getAdapter().getCount());
		assertEquals("3", ((RecordMenu) rows.getAdapter().getItem(1)).CountUpdate);
		// Rows 2 (carrier), 5 (Hafez) and 6 (month) ask first
		Class<?>[] opens = { TvActivity.class, F1Mu.class, null, ClipListActivity.class, F1Pi.class };
		// The array has five entries, so only rows 0, 1, 3 and 4 are clicked, each checked against
		// the class of the next started activity.
		for (int row = 0; row < opens.length; row++)
			if (opens[row] != null) {
				rows.performItemClick(null, row, row);
				assertEquals(opens[row].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			}
	}
}
