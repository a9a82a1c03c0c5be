/*
 * Makes sure TSettingApp has a row with ID 'V6', inserting it with value '0' when it is missing.
 * Create returns 1 after an insert, 0 if the row already existed, and -1 if anything throws.
 */
package ir.ObvoTix.MainSys;

import android.database.Cursor;

public class SettingInitializer {
    public static int Create(){
         int Result=-1;
         try {
       
         String Sql="Select * from TSettingApp where ID='V6'";
         Cursor cr=InfoDatabase.RunQueryWithResult(Sql);
         if (cr.getCount()==0){
        	 InfoDatabase.RunQuery("insert into TSettingApp values('V6','0')"); 
        	 Result=1;
         }
         else{
        	  Result=0;
         }
         cr.close();
         }catch (Exception E) {
        	  
		}
         return Result;
    } 
}
