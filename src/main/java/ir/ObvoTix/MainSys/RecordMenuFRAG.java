/*
 * Plain holder for a menu entry's text, image name and integer type.
 */
package ir.ObvoTix.MainSys;

class RecordMenuFRAG {
	public String Text = "";
	public String ImageName = "";
	public int Type = 0;
	
}
