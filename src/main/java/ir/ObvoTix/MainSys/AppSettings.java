/*
 * Resolves drawables and strings by resource name, preferring a theme package and falling back to
 * the app's own package ir.ObvoTix.MainSys. The theme package name is read once from the
 * TSettingApp row whose ID is 'Theme' and kept in packName; if that package is not installed, the
 * row is rewritten to the app package. manager must be set before any lookup, and data and
 * dataString share packName and resources. Strings already looked up are cached in LiS for the
 * life of the process, and readFile returns a whole file as bytes.
 */
package ir.ObvoTix.MainSys;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class AppSettings {

	/**
	 * Must be assigned before DATANew, data or dataString runs; WebPageActivity2.onCreate assigns
	 * it before any theme lookup.
	 */
	public static PackageManager manager;
	/**
	 * An empty value means the theme setting has not been read yet; the first call to data or
	 * dataString fills it.
	 */
	static String packName = "";
	/**
	 * Resources of packName cached by data; a null value makes the next data call load them again.
	 */
	public static Resources resources = null;
	public static int DividerHeight = 1;
	static class DataString {
		public String Name;
		public String Data;
	}

	/**
	 * Name-to-value cache filled by dataString and searched linearly; entries are never removed.
	 */
	public static ArrayList<DataString> LiS = new ArrayList<DataString>();

	/**
	 * Looks only in the app's own package; a name with no drawable gives 0 from getIdentifier, and
	 * a failed lookup also gives 0.
	 */
	public static int DATANew(String Data) {
		int x;
		try {
			x = manager.getResourcesForApplication("ir.ObvoTix.MainSys").getIdentifier(Data, "drawable",
					"ir.ObvoTix.MainSys");
		} catch (Exception e) {
			x = 0;
		}

		return x;
	}

	public static Drawable data(String Data) {
		Drawable drawable;
		try {
			if (packName.compareTo("") == 0) {
				Cursor C = null;
				try {

					C = InfoDatabase
							.RunQueryWithResult("Select * from TSettingApp where ID='Theme'");
				} catch (Exception E) {
				}
				// The second column of the row is taken as the package name; a missing table or
				// row selects the app package.
				if (C != null && C.getCount() != 0) {
					C.moveToNext();
					packName = C.getString(1);
				} else
					packName = "ir.ObvoTix.MainSys";
				if (C != null)
					C.close();
			}
			if (resources == null) {
				try {
					resources = manager.getResourcesForApplication(packName);
				} catch (PackageManager.NameNotFoundException e1) {
					// The configured theme package is not installed, so the stored setting is
					// reset and later lookups skip it.
					try {
						packName = "ir.ObvoTix.MainSys";
						InfoDatabase
								.RunQuery("Update TSettingApp set VAL='ir.ObvoTix.MainSys' where ID='Theme'");
						resources = manager.getResourcesForApplication(packName);
					} catch (PackageManager.NameNotFoundException e11) {
						e11.printStackTrace();
					}
				}
			}
			int x = resources.getIdentifier(Data, "drawable",
					packName);
			
			// A name the theme lacks is loaded from the app package; clearing resources afterwards
			// makes the next call use the theme again.
			if (x == 0) {
				resources = manager
						.getResourcesForApplication("ir.ObvoTix.MainSys");
				drawable = resources.getDrawable(resources.getIdentifier(Data,
						"drawable", "ir.ObvoTix.MainSys"));
				resources = null;
			} else

				drawable = resources.getDrawable(x);

		} catch (Exception e) {
			// Any failure above falls back to the app package, and null is returned if that also
			// fails.
			try {
				resources = manager
						.getResourcesForApplication("ir.ObvoTix.MainSys");
				drawable = resources.getDrawable(resources.getIdentifier(Data,
						"drawable", "ir.ObvoTix.MainSys"));
			} catch (Exception e1) {
				drawable = null;
			}
		}
		return drawable;
	}

	public static byte[] readFile(File file) throws IOException {
		// Open file
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			// Get and check length
			long longlength = f.length();
			// A file of 3,000,000,000 bytes casts to a negative int that differs from the long, so
			// it is rejected before allocating.
			int length = (int) longlength;
			if (length != longlength)
				throw new IOException("File size >= 2 GB");
			// Read file and return data
			byte[] data = new byte[length];
			f.readFully(data);
			return data;
		} finally {
			f.close();
		}
	}

	/**
	 * A cache hit returns without querying the database. On a miss the theme Resources are
	 * reloaded, and a name the theme package lacks makes getIdentifier return 0, so getString
	 * throws Resources.NotFoundException.
	 */
	public static String dataString(String Data) {
		String x;
		for (int i = 0; i != AppSettings.LiS.size(); i++) {
			if (AppSettings.LiS.get(i).Name.compareTo(Data) == 0) {
				return AppSettings.LiS.get(i).Data;
			}
		}
		if (packName.compareTo("") == 0) {
			Cursor C = null;
			try {

				C = InfoDatabase
						.RunQueryWithResult("Select * from TSettingApp where ID='Theme'");
			} catch (Exception E) {
			}
			if (C != null && C.getCount() != 0) {
				C.moveToNext();
				packName = C.getString(1);
			} else
				packName = "ir.ObvoTix.MainSys";
			if (C != null)
				C.close();
		}
		try {
			resources = manager.getResourcesForApplication(packName);
		} catch (PackageManager.NameNotFoundException e1) {
			try {
				packName = "ir.ObvoTix.MainSys";
				InfoDatabase
						.RunQuery("Update TSettingApp set VAL='ir.ObvoTix.MainSys' where ID='Theme'");
				resources = manager.getResourcesForApplication(packName);
			} catch (PackageManager.NameNotFoundException e12) {
				e12.printStackTrace();
			}
		}
		x = resources.getString(resources.getIdentifier(Data, "string",
				packName));
		DataString da = new DataString();
		da.Name = Data;
		da.Data = x;
		LiS.add(da);
		return x;
	}

}
