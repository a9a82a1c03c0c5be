/*
 * Builds three SmsListFragment pages that share the CODE given to the constructor, each with its
 * own TYPE, and gives them tab titles through TextFixer.Tashih; the constructor also sets the
 * static F.
 */
package ir.ObvoTix.MainSys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Three SmsListFragment pages that all get the same CODE, given once when the adapter is built.
 */
public class SmsPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 3;
	public static FragmentManager F;
	/**
	 * Read by getItem, which may run long after construction; nothing in this class changes it
	 * after the constructor.
	 */
	int CodePart = 0;

	public SmsPagerAdapter(FragmentManager fm,int Code ) {
		super(fm);
		F = fm;
		CodePart = Code;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		switch (position) {
		case 0:
			myFragment = new SmsListFragment();

			Bundle data0 = new Bundle();
			data0.putInt("TYPE", 0);
			data0.putInt("CODE", CodePart);
			

			myFragment.setArguments(data0);
			break;

		case 1:
			myFragment = new SmsListFragment();

			Bundle data3 = new Bundle();
			// TYPE does not follow position: position 1 sends 2 and position 2 sends 1, while the
			// titles stay in position order.
			data3.putInt("TYPE", 2);
			data3.putInt("CODE", CodePart);
			
			myFragment.setArguments(data3);
			break;
		case 2:
			myFragment = new SmsListFragment();
	
			Bundle data2 = new Bundle();
			data2.putInt("TYPE", 1);
			data2.putInt("CODE", CodePart);
			myFragment.setArguments(data2);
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
		
		switch ( position)
		{
		case 0: title = TextFixer.Tashih("آخرین ها");break;
		case 1: title = TextFixer.Tashih("پیامک های من");break;
		case 2: title = TextFixer.Tashih("مورد علاقه ها");break;
		}
		return title;
	}
}
