/*
 * Plain holder for one message; defaults are color #000000, Image and Reading false, Me true.
 */
package ir.ObvoTix.MainSys;

class RecordMenuMessage{
	public String Date;
	public String Text;
	public String Name;
	public String ID;
	public String AddressImage;
	public String Color="#000000";
	public Boolean Image=false;
	public Boolean Reading=false;
	public Boolean Me=true;
}
