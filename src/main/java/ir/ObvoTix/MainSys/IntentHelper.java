/*
 * Builds Intents that open a local file or a URL in another app through a system chooser. A file
 * whose path names an SMS pack temp file is handled differently: a background thread copies it
 * over the SMS database, then seven LastSMS settings are read from the pack and written with
 * InfoDatabase.RunQuery. That branch returns null and reports only through a progress dialog and
 * toasts, so callers must accept a null Intent. Both chooser builders use a fixed prompt when
 * given an empty title.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class IntentHelper  extends Activity{


	/** Installs an SMS pack file into the SMS database, or returns a chooser intent to view the file **/
	public static Intent OpenFile(final String Path, String Title) {

		// The match is case-insensitive and finds both substrings anywhere, e.g.
		// /sdcard/packsmszibinfo_1.tmp qualifies; Path must be non-null. The toasts and dialog are
		// built here on the calling thread and only shown or dismissed by the worker.
		if(Path.toUpperCase().indexOf("PACKSMSZIBINFO")>=0&&Path.toUpperCase().indexOf(".TMP")>=0) {
			final Toast errorToast = Toast.makeText(ServerApi.activeContext, TextFixer.Tashih("متاسفانه گوشی شما از نسخه قدیمی آندروید در حال استفاده است امکان نصب پک کامل اس ام اس ها برای شما نیست شما میتوانید به صورت دستی پیامک ها رو بروز کنید"), Toast.LENGTH_LONG);
			final Toast successToast = Toast.makeText(ServerApi.activeContext, TextFixer.Tashih("با موفقیت اس ام اس ها نصب شد"), Toast.LENGTH_LONG);
			final ProgressDialog progressDialog = ProgressDialog.show(ServerApi.activeContext, TextFixer.Tashih(ServerApi.activeContext.getString(R.string.TUpdate)), TextFixer.Tashih(ServerApi.activeContext.getString(R.string.MUpdate)));
			
			(new Thread(new Runnable() {
				@Override
				public void run() {
					String PathSave=Path;
					// The old database is deleted and reopened with append false, so the copy
					// always starts from an empty file.
					File P =new File(InfoDatabase.PathSQLSMS);
					if (P.exists()) {
						P.delete();
					}
					
					try {
						InputStream myinput = new FileInputStream(Path);
						OutputStream myoutput = new FileOutputStream(InfoDatabase.PathSQLSMS,false);
						byte[] buffer = new byte[1024];
						int length;
						// Copies in 1 KB chunks until read returns -1, e.g. a 2500-byte pack takes
						// reads of 1024, 1024 and 452 bytes.
						while ((length = myinput.read(buffer)) > 0) {
							myoutput.write(buffer, 0, length);
						}
						myoutput.flush();
						myoutput.close();
						myinput.close();
					} catch (Exception x) {
						// A failed copy removes the partial file, closes the dialog and shows the
						// error toast. The removal is repeated outside the inner try in case those
						// UI calls threw, and the settings are never touched.
						try {
						File P2 =new File(InfoDatabase.PathSQLSMS);
						if (P2.exists()) {
							P2.delete();
						}
						
						progressDialog.dismiss();
						errorToast.show();
						} catch (Exception e) {
						}
						
						File P2 =new File(InfoDatabase.PathSQLSMS);
						if (P2.exists()) {
							P2.delete();
						}
						
						return;	
					}
					
					
					
					try{

						// Values are quoted for SQL: single quotes are doubled
						Cursor CH= InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='LastSMS1'",PathSave);
						CH.moveToNext();
						InfoDatabase.RunQuery("Update [TSettingApp] set VAL='"+String.valueOf(CH.getString(1)).replace("'", "''")+"' where ID='LastSMS1'");
						CH.close();
						
						
						CH= InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='LastSMS2'",PathSave);
						CH.moveToNext();
						InfoDatabase.RunQuery("Update [TSettingApp] set VAL='"+String.valueOf(CH.getString(1)).replace("'", "''")+"' where ID='LastSMS2'");
						CH.close();
						
						CH= InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='LastSMS3'",PathSave);
						CH.moveToNext();
						InfoDatabase.RunQuery("Update [TSettingApp] set VAL='"+String.valueOf(CH.getString(1)).replace("'", "''")+"' where ID='LastSMS3'");
						CH.close();
						
						CH= InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='LastSMS4'",PathSave);
						CH.moveToNext();
						InfoDatabase.RunQuery("Update [TSettingApp] set VAL='"+String.valueOf(CH.getString(1)).replace("'", "''")+"' where ID='LastSMS4'");
						CH.close();

						CH= InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='LastSMS5'",PathSave);
						CH.moveToNext();
						InfoDatabase.RunQuery("Update [TSettingApp] set VAL='"+String.valueOf(CH.getString(1)).replace("'", "''")+"' where ID='LastSMS5'");
						CH.close();
						
						
						CH= InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='LastSMS6'",PathSave);
						CH.moveToNext();
						InfoDatabase.RunQuery("Update [TSettingApp] set VAL='"+String.valueOf(CH.getString(1)).replace("'", "''")+"' where ID='LastSMS6'");
						CH.close();

						CH= InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='LastSMS7'",PathSave);
						CH.moveToNext();
						InfoDatabase.RunQuery("Update [TSettingApp] set VAL='"+String.valueOf(CH.getString(1)).replace("'", "''")+"' where ID='LastSMS7'");
						CH.close();
						
						progressDialog.dismiss();
						
						successToast.show();
						
					} catch (Exception x) {
						
						// Any failure here deletes the copied database again and shows the
						// exception message in place of the default text.
						try {
							
						File P2 =new File(InfoDatabase.PathSQLSMS);
						if (P2.exists()) {
							P2.delete();
						}
						
						progressDialog.dismiss();
						
						errorToast.setText(x.getMessage());
						errorToast.show();
						
						} catch (Exception e) {
							
						}
				
						
					}
				}
			})).start();
			
			return null;
		}

		String IntentTitle = Title;
		// Title must be non-null, because compareTo is called on it.
		if (IntentTitle.compareTo("") == 0) {
			IntentTitle = TextFixer.Tashih("اپراتور پخش کننده زنده را انتخاب کنید : ");
		}
		File f = new File(Path);

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// Takes the text after the last dot, e.g. clip.mp4 gives mp4 and video/mp4. With no dot,
		// lastIndexOf returns -1 and substring(0) keeps the whole name; an unknown extension gives
		// a null type.
		String ext = f.getName().substring(f.getName().lastIndexOf(".") + 1);
		String type = mime.getMimeTypeFromExtension(ext);
	
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(type);
		intent.setDataAndType(Uri.fromFile(f), type);

		return Intent.createChooser(intent, IntentTitle);
	}

	public static Intent OpenURL(String URL, String Title) {
		String IntentTitle = Title;
		if (IntentTitle.compareTo("") == 0) {
			IntentTitle = TextFixer.Tashih("اپراتور پخش کننده زنده را انتخاب کنید : ");
		}

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(URL));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(type);
		intent.setDataAndType(Uri.parse(URL), type);
	
		return Intent.createChooser(intent, IntentTitle);
	}

}
