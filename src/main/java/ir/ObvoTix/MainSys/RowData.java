package ir.ObvoTix.MainSys;

/**
 * One row of the uploads list: name, size text and the drawable name of its icon.
 */
public class RowData {
	public String TextName = "";
	public String TextSize = "";
	public String IDImageEM = "";
	public String Image = "";
}
