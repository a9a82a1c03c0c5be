/*
 * Runs when a timer broadcast arrives carrying an "ID" extra. It looks for a TFilm row with that
 * ID whose Timer is 'True' and Service is 'False'. For a match, it sets msg4's static fields,
 * flips the row's two flags and starts msg4 as a new task.
 */
package ir.ObvoTix.MainSys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

public class TimerReceiver extends BroadcastReceiver {



	private void StartTV(Context Co,String ID)
	{
		try
		{
			
			
			StoragePaths.PathSave=Co.getFilesDir().getAbsolutePath();
			
			String safeId=ID==null ? null : ID.replace("'","''");
			Cursor C=InfoDatabase.RunQueryWithResult("Select ID from TFilm where ID='"+safeId+"' And Timer='True' And Service='False' order by Time");
			
			  if (C.getCount()!=0)
		       {
				
				  msg4.ID=ID;
				  msg4.ISTimer=true;
				  
				  // The flags are flipped before launching, so a repeated broadcast for the same
				  // ID finds no row and opens nothing.
				  InfoDatabase.RunQuery("Update TFilm set Service='True',Timer='False' Where ID='"+safeId+"'");
				  

				  Intent dialogIntent = new Intent(Co,msg4.class);
				  dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				  Co.startActivity(dialogIntent);
				
		       }
			  C.close();
		}catch(Exception x)
		{
			// Any failure is only shown as a toast with its message.
			Toast.makeText(Co.getApplicationContext(),
					   x.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		StartTV(context,intent.getExtras().getString("ID"));
		
	}

}
