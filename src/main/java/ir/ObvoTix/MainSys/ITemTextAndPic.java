/*
 * Plain record for one list item: its text, picture, color, command and flags.
 */
package ir.ObvoTix.MainSys;

class ITemTextAndPic {
	
	
	public String ID="";
	public String Color="#000000";
	public String Text="";
	public String AddressPic="";
	public String Like="";
	public String Command="";
	public String ImgAccept="";
	public Boolean Top=false;
	

}
