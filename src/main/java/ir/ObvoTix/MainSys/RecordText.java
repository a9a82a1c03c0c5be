/*
 * Plain holder pairing an ID string with a text string.
 */
package ir.ObvoTix.MainSys;

class RecordText {
	public String ID = "";
	public String Text = "";

}
