/*
 * Runs as a background service that polls the server for messages and turns each one into a
 * notification or a dialog. A Timer fires mainTask every 30 seconds, and mainTask starts at most
 * one request thread at a time, gated by Connect and the Min/Sec clock. The reply is posted to
 * toastHandler, which runs on the thread that created the service, splits the reply into items and
 * dispatches them. When a notification's image is not on disk yet, FunectionDownImage fetches it
 * on another thread, and myHandlerSetImage then calls the same notification method again with
 * First set to false.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceSynceMessage extends Service  
{
		 private static Timer timer;
		 /**
		  * These hold the minute and second of the last poll. They are set when a request starts
		  * and again when it ends, whether it succeeded or not.
		  */
		 static	int Min = 0;
		 static	int Sec = 0;
		 /**
		  * True while a request thread runs; mainTask starts no new request until it is false
		  * again.
		  */
		 static Boolean Connect=false;
		 /**
		  * Id sent as L in every poll. onCreate loads it from the TSettingApp row LastIDNot, and
		  * createNotification2 updates it.
		  */
		 static String LastID="0";
		 public static NotificationManager notificationManagerS=null;
	    private Context ctx;
	    /**
	     * The last reply that toastHandler acted on; an identical reply is ignored.
	     */
	    String DataSaver="";
	    int Repeat=30;
	    @Override
	    public IBinder onBind(Intent intent)
	    {
	        return null;
	    }
	    @Override
	    public void onCreate() 
	    {
	    	 Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this)); 
	        ctx = this;
			StoragePaths.PathSave=getFilesDir().getAbsolutePath();
	        // Column 1 of the LastIDNot row holds the stored id; when there is no row, LastID
	        // keeps "0".
	        Cursor C=InfoDatabase.RunQueryWithResult("Select * from TSettingApp Where ID='LastIDNot'");
	        if (C.getCount()!=0)
	        {
	        	C.moveToNext();
	        	LastID=C.getString(1);
	        }
	        timer = new Timer(); 
		    timer.schedule(new mainTask(), 0,Repeat*1000);
	    }
	    
	    // Polls the server for new messages, at most once every 15 seconds
	    private class mainTask extends TimerTask
		 {
			 public void run()
			 {
				 Calendar c = Calendar.getInstance();
				 int seconds = c.get(Calendar.SECOND); 
				 int minutes = c.get(Calendar.MINUTE);
			 	// Trace with the last poll at 10:50 (Min 10, Sec 50). At 11:02 the second test
			 	// gives 60-50+2 = 12 < 15, so the poll is skipped; at 11:05 it gives 15, so the
			 	// poll runs. Within the same minute, Sec+15<=seconds decides.
			 	if ((Min!=minutes||Sec+15<=seconds) && (Min+1!=minutes||60-Sec+seconds>=15) && Connect==false)
			 	{
				 	Min=minutes;
				 	Sec=seconds;
					Connect=true;
					Thread t= new Thread(){
						public void run()
						{
							try 
							{
							 TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			                 String uid = tManager.getDeviceId();
			                 // The query carries the device id (S), LastID (L) and
			                 // ServerApi.VersionSoft (V). DataReturn then cuts the reply out of
			                 // the response body.
			                 String Data=DataReturn(UrlDownloader.DownloadFromUrl(ctx.getFilesDir().getAbsolutePath(),StoragePaths.bd()+"Check.asmx/CheckMe?S="+uid+"&L="+LastID+"&V="+ServerApi.VersionSoft));
							 Message msg = toastHandler.obtainMessage(167, Data);
							 toastHandler.sendMessage(msg);
							} catch (Throwable e) {}
							Calendar c = Calendar.getInstance();
							Sec = c.get(Calendar.SECOND);
							Min = c.get(Calendar.MINUTE);
							Connect=false;
						}
					};
					t.start();
			 	}
			 }
		 }
	    
	    @Override
	    public void onDestroy() 
	    {
	    	timer.cancel();
	    	startService(new Intent(this, ServiceSynceMessage.class));
	        ctx.startService(new Intent(ctx,FileDownloader.class));
	        super.onDestroy();
	    }
	    
	    // Whether the screen in front (activeContext) is a live Activity.
	    private static boolean LiveScreen() {
	    	return ServerApi.activeContext instanceof Activity && !((Activity) ServerApi.activeContext).isFinishing();
	    }

	    // Extracts the text between the first "\">" and the last "</"; "-10" means no data
	    private static String DataReturn(String Data)
		{
			try
			{
				String s=Data.substring(Data.indexOf("\">")+2,Data.lastIndexOf("</"));
				// Any exception, such as a null response, also yields null. A null reply then
				// makes handleMessage throw, and its catch drops the message.
				if (s.compareTo("-10")!=0)
					return s;
				return null;
			}
			catch (Exception e) {return null;}
		}
	    
	    private final Handler toastHandler = new Handler() 
		{
	         @Override
	         public void handleMessage(Message msg)
	         {
	          try
	          {
	        	String Data=(String) msg.obj;
	        	if (Data.compareTo("0")!=0 && DataSaver.compareTo(Data) != 0)
	        	{
	        		// DataSaver is set before parsing, so a reply that fails part way is not
	        		// retried while the server keeps sending it. The try sits outside the loop, so
	        		// one bad item also drops every item after it.
	        		DataSaver=Data;
	        		// Items are split on three backticks and fields on ~. Field 0 picks the kind:
	        		// 1 calls createNotification with fields 1 to 3, 2 shows a dialog, and 3 calls
	        		// createNotification2 with fields 1 to 5. Any other kind is skipped.
	        		String[] SPMessage=Data.split("```");
	        		for (int i=0;i!=SPMessage.length;i++)
	        		{
	        			String[] X = SPMessage[i].split("~") ;
	   	                switch(Integer.parseInt(X[0]))
	   	                	{
	   	                	case 1:
								createNotification(ctx, TextFixer.Tashih(X[1]), TextFixer.Tashih(X[2]),TextFixer.Tashih(X[3]),true);
		   	                	break;
	   	                	case 2:
	   	                		// A dialog needs a window: the screen in front, else the item is skipped.
	   	                		if (!LiveScreen())
	   	                			break;
	   	                		new  AlertDialog.Builder(ServerApi.activeContext)
	   	                        .setTitle(TextFixer.Tashih(X[1]))
	   	                        .setCancelable(false)
	   	                        .setPositiveButton("ok",new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int whichButton) 
								     {

								     }
	   	                        })
	   	                        .setMessage(TextFixer.Tashih(X[2]))
	   	                        .show();
	   	                        break;
	   	                	case 3:createNotification2(ctx, TextFixer.Tashih(X[1]), TextFixer.Tashih(X[2]),TextFixer.Tashih(X[3]),TextFixer.Tashih(X[4]),TextFixer.Tashih(X[5]),true);
	   	                			break;
	   	                	}
	        		}
	        		ChatActivity.ReadNEWCODE.clear();
	        	}
	           }
	            catch(Throwable t){}
	         }
		};
		
	 	Handler myHandlerSetImage = new Handler() 
		{
	         @Override
	         public void handleMessage(Message msg)
	         {
	        	 try
	        	 {
		        	// msg.obj is the Dates string built before the download. Kind 0 carries the
		        	// createNotification arguments; any other kind carries those of
		        	// createNotification2.
		        	String[] Data = ((String) msg.obj).split("~") ;
		        	// First is false here, so the second call uses the downloaded image or the
		        	// default icon and never starts another download.
		        	if (Data[0].compareTo("0")==0)
		        		createNotification(ctx, Data[1], Data[2],Data[3],false);
		        	else
		        		createNotification2(ctx, Data[1], Data[2],Data[3],Data[4],Data[5],false);
	        	 }
	        	 catch(Exception t){}
	         }
		};

	        /**
	         * Posts a chat or inbox notice; MessageFlash is "name``partnerId", or just the name
	         * for the inbox. The partner id serves as both the PendingIntent request code and the
	         * notification id, so a newer notice for the same partner replaces the older one.
	         * Settings can switch it off or mute it, a partner id listed in
	         * ChatActivity.ReadNEWCODE suppresses it, and a missing sender image defers it until
	         * the download thread reports back.
	         */
	        public void createNotification(Context context, String MessageFlash, String MessageShow,String Image,boolean First) 
	    	{
	    		String [] SET;
	    		int XSound=80;
	    		try
	    		{
	    			// An EnableNotification value of "0" stops here; with no row, notifications
	    			// stay on.
	    			Cursor CouR=InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='EnableNotification'");
		    		if (CouR.getCount()!=0)
		    		{
		    			CouR.moveToNext();
		    			if (CouR.getString(1).compareTo("0")==0)
		    				return;
		    		}
		    		// A missing VolumeNotification row is created with 80. Below, only the value 0
		    		// matters: it drops sound and vibration.
		    		CouR=InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='VolumeNotification'");
		    		if (CouR.getCount()!=0)
		    		{
		    			CouR.moveToNext();
		    			XSound=Integer.parseInt(CouR.getString(1));
		    		}
		    		else
		    		{
		    			InfoDatabase.RunQuery("insert into TSettingApp values('VolumeNotification','80')");
		    			XSound=80;
		    		}
	    		}
	    		catch (Exception e){}
	    		try
	    		{
	    			// Removes the createNotification2 notice, which uses id 43.
	    			if (notificationManagerS!=null)
	    				notificationManagerS.cancel(43);
	    		}
	    		catch (Exception e){}
	    		
	    		NotificationCompat.Builder builder =null;
	    		try
	    		{
	    			SET = MessageFlash.split("``");
	    			builder= new NotificationCompat.Builder(ctx);
	    		}
	    		catch (Exception e) {Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show(); return;}
	    		try
					{
						try
						{
						   Bitmap bc;
						   // String plus char appends each char, giving <PathSave>/<Image>S.rar,
						   // the name FunectionDownImage gives to a finished download.
						   String I= StoragePaths.PathSave+"/" + Image +'S'+'.'+'r'+'a'+'r';
						   if (new File(I).exists())
						   {
			    			  bc = BitmapFactory.decodeFile(I);
							  bc = Bitmap.createScaledBitmap(bc, 100, 100,false);
						   }
						   else
						   {
							   StoragePaths.PathSave=getFilesDir().getAbsolutePath();
							   // Only a first call with an Image other than "0" starts a download;
							   // every other case falls through to the default icon.
							   if (First==true && Image.compareTo("0")!=0)
							   {
								   String PathSave=StoragePaths.PathSave+"/" + Image +'.'+'r'+'a'+'r';
								   // A name whose canonical path would leave the files directory,
								   // such as "../x", skips the download and gets the default icon.
								   if (isInsideDir(StoragePaths.PathSave, PathSave))
								   {
									   String PathS=StoragePaths.bdF()+"Uploading/ImageUser/S/"+ Image +'.'+'r'+'a'+'r';
									   String Dates="0"+'~'+MessageFlash+'~'+MessageShow+'~'+Image+'~';
									   FunectionDownImage(PathS, PathSave, Dates);
									   return;
								   }
							   }
								Drawable d=ctx.getResources().getDrawable(R.drawable.message);
		    			  		bc =((BitmapDrawable) d).getBitmap();
		    			  		bc = Bitmap.createScaledBitmap(bc, 100, 100,false);
						   }
		    			   builder.setLargeIcon(bc);
						}
						catch (Exception e) {}
		    				Intent intent= new Intent();
		    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    				// A live screen stays in front: a server message (type 2) after this notice shows on it.
		    				ServerApi.css= ctx;
		    				if (!LiveScreen())
		    					ServerApi.activeContext=ctx;
		    				// A notice without a partner (the inbox) goes under id 0.
		    				String PartnerId = SET.length >= 2 ? SET[1] : "0";
		    				// A match returns before the Inbox count and the broadcast.
		    				for (int i=0;i!=ChatActivity.ReadNEWCODE.size();i++)
		    					if (ChatActivity.ReadNEWCODE.get(i).compareTo(PartnerId)==0)
		    						return;
		    				if (SET.length >=2)
		    				{
		    					intent.setClass(ctx, ChatActivity.class);
		    					intent.putExtra("IDSeter",SET[1]);
		    					intent.putExtra("Name", SET[0]);
		    					ChatActivity.IDMessage=SET[1];
		    					ChatActivity.NameUser=SET[0];
		    				}
		    				else
		    				{
		    					intent.setClass(ctx, HomeActivity.class);
		    					HomeActivity.Switch = 20;
		    					HomeActivity.CodeShowing = "";
		    				}
							// Integer.parseInt throws on a non-numeric partner id. The catch below
							// then shows the exception message as a Toast and posts nothing.
							PendingIntent contentIntent = PendingIntent.getActivity(ctx,Integer.parseInt(PartnerId), intent, 0);
					        notificationManagerS = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
							builder.setContentIntent(contentIntent)
							        .setSmallIcon(R.drawable.message)
							        .setWhen(System.currentTimeMillis())
							        .setAutoCancel(true)
							        .setContentTitle(SET[0])
							        .setContentText(MessageShow)
							        .setLights(Color.RED, 500, 500);
							         // Any nonzero volume gives the default sound plus vibration;
							         // the value itself sets no level.
							         if (XSound!=0)
		    				         {
		    		        		  Uri notification2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    		        		  builder.setSound(notification2);
		    		        		  builder.setVibrate(new long[]{100, 200, 100, 500});
		    				         }
							   StoragePaths.Inbox++;
					          notificationManagerS.notify(Integer.parseInt(PartnerId), builder.getNotification());
					}
				catch (Exception e) {Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show(); return;}
					try
					{
						 // Reached only after a notice was posted, since the catch above returns.
						 Intent i = new Intent("ir.ObvoTix.MainSys").putExtra("Ref", "1");
						 sendBroadcast(i);
					}
					catch (Exception e) {}
		}

	       /**
	        * Posts a server notice under id 43, so each one replaces the last. The message ID is
	        * stored in TSettingApp and LastID first, so the next poll reports it even when the
	        * notice waits for an image. A Pic starting with "URL:" names a downloadable image,
	        * while any other value goes to AppSettings.DATANew. Classs is either an activity name
	        * in this package or a link opened with ACTION_VIEW.
	        */
	       public void createNotification2(Context context,String ID, String Classs, String Pic,String MessageFlash,String MessageShow,boolean First) 
	       {
	    	   try
	    	   { 
	    		NotificationCompat.Builder builder = null;
	    		// Quotes are doubled so the id fits inside the SQL string literals; a null ID
	    		// becomes "null".
	    		String safeID=String.valueOf(ID).replace("'", "''");
	    		Cursor C=InfoDatabase.RunQueryWithResult("Select * from TSettingApp Where ID='LastIDNot'");
		        if (C.getCount()!=0)
		        {
		        	InfoDatabase.RunQuery("update TSettingApp set VAL='"+safeID+"' Where ID='LastIDNot'");
		        }
		        else
		        {
		        	InfoDatabase.RunQuery("insert into TSettingApp values('LastIDNot','"+safeID+"')");	
		        }
	    		LastID=ID;
	    		builder = new NotificationCompat.Builder(ctx);
	    		try
	    		{
	    			Bitmap b=null;
	    			if (Pic.indexOf("URL:",0)>=0)
	    			{
	    				// Same cache naming as in createNotification: <name>S.rar exists only
	    				// after a finished download.
	    				String I= StoragePaths.PathSave+"/" + Pic.replace("URL:","") +'S'+'.'+'r'+'a'+'r';
	    		    	if (new File(I).exists())
	    		    	{
	    		    		b =BitmapFactory.decodeFile(I);
	    		    		b = Bitmap.createScaledBitmap(b, 100, 100,false);
	    		    	}
	    		    	else
	    		    	{
	    		    		if (First==true)
							{
								StoragePaths.PathSave=getFilesDir().getAbsolutePath();
								String PathS=StoragePaths.bdF()+"IT/Notific/"+ Pic.replace("URL:","") +'.'+'r'+'a'+'r';
							   String Dates="1"+'~'+ID+'~'+Classs+'~'+Pic+'~'+MessageFlash+'~'+ MessageShow+'~';
							   String PathSave=StoragePaths.PathSave+"/" + Pic.replace("URL:","") +'.'+'r'+'a'+'r';
								if (isInsideDir(StoragePaths.PathSave, PathSave))
								{
									FunectionDownImage(PathS, PathSave, Dates);
									return;
								}
							}
	    		    		Drawable d=ctx.getResources().getDrawable(R.drawable.tmase);
	    		    		b = ((BitmapDrawable) d).getBitmap();
	    		    		b = Bitmap.createScaledBitmap(b, 100, 100,false);
	    		    	}
	    			}
	    			else
	    			{
	    				b =BitmapFactory.decodeResource(context.getResources(), AppSettings.DATANew(Pic));
	    				b = Bitmap.createScaledBitmap(b, 100, 100,false);
	    			}
	    			builder.setLargeIcon(b);
	    		}
	    		catch (Exception e) {}
	    			Intent intent = new Intent();
	    			if (Classs.indexOf("http")<0)
	    				intent.setClassName(ctx, "ir.ObvoTix.MainSys."+Classs);
	    			else
	    			{
	    				// The token SERYAL in the link is replaced by StoragePaths.SD() before
	    				// parsing.
	    				Uri U=Uri.parse(Classs.replace("SERYAL", StoragePaths.SD()));
	    				intent = new Intent(Intent.ACTION_VIEW, U);
	    			}
    				PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent , 0);
    				notificationManagerS = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
    				builder.setContentIntent(contentIntent)
    						.setSmallIcon(R.drawable.imagenull)
    				        .setWhen(System.currentTimeMillis())
    				        .setContentTitle(MessageFlash)
    				        .setAutoCancel(true)
    				        .setContentText(MessageShow)
					        .setLights(Color.RED, 500, 500);
    				
    			     // Vibration is always set here, and neither the EnableNotification nor the
    			     // VolumeNotification setting is read.
    			     builder.setVibrate(new long[]{100, 200, 100, 500});
    			     // Sound only between 9-13 and 17-23
    				 int H=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    				 // Hours 9 to 12 and 17 to 22 pass: at 12 the notice sounds, at 13 and 23 it
    				 // does not.
    				 if (H<23 && H>=9 && (H>=17||H<13))
    				 {
	    			    Uri notification2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    				builder.setSound(notification2);
    				 }
    				notificationManagerS.notify(43, builder.getNotification());
	    	  }
	    	   catch (Exception e) {}
		}
	       
		   /**
		    * Runs Download on its own thread, then renames the file to the S.rar name the
		    * notification methods look for, so a partial file is never taken as the image. On
		    * success or failure Datas is posted to myHandlerSetImage, so the notice is still
		    * attempted, with the default icon if no image was saved.
		    */
		   private void FunectionDownImage(final String PathSource ,final String PathSave, final String Datas)
		   {
						  new Thread(new Runnable()
						  {
							 public void run()
							 {
								  try 
								  {
									  Download(PathSource, PathSave);
									  File F=new File(PathSave);
									  F.renameTo(new File(PathSave.replace(".rar", "S.rar")));
                                      Message msg = myHandlerSetImage.obtainMessage(4534394,Datas);
					                  myHandlerSetImage.sendMessage(msg);
								  } catch (Throwable e) 
								  {
									  Message msg = myHandlerSetImage.obtainMessage(4534394,Datas);
					                  myHandlerSetImage.sendMessage(msg);
								  }  
							 }
						}).start();
		   }
			
		private static boolean isInsideDir(String baseDir, String path)
		{
			try
			{
				String base = new File(baseDir).getCanonicalPath();
				String target = new File(path).getCanonicalPath();
				String renamed = new File(path.replace(".rar", "S.rar")).getCanonicalPath();
				// Both the download path and its S.rar rename must resolve strictly inside
				// baseDir. Appending the separator keeps a sibling such as <base>x from matching,
				// and an IOException counts as outside.
				return target.startsWith(base + File.separator) && renamed.startsWith(base + File.separator);
			}
			catch (IOException e) {return false;}
		}

		// Downloads to PathSave, resuming a partial file with a Range request
		private static void Download(String PathSurce,String PathSave)  throws IOException
		{
				URL u = new URL(PathSurce.replace(" ", "%20")); 
				int downloaded=0;
				HttpURLConnection connection= (HttpURLConnection)u.openConnection();
				File file=new File(PathSave);
			    // A non-empty file is compared with the server's Content-Length: equal means it is
			    // complete, otherwise a new connection asks for the rest. For example, 4000 bytes
			    // on disk and 10000 on the server sends Range bytes=4000-.
			    if (file.exists())
			    {
			    	downloaded = (int)file.length();;
			    	if (file.length()!=0)
					   {
			        	try
			        	{
			        		connection.connect();
			        		int LEN=connection.getContentLength();
			        		if (LEN==file.length())
			        			return;
			        		connection=(HttpURLConnection) u.openConnection();
							connection.setRequestProperty ("Range", "bytes=" + (file.length())+"-");
			        	}
			        	catch(Exception e){throw e;}
			        } 
			    	else
			        {
			        	connection.setRequestMethod("GET");
				        connection.connect();
			        }
			    } 
			    else
			    {
			    	connection.setRequestMethod("GET");
				    connection.connect();
			    } 
			    FileOutputStream fos;
			    // Appends only on a 206 reply to a resumed request; any other reply rewrites the
			    // file from byte 0.
			    if (downloaded==0 || connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
			    	fos = new FileOutputStream(PathSave);
			    else
			    	fos = new FileOutputStream(PathSave,true);
			    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
    			fos.flush();
				byte[] data = new byte[1024];
				int current = 0;
				while ((current = in.read(data,0,data.length)) != -1)
				{
							fos.write(data, 0, current);
							downloaded=downloaded+current;
							fos.flush();
				}
				fos.close();
				in.close();
		}
}
