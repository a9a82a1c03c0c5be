/*
 * Turns each of seven pager positions into a new MediaListFragment with its own argument bundle,
 * and pairs the same positions with titles passed through TextFixer.Tashih. getItem and
 * getPageTitle switch on the same positions, so a page added to one needs a case in the other and
 * a higher PAGE_COUNT.
 */
package ir.ObvoTix.MainSys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Seven MediaListFragment pages, where TYPE is not the position. Positions 4 and 5 both send TYPE 0 and differ
 * only by the ALBUM or VIDEO flag. Position 6 sends TYPE 4.
 */
public class MusicPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Position 6 is the last case; a count above 7 would reach getItem's null result.
	 */
	final int PAGE_COUNT = 7;
	public static FragmentManager F;

	public MusicPagerAdapter(FragmentManager fm) {
		super(fm);
		F = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		switch (position) {
		case 0:
			myFragment = new MediaListFragment();

			Bundle data0 = new Bundle();
			// Positions 0 to 3 send a TYPE equal to their position.
			data0.putInt("TYPE", 0);
			myFragment.setArguments(data0);
			break;

		case 1:
			myFragment = new MediaListFragment();

			Bundle data2 = new Bundle();
			data2.putInt("TYPE", 1);
			myFragment.setArguments(data2);
			break;
		case 2:
			myFragment = new MediaListFragment();
	
			Bundle data3 = new Bundle();
			data3.putInt("TYPE", 2);
			myFragment.setArguments(data3);
			break;
		case 3:
			myFragment = new MediaListFragment();
		

			Bundle data4 = new Bundle();
			data4.putInt("TYPE", 3);
			myFragment.setArguments(data4);
			break;
		case 4:
			myFragment = new MediaListFragment();
		
			Bundle data5 = new Bundle();
			data5.putInt("TYPE", 0);
			// Extra flag on top of TYPE 0; position 0 sends TYPE 0 with no flag, so this flag is
			// what sets position 4 apart from it.
			data5.putInt("ALBUM", 1); 
			
			myFragment.setArguments(data5);
			break;
		case 5:
			myFragment = new MediaListFragment();
			
			Bundle data6 = new Bundle();
			data6.putInt("TYPE", 0);
			// Same shape as position 4 but with VIDEO in place of ALBUM; no page here sets both
			// flags.
			data6.putInt("VIDEO", 1);
			myFragment.setArguments(data6);
			break;
		case 6:
			myFragment = new MediaListFragment();
			
			Bundle data7 = new Bundle();
			// TYPE 4 appears only here, just past the 0 to 3 range used by positions 0 to 3.
			data7.putInt("TYPE", 4);
			myFragment.setArguments(data7);
			break;
			
		}
		return myFragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	// Returns the page title for the top indicator
	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		
		// Title order follows getItem's positions; other positions get an empty string.
		switch ( position)
		{
		case 0: title = TextFixer.Tashih("آخرین ها");break;
		case 1: title = TextFixer.Tashih("پاپ");break;
		case 2: title = TextFixer.Tashih("رپ");break;
		case 3: title = TextFixer.Tashih("خارجی");break;
		case 4: title = TextFixer.Tashih("آلبوم");break;
		case 5: title = TextFixer.Tashih("موزیک ویدئو");break;
		case 6: title = TextFixer.Tashih("کالکشن");break;
			
		}
		return title;
	}
}
