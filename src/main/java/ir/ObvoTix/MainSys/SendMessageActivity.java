/*
 * Shows a screen where the user enters a title and a message, can add emoticon images and a text
 * color, and sends the result with ServerApi.SendSMS on a background thread. onCreate reads the
 * intent extras, fills the fields, locks the title when StringTitleAdminShowUSer is set, and hides
 * the emoticon and color controls unless EnableS or EnableC is true. Send checks the input and may
 * first go through data() so a Folder number is picked. It then builds the payload from either
 * StringTitle or "Folder~title", adding "ȝ" and the picked color when EnableC is set.
 * getSmiledText turns codes such as "-100-" into image spans, both for text from the intent and
 * for codes added from the grid dialog.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendMessageActivity extends Activity{
	/**
	 * The title field's text becomes part of the send key in the folder branch of Send, so it may
	 * not contain "~".
	 */
	EditText titleInput;
	EditText messageInput;
	Button sendButton;
	/**
	 * Key used by the direct branch of Send. It is cleared after a successful send.
	 */
	String StringTitle = "";
	/**
	 * When not empty, this title is shown in a locked title field. Send also compares it with the
	 * current title to pick the direct branch.
	 */
	String StringTitleAdminShowUSer = "";

	/**
	 * 0 means no folder is chosen yet. data() sets 1 to 8, and the folder branch of Send puts it
	 * before "~" in the key.
	 */
	int Folder = 0;
	/**
	 * Stays "" until a color is picked. With EnableC set, an empty value still adds the "ȝ"
	 * separator to the message.
	 */
	String ColorSelect = "";
	Boolean BackToNazaraat = false;
	String Message = "";
	Boolean EnableS = false;
	Boolean EnableC = false;

	/*Select smile*/
    private static final HashMap<String, Integer> emoticons = new HashMap<String, Integer>();
	static {
        // Maps 179 codes, "-100-" through "-278-", each to the drawable with the same number.
        // Every key is exactly five characters, so at most one key can match at any position in
        // getSmiledText.
        emoticons.put("-100-", R.drawable.e100);
        emoticons.put("-101-", R.drawable.e101);
        emoticons.put("-102-", R.drawable.e102);
        emoticons.put("-103-", R.drawable.e103);
        emoticons.put("-104-", R.drawable.e104);
        emoticons.put("-105-", R.drawable.e105);
        emoticons.put("-106-", R.drawable.e106);
        emoticons.put("-107-", R.drawable.e107);
        emoticons.put("-108-", R.drawable.e108);
        emoticons.put("-109-", R.drawable.e109);
        emoticons.put("-110-", R.drawable.e110);
        emoticons.put("-111-", R.drawable.e111);
        emoticons.put("-112-", R.drawable.e112);
        emoticons.put("-113-", R.drawable.e113);
        emoticons.put("-114-", R.drawable.e114);
        emoticons.put("-115-", R.drawable.e115);
        emoticons.put("-116-", R.drawable.e116);
        emoticons.put("-117-", R.drawable.e117);
        emoticons.put("-118-", R.drawable.e118);
        emoticons.put("-119-", R.drawable.e119);
        emoticons.put("-120-", R.drawable.e120);
        emoticons.put("-121-", R.drawable.e121);
        emoticons.put("-122-", R.drawable.e122);
        emoticons.put("-123-", R.drawable.e123);
        emoticons.put("-124-", R.drawable.e124);
        emoticons.put("-125-", R.drawable.e125);
        emoticons.put("-126-", R.drawable.e126);
        emoticons.put("-127-", R.drawable.e127);
        emoticons.put("-128-", R.drawable.e128);
        emoticons.put("-129-", R.drawable.e129);
        emoticons.put("-130-", R.drawable.e130);
        emoticons.put("-131-", R.drawable.e131);
        emoticons.put("-132-", R.drawable.e132);
        emoticons.put("-133-", R.drawable.e133);
        emoticons.put("-134-", R.drawable.e134);
        emoticons.put("-135-", R.drawable.e135);
        emoticons.put("-136-", R.drawable.e136);
        emoticons.put("-137-", R.drawable.e137);
        emoticons.put("-138-", R.drawable.e138);
        emoticons.put("-139-", R.drawable.e139);
        emoticons.put("-140-", R.drawable.e140);
        emoticons.put("-141-", R.drawable.e141);
        emoticons.put("-142-", R.drawable.e142);
        emoticons.put("-143-", R.drawable.e143);
        emoticons.put("-144-", R.drawable.e144);
        emoticons.put("-145-", R.drawable.e145);
        emoticons.put("-146-", R.drawable.e146);
        emoticons.put("-147-", R.drawable.e147);
        emoticons.put("-148-", R.drawable.e148);
        emoticons.put("-149-", R.drawable.e149);
        emoticons.put("-150-", R.drawable.e150);
        emoticons.put("-151-", R.drawable.e151);
        emoticons.put("-152-", R.drawable.e152);
        emoticons.put("-153-", R.drawable.e153);
        emoticons.put("-154-", R.drawable.e154);
        emoticons.put("-155-", R.drawable.e155);
        emoticons.put("-156-", R.drawable.e156);
        emoticons.put("-157-", R.drawable.e157);
        emoticons.put("-158-", R.drawable.e158);
        emoticons.put("-159-", R.drawable.e159);
        emoticons.put("-160-", R.drawable.e160);
        emoticons.put("-161-", R.drawable.e161);
        emoticons.put("-162-", R.drawable.e162);
        emoticons.put("-163-", R.drawable.e163);
        emoticons.put("-164-", R.drawable.e164);
        emoticons.put("-165-", R.drawable.e165);
        emoticons.put("-166-", R.drawable.e166);
        emoticons.put("-167-", R.drawable.e167);
        emoticons.put("-168-", R.drawable.e168);
        emoticons.put("-169-", R.drawable.e169);
        emoticons.put("-170-", R.drawable.e170);
        emoticons.put("-171-", R.drawable.e171);
        emoticons.put("-172-", R.drawable.e172);
        emoticons.put("-173-", R.drawable.e173);
        emoticons.put("-174-", R.drawable.e174);
        emoticons.put("-175-", R.drawable.e175);
        emoticons.put("-176-", R.drawable.e176);
        emoticons.put("-177-", R.drawable.e177);
        emoticons.put("-178-", R.drawable.e178);
        emoticons.put("-179-", R.drawable.e179);
        emoticons.put("-180-", R.drawable.e180);
        emoticons.put("-181-", R.drawable.e181);
        emoticons.put("-182-", R.drawable.e182);
        emoticons.put("-183-", R.drawable.e183);
        emoticons.put("-184-", R.drawable.e184);
        emoticons.put("-185-", R.drawable.e185);
        emoticons.put("-186-", R.drawable.e186);
        emoticons.put("-187-", R.drawable.e187);
        emoticons.put("-188-", R.drawable.e188);
        emoticons.put("-189-", R.drawable.e189);
        emoticons.put("-190-", R.drawable.e190);
        emoticons.put("-191-", R.drawable.e191);
        emoticons.put("-192-", R.drawable.e192);
        emoticons.put("-193-", R.drawable.e193);
        emoticons.put("-194-", R.drawable.e194);
        emoticons.put("-195-", R.drawable.e195);
        emoticons.put("-196-", R.drawable.e196);
        emoticons.put("-197-", R.drawable.e197);
        emoticons.put("-198-", R.drawable.e198);
        emoticons.put("-199-", R.drawable.e199);
        emoticons.put("-200-", R.drawable.e200);
        emoticons.put("-201-", R.drawable.e201);
        emoticons.put("-202-", R.drawable.e202);
        emoticons.put("-203-", R.drawable.e203);
        emoticons.put("-204-", R.drawable.e204);
        emoticons.put("-205-", R.drawable.e205);
        emoticons.put("-206-", R.drawable.e206);
        emoticons.put("-207-", R.drawable.e207);
        emoticons.put("-208-", R.drawable.e208);
        emoticons.put("-209-", R.drawable.e209);
        emoticons.put("-210-", R.drawable.e210);
        emoticons.put("-211-", R.drawable.e211);
        emoticons.put("-212-", R.drawable.e212);
        emoticons.put("-213-", R.drawable.e213);
        emoticons.put("-214-", R.drawable.e214);
        emoticons.put("-215-", R.drawable.e215);
        emoticons.put("-216-", R.drawable.e216);
        emoticons.put("-217-", R.drawable.e217);
        emoticons.put("-218-", R.drawable.e218);
        emoticons.put("-219-", R.drawable.e219);
        emoticons.put("-220-", R.drawable.e220);
        emoticons.put("-221-", R.drawable.e221);
        emoticons.put("-222-", R.drawable.e222);
        emoticons.put("-223-", R.drawable.e223);
        emoticons.put("-224-", R.drawable.e224);
        emoticons.put("-225-", R.drawable.e225);
        emoticons.put("-226-", R.drawable.e226);
        emoticons.put("-227-", R.drawable.e227);
        emoticons.put("-228-", R.drawable.e228);
        emoticons.put("-229-", R.drawable.e229);
        emoticons.put("-230-", R.drawable.e230);
        emoticons.put("-231-", R.drawable.e231);
        emoticons.put("-232-", R.drawable.e232);
        emoticons.put("-233-", R.drawable.e233);
        emoticons.put("-234-", R.drawable.e234);
        emoticons.put("-235-", R.drawable.e235);
        emoticons.put("-236-", R.drawable.e236);
        emoticons.put("-237-", R.drawable.e237);
        emoticons.put("-238-", R.drawable.e238);
        emoticons.put("-239-", R.drawable.e239);
        emoticons.put("-240-", R.drawable.e240);
        emoticons.put("-241-", R.drawable.e241);
        emoticons.put("-242-", R.drawable.e242);
        emoticons.put("-243-", R.drawable.e243);
        emoticons.put("-244-", R.drawable.e244);
        emoticons.put("-245-", R.drawable.e245);
        emoticons.put("-246-", R.drawable.e246);
        emoticons.put("-247-", R.drawable.e247);
        emoticons.put("-248-", R.drawable.e248);
        emoticons.put("-249-", R.drawable.e249);
        emoticons.put("-250-", R.drawable.e250);
        emoticons.put("-251-", R.drawable.e251);
        emoticons.put("-252-", R.drawable.e252);
        emoticons.put("-253-", R.drawable.e253);
        emoticons.put("-254-", R.drawable.e254);
        emoticons.put("-255-", R.drawable.e255);
        emoticons.put("-256-", R.drawable.e256);
        emoticons.put("-257-", R.drawable.e257);
        emoticons.put("-258-", R.drawable.e258);
        emoticons.put("-259-", R.drawable.e259);
        emoticons.put("-260-", R.drawable.e260);
        emoticons.put("-261-", R.drawable.e261);
        emoticons.put("-262-", R.drawable.e262);
        emoticons.put("-263-", R.drawable.e263);
        emoticons.put("-264-", R.drawable.e264);
        emoticons.put("-265-", R.drawable.e265);
        emoticons.put("-266-", R.drawable.e266);
        emoticons.put("-267-", R.drawable.e267);
        emoticons.put("-268-", R.drawable.e268);
        emoticons.put("-269-", R.drawable.e269);
        emoticons.put("-270-", R.drawable.e270);
        emoticons.put("-271-", R.drawable.e271);
        emoticons.put("-272-", R.drawable.e272);
        emoticons.put("-273-", R.drawable.e273);
        emoticons.put("-274-", R.drawable.e274);
        emoticons.put("-275-", R.drawable.e275);
        emoticons.put("-276-", R.drawable.e276);
        emoticons.put("-277-", R.drawable.e277);
        emoticons.put("-278-", R.drawable.e278);
	}



	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key closes the screen, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			onLowMemory();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	    }
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
        // Installed before any other setup, so a crash in any thread of the process, including the
        // send worker, goes to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

      try{
     	 super.onCreate(savedInstanceState);
     	 
     	 	// Sets static state on other classes: the current context, the package manager and the
     	 	// absolute path of the app's files directory.
     	 	ServerApi.activeContext = this;
     	 	AppSettings.manager = getPackageManager();
     	 	StoragePaths.PathSave = getFilesDir().getAbsolutePath();

	        //set content
	        setContentView(R.layout.h);

			// Must come after setContentView, because the overridden setTitle below looks up
			// header views in this layout.
			setTitle(TextFixer.Tashih("ارسال متن"));

	        //Read the intent extras
	       Intent IC = getIntent();
	       // These extras may be absent. Only Message is replaced with "" when null, and the
	       // booleans and Folder fall back to their defaults.
	       StringTitle = IC.getStringExtra("StringTitle");
	       StringTitleAdminShowUSer = IC.getStringExtra("StringTitleAdminShowUSer");
		   Message = IC.getStringExtra("Message");
		   if(Message == null)Message = "";
		   BackToNazaraat  = IC.getBooleanExtra("BackToNazaraat", false);
		   Folder = IC.getIntExtra("Folder", 0);
		   EnableC = IC.getBooleanExtra("EnableC", false);
		   EnableS = IC.getBooleanExtra("EnableS", false);

          // A failure in this inner block shows a toast but keeps the screen open. The outer catch
          // closes it instead.
          try{
        //get the object
	  	titleInput = (EditText) findViewById(R.id.txttitle);
	    messageInput = (EditText) findViewById(R.id.txtmessage);
	    sendButton = (Button) findViewById(R.id.btnsendsms);
	    
	    titleInput.setHint(TextFixer.Tashih(getString(R.string.TitleSendSMS)));
	    messageInput.setHint(TextFixer.Tashih(getString(R.string.MessageSendSMS)));
		sendButton.setText(TextFixer.Tashih(getString(R.string.SendTitle)));
		
		// A preset title is shown but cannot be edited or focused, and the message hint is
		// removed.
		if(StringTitleAdminShowUSer.compareTo("")!=0){
			titleInput.setText(StringTitleAdminShowUSer);
			titleInput.setEnabled(false);
			messageInput.setHint("");
			titleInput.setFocusable(false);
		}

		// With colors on, a stored message has the form text, then "ȝ", then a color. For example,
		// "hi-100-ȝ#ff4488cc" gives the text "hi-100-" and the color #ff4488cc.
		if(EnableC){
			if(Message.compareTo("")!=0){
				String[] SP = Message.split("ȝ");
			messageInput.setText(getSmiledText(getApplicationContext(), SP[0]));
			// String.split drops trailing empty parts, so "hiȝ" (sent with no color picked) gives
			// one part and the default color is kept.
			if(SP.length!=1){
				messageInput.setTextColor(Color.parseColor(SP[1]));
			}
			}

		}else
			messageInput.setText(getSmiledText(getApplicationContext(), Message));

	    
		//Add click listeners to button
	    sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Send();
			}
		}); 
		     

          }catch(Exception x){

   	 // Only the exact message "No route to host" gets the host error text. Every other exception
   	 // gets the general error text.
   	 if("No route to host".equals(x.getMessage()))
  	  	 Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorHost)) , Toast.LENGTH_LONG).show();
         else
     	  Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)) , Toast.LENGTH_LONG).show();

          }



		// Hiding the parent removes the whole emoticon control from the layout. The click listener
		// is still attached, but a hidden view receives no clicks.
		ImageView I = (ImageView)findViewById(R.id.SelectImage);
		if(EnableS==false)
			((View) I.getParent()).setVisibility(View.GONE);
		I.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
			  	  ShowDialog();
			}
		});

		ImageView I2 = (ImageView)findViewById(R.id.SelectColor);
		if(EnableC==false)
			((View) I2.getParent()).setVisibility(View.GONE);
		I2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				// The picker opens with 0xFF4488CC selected. The callback recolors the field right
				// away and keeps the hex string for Send.
				ColorPickerDialog cpd = new ColorPickerDialog(SendMessageActivity.this, 0xFF4488CC, new ColorPickerDialog.OnColorSelectedListener(){
					@Override
					public void colorSelected(Integer color) {
						messageInput.setTextColor(color);
						// toHexString keeps the alpha byte, so 0xFF4488CC becomes "#ff4488cc".
						// Color.parseColor reads that back as #AARRGGBB on the receiving side
						// (where onCreate splits a stored message on "ȝ").
						ColorSelect = "#" + Integer.toHexString(color);
				}});
				cpd.setTitle(TextFixer.Tashih("رنگ خود را انتخاب نمایید"));
				cpd.show();
			}
		});
	 }catch(Exception e){
		// A failed setup leaves views unset, so the screen says so and closes.
		Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)) , Toast.LENGTH_LONG).show();
		finish();
	 }
     }
	
	 /**
	  * Runs from the send button and again from the Next button in data(). The second run has
	  * Folder set to 1 or more, so it goes past the folder dialog to the worker thread.
	  */
	 private void Send(){

		 // Both fields must have text. Otherwise only the NoText toast is shown and no dialog
		 // opens.
		 if(titleInput.getText().toString().compareTo("")!=0 && messageInput.getText().toString().compareTo("")!=0 ){
             // The progress dialog opens before the character check, so every branch below has to
             // dismiss it.
             final ProgressDialog  D2 = ProgressDialog.show(this, TextFixer.Tashih(getString(R.string.SendTitle)), TextFixer.Tashih(getString(R.string.SendMessage)));
		     // Toast.makeText needs a Looper on the calling thread, so all four toasts are built
		     // here on the UI thread before the worker starts.
		     final Toast T1 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.SendMessageSuccess)), Toast.LENGTH_LONG);
		     final Toast T2 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.SendMessageFill)), Toast.LENGTH_LONG);
		     final Toast T3 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)) , Toast.LENGTH_LONG);
		     final Toast T4 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.Error)) + " +" , Toast.LENGTH_LONG);

		     // Refuses "~" in either field and "`" or "ȝ" in the message. "~" separates folder and
		     // title in the key, and "ȝ" separates text and color in the message.
		     if(titleInput.getText().toString().indexOf("~", 0)<0  && messageInput.getText().toString().indexOf("~", 0)<0
		    		 && messageInput.getText().toString().indexOf("`", 0)<0 && messageInput.getText().toString().indexOf("ȝ", 0)<0){

			    		 // If no folder has been chosen and the preset title is this fixed text,
			    		 // the send stops here and data() asks for a folder first.
			    		 if(Folder == 0 && StringTitleAdminShowUSer.compareTo(TextFixer.Tashih("ارسال اس ام اس"))==0){
				     	 D2.dismiss();
				     	data();
						 }else{
				

		     
						     new Thread(new Runnable() {
								 public void run() {

									 try {
										 Boolean Data = false;


										 // The direct branch needs the title field to still equal
										 // the preset title and that title to differ from the
										 // fixed text. With no preset title, "" never equals a
										 // non-empty title, so the folder branch is used.
										 if ((StringTitleAdminShowUSer.compareTo(titleInput.getText().toString()) == 0) && (StringTitleAdminShowUSer.compareTo(TextFixer.Tashih("ارسال اس ام اس")) != 0)) {
											 // ColorSelect is read on this worker thread. If it
											 // was never set, the message still ends with "ȝ".
											 Data = ServerApi.SendSMS(StringTitle, messageInput.getText().toString()+(EnableC ? "ȝ"+ColorSelect: ""));
										 } else {
											 // Without a folder nothing is sent and no result
											 // toast is shown; only the dialog is closed.
											 if(Folder==0){ D2.dismiss(); return; }
											 // Example: Folder 3, title "abc", message "hi", color
											 // "#ff4488cc" gives SendSMS("3~abc", "hiȝ#ff4488cc").
											 Data = ServerApi.SendSMS(Folder + "~" + titleInput.getText().toString(), messageInput.getText().toString()+(EnableC ? "ȝ"+ColorSelect: ""));
										 }

										 //close dialog
										 D2.dismiss();

										 //if ok
										 if (Data == true) {
											 //show success message
											 T1.show();
											 //close send sms
											 finish();


											 // StringTitle is cleared after finish(); the worker
											 // thread keeps running after the activity is closed.
											 StringTitle = "";

											 // The flag is cleared before PreviousActivity starts,
											 // so that screen is opened once per successful send.
											 if (BackToNazaraat) {
												 BackToNazaraat = false;
												 Intent I = new Intent(SendMessageActivity.this,
														 PreviousActivity.class);
												 startActivity(I);
											 }
										 } else {
											 //show fill message
											 T2.show();
										 }
									 } catch (Throwable e) {
										 //stop dialog
										 D2.dismiss();

										 //show error message
										 T3.show();

										 // Throwable is caught, so errors as well as exceptions
										 // end with the dialog closed and the ErrorUpdate toast
										 // shown.
										 e.printStackTrace();
									 }
								 }
							 }).start();



				 }
		     }else{
		    	 // T4 shows the Error text with " +" appended, so this case can be told apart from
		    	 // other errors.
		    	 T4.show();
		    	 D2.dismiss();
		     }
		 }else{
			    //show fill message
			 	Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.NoText)), Toast.LENGTH_LONG).show();
		 }
	 }
	 
	 @Override  
	  protected void onDestroy()  
	  {  
        // Resets Message, the preset title and Folder when the activity is destroyed.
        Message = "";

	  StringTitleAdminShowUSer = "";
        Folder = 0;
	  super.onDestroy();  
	  
		}	
	 
	 /**
	  * Asks the user for a folder. Item i sets Folder to i+1, and Next runs Send again with that
	  * folder.
	  */
	 public void data(){
		 // Set in advance because item 0 starts checked, and the choice listener runs only when
		 // the user taps an item. Pressing Next without a tap therefore uses folder 1.
		 Folder = 1;

		  List<String> LI = new ArrayList<String>();
		  LI.add(TextFixer.Tashih(getString(R.string.MA1)));
		  LI.add(TextFixer.Tashih(getString(R.string.MA2)));
		  LI.add(TextFixer.Tashih(getString(R.string.MA3)));
		  LI.add(TextFixer.Tashih(getString(R.string.MA4)));
		  LI.add(TextFixer.Tashih(getString(R.string.MA5)));
		  LI.add(TextFixer.Tashih("آیا میدونید ؟!"));
		  LI.add(TextFixer.Tashih(getString(R.string.MA7)));
		  LI.add(TextFixer.Tashih("مناسبتی"));

		  // Copies the eight labels into the array that setSingleChoiceItems needs.
		  String[] x=new String[LI.size()];
		  for(int i=0;i!=LI.size();i++)
			  x[i]=LI.get(i);

		 new AlertDialog.Builder(this).setSingleChoiceItems
		  (x, 0,
		    new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		         Folder = whichButton+1;
		     }
		    }
		  ).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)),
		    new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
				         Send();
		     }
		    }
		  ).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)),
		    new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel puts Folder back to 0, so the next press of send shows this dialog again.
				Folder = 0;
		     }
		    }
		  ).create().show();
	 }
	 
	 /**
	  * Saves both field texts, StringTitle, the preset title, Folder and BackToNazaraat. EnableC,
	  * EnableS and Message are read from the intent again in onCreate.
	  */
	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
	   //For save view Data
      savedInstanceState.putString("MyString1", titleInput.getText().toString());
      savedInstanceState.putString("MyString2", messageInput.getText().toString());
      savedInstanceState.putString("StringTitle", this.StringTitle);

	  savedInstanceState.putString("StringTitleAdminShowUSer", this.StringTitleAdminShowUSer);
        savedInstanceState.putInt("Folder", Folder);

	  savedInstanceState.putBoolean("BackToNazaraat", BackToNazaraat);

      super.onSaveInstanceState(savedInstanceState);
	 }
	 
	 @Override
	 public void onRestoreInstanceState(Bundle savedInstanceState) {
	   // Restore UI state from the savedInstanceState.
     titleInput.setText(savedInstanceState.getString("MyString1"));
     messageInput.setText(savedInstanceState.getString("MyString2"));
     this.StringTitle = savedInstanceState.getString("StringTitle");
	 
	 this.StringTitleAdminShowUSer = savedInstanceState.getString("StringTitleAdminShowUSer");
     this.Folder = savedInstanceState.getInt("Folder");

	 this.BackToNazaraat = savedInstanceState.getBoolean("BackToNazaraat");
	 
		// The lock from onCreate is applied again because the restored preset title may differ
		// from the one in the intent.
		if(StringTitleAdminShowUSer.compareTo("")!=0){
			titleInput.setText(StringTitleAdminShowUSer);
			titleInput.setEnabled(false);
			messageInput.setHint("");
			titleInput.setFocusable(false);
		}
	   super.onRestoreInstanceState(savedInstanceState);
	 }


	 @Override
	 public void setTitle(CharSequence title)
	 {
	 	// Styles the header from AppSettings values: the font file "font/<FontHeader>.ttf" from
	 	// assets, a float size from SizeHeader, and a color string from ColorHeader that
	 	// Color.parseColor reads.
	 	TextView T=(TextView) findViewById(R.id.Title);
	 	T.setText(title);

	 	Typeface tf = Typeface.createFromAsset(T.getContext().getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf");
	 	T.setTypeface(tf);

	 	T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
	 	T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));

	 	Button B=(Button) findViewById(R.id.TitleUpdate);
	 	B.setBackgroundResource(R.layout.c);

		try
		{
			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
			// setBackgroundDrawable with the same drawables.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				RelativeLayout header=(RelativeLayout) findViewById(R.id.Title44);
				header.setBackgroundDrawable(AppSettings.data("head"));

				LinearLayout L=(LinearLayout) findViewById(R.id.h);
				L.setBackgroundDrawable(AppSettings.data("backgroundother"));
			}
			else
			{
				RelativeLayout header=(RelativeLayout) findViewById(R.id.Title44);
				header.setBackground(AppSettings.data("head"));

				LinearLayout L=(LinearLayout) findViewById(R.id.h);
				L.setBackground(AppSettings.data("backgroundother"));
			}
		}
		catch(Exception e)
		{

		}

		 // The superclass call still sets the activity's own title after the custom header is
		 // styled.
		 super.setTitle(title);
	 }

	/**
	 * Scans the text one position at a time and tries every emoticon key there. A match gets a 37
	 * by 37 pixel ImageSpan and the scan skips past the key. Example: in "hi-101-" the key matches
	 * at index 2, the span covers 2 to 7, and index moves to 6 and then 7, which ends the loop.
	 */
	public Spannable getSmiledText(Context context, String text) {
	    SpannableStringBuilder builder = new SpannableStringBuilder(text);
	    for(int index = 0; index < builder.length(); index++) {
	     for(Map.Entry<String, Integer> entry : emoticons.entrySet()) {
	      int length = entry.getKey().length();
	      // Skips keys that would run past the end of the text, so subSequence never goes out of
	      // range.
	      if(index + length > builder.length())
	       continue;
	      if(builder.subSequence(index, index + length).toString().equals(entry.getKey()))
	       {
	        Drawable d;
	        d=getResources().getDrawable(entry.getValue());
	        d.setBounds(0, 0, 37, 37);
	        ImageSpan span =new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
	        builder.setSpan(span, index, index + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        // Together with the loop's increment, this moves the index to the first character
	        // after the matched key, so matches never overlap.
	        index += length - 1;
	        break;
	       }
	     }
	    }
	    return builder;
	}


	/**
	 * Shows the emoticon grid. Picking an item adds its code to the message, converts the whole
	 * text again, moves the cursor to the end and closes the dialog.
	 */
	void ShowDialog(){

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.gr, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		GridView Grid = (GridView)textEntryView.findViewById(R.id.myGrid);
		EmoticonGridAdapter A = new EmoticonGridAdapter();
		Grid.setAdapter(A);

		builder.setView(textEntryView);
		final AlertDialog AL = builder.create();
		Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Grid position p adds the code "-(p+100)-", so position 0 gives "-100-" and
				// position 178 gives "-278-". Joining getText() with a string makes plain text
				// with no spans, so every code in the field is converted again.
				messageInput.setText(getSmiledText(getApplicationContext(), messageInput.getText() + "-"+(arg2+100)+"-"));
				messageInput.setSelection(messageInput.getText().length());
				AL.dismiss();
			}
		});
		AL.show();
	}
}
