package ir.ObvoTix.MainSys;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Shared paths, the backend address, the device serial and the "new items" counters.
 */
public class StoragePaths {

	public static String PathSave;
	public static String PathOldVersion = "";
	public static boolean EditAccont = false;

	// New-item counters read by the menus' badges; "0" = nothing new.
	public static String CMusic = "0", CClip = "0", PicArtist = "0", P1 = "0", P2 = "0";
	public static String Q1 = "0", Q2 = "0", Q3 = "0", Q4 = "0", Q5 = "0";
	public static String App = "0", Uplod = "0";
	public static String[] CSMS = { "0", "0", "0", "0", "0", "0", "0", "0" };
	public static int Inbox = 0;
	@SuppressWarnings("rawtypes")
	public static List applist;

	/**
	 * Base URL of the backend, ending in "/": the 'Server' row of TSettingApp, else the site's
	 * own host.
	 */
	public static String bd() {
		String server = null;
		try {
			server = InfoDatabase.ReadSetting("Server");
		} catch (Exception e) {
		}
		if (server == null)
			server = "http://www.sample.example/";
		return server.endsWith("/") ? server : server + "/";
	}

	/** Base URL of the files; the same host. */
	public static String bdF() {
		return bd();
	}

	/** The device serial, or null when no context can give it. */
	public static String SD() {
		Context c = ServerApi.activeContext != null ? ServerApi.activeContext : ServerApi.css;
		try {
			return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
}
