package ir.ObvoTix.MainSys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One ImagePageFragment page per entry of the array passed in. Each page gets its entry as URL.
 */
public class ImagePagerAdapter extends FragmentPagerAdapter {
	String[] ListPic;
	public static FragmentManager F;
	/**
	 * POSITION_NONE makes the pager drop and re-add every page on notifyDataSetChanged.
	 */
	@Override
	  public int getItemPosition(Object object) {
	    return POSITION_NONE;
	  }
	public ImagePagerAdapter(FragmentManager fm, String[] Urls) {
		super(fm);
		F = fm;
		// The caller's array is kept, not copied. A null array makes getCount throw, and an empty
		// one gives no pages.
		ListPic = Urls;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		
		myFragment = new ImagePageFragment();

		Bundle data5 = new Bundle();
		data5.putString("URL", ListPic[position]);
		
		
		myFragment.setArguments(data5);

		return myFragment;
	}

	@Override
	public int getCount() {
		
		return ListPic.length;
	}

	// Returns the page title for the top indicator
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
}
