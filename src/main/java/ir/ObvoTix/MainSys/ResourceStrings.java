package ir.ObvoTix.MainSys;

/**
 * Stand-in: the app builds URL pieces from hidden characters through tv(int). Nothing is
 * decoded here; every index gives "".
 */
public class ResourceStrings {

	public static String tv(int index) {
		return "";
	}
}
