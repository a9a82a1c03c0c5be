/*
 * Hands a view pager six category pages: getItem builds a new PictureListFragment with a TYPE
 * argument, getCount reports six, and getPageTitle returns the matching tab text through
 * TextFixer.Tashih. The framework asks getItem only for a position whose fragment is not already
 * in the manager, so a changed TYPE here reaches only fragments built afterward.
 */
package ir.ObvoTix.MainSys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Six PictureListFragment pages whose TYPE equals their position, 0 to 5.
 */
public class PicturePagerAdapter extends FragmentPagerAdapter {
	/**
	 * Counts the cases 0 to 5; past them getItem returns null and getPageTitle an empty title.
	 */
	final int PAGE_COUNT = 6;
	public static FragmentManager F;

	public PicturePagerAdapter(FragmentManager fm) {
		super(fm);
		// F is static, so building another PicturePagerAdapter replaces the manager stored here
		// for all callers.
		F = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		switch (position) {
		case 0:
			myFragment = new PictureListFragment();

			Bundle data0 = new Bundle();
			// The bundle is attached before the fragment is handed to the pager, so the fragment
			// finds TYPE among its arguments from creation on.
			data0.putInt("TYPE", 0);
			myFragment.setArguments(data0);
			break;

		case 1:
			myFragment = new PictureListFragment();

			Bundle data2 = new Bundle();
			data2.putInt("TYPE", 1);
			myFragment.setArguments(data2);
			break;
		case 2:
			myFragment = new PictureListFragment();
	
			Bundle data3 = new Bundle();
			data3.putInt("TYPE", 2);
			myFragment.setArguments(data3);
			break;
		case 3:
			myFragment = new PictureListFragment();
		

			Bundle data4 = new Bundle();
			data4.putInt("TYPE", 3);
			myFragment.setArguments(data4);
			break;
		case 4:
			myFragment = new PictureListFragment();
		
			Bundle data5 = new Bundle();
			data5.putInt("TYPE", 4);
			myFragment.setArguments(data5);
			break;
		case 5:
			myFragment = new PictureListFragment();
			
			Bundle data6 = new Bundle();
			data6.putInt("TYPE", 5);
			myFragment.setArguments(data6);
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
		
		// Same position order as getItem, so tab n labels the page with TYPE n.
		switch ( position)
		{
		case 0: title = TextFixer.Tashih("آخرین ها");break;
		case 1: title = TextFixer.Tashih("چهره های محبوب");break;
		case 2: title = TextFixer.Tashih("عاشقانه ها");break;
		case 3: title = TextFixer.Tashih("مکان های دیدنی");break;
		case 4: title = TextFixer.Tashih("ابزار دیدنی");break;
		case 5: title = TextFixer.Tashih("گوناگون");break;
			
		}
		return title;
	}
}
