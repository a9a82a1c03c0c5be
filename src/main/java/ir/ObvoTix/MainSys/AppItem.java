package ir.ObvoTix.MainSys;

/**
 * A theme row: its name and the package whose ic_launcher drawable is its icon.
 */
class AppItem {
	public String TextName = "";
	public String ImageResource = "";

}
