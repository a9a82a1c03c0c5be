package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The market (F1ap, its lists, the app screen MainActivity2 with its two tabs) against a freshly seeded stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	BackendStandIn server;

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
		server = TestApp.serve();
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoDatabase.RunQuery("Insert Into TInfo values('SER','علی رضایی','a@b.ir','x','09121234567','TFA','')");
		ServerApi.SaveUser("علی رضایی", "a@b.ir", "x", "09121234567", "");
	}

	/** The tile opens the latest apps: the 5 most downloaded as pictures above, then pages of 10 by age. */
	@Test
	public void tileOpensTheLatestAppsPageByPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tiles = (GridView) main.findViewById(R.id.listMain);
		for (int i = 0; i != main.Tiles.size(); i++)
			if (main.Tiles.get(i).ImageName.equals("partmarket"))
				tiles.performItemClick(null, i, i);
		F1ap market = TestApp.next(main, F1ap.class);
		AppListFragment latest = (AppListFragment) market.getSupportFragmentManager().getFragments().get(0);
		TestApp.waitFor(() -> latest.adapter != null);
		assertEquals("[f105q, f109q, f104q, f111q, f113q]", java.util.Arrays.toString(latest.topImageIds));
		assertEquals(10, latest.apps.size());
		assertEquals("116~ویجت ساعت~0.5 MB~گرافیک - ویجت~ - 410~70.0~", latest.appInfos.get(5));
		assertEquals("116", InfoDatabase.ReadSetting("LastApp"));
		TestApp.waitFor(() -> new File(StoragePaths.PathSave, "116S.zip").exists() && new File(StoragePaths.PathSave, "f105qS.zip").exists());
		TestApp.waitFor(() -> latest.apps.get(0).Image != null);
	}
}
