/*
 * Plain record for one text item: its name, text, picture and likes.
 */
package ir.ObvoTix.MainSys;

class ITemTextAndPicSMS {
	
	
	public String ID="";
	public String Text="";
	public String Like="";
	public String DisLike="";
	public String Name="";
	public String AddressPic="";

	

}
