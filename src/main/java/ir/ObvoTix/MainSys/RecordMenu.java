/*
 * Plain holder for a menu entry's text, image name and count string.
 */
package ir.ObvoTix.MainSys;

class RecordMenu {
	public String Text = "";
	public String ImageName = "";
	public String CountUpdate="0";

}
