/*
 * Shows a settings menu of eleven fixed entries in a ListView and sends each tap, by its position,
 * to another screen, a dialog or a background job. The background jobs count or delete cached
 * files in the app's files directory, fetch a score text, or fetch a link for the SMS pack. Each
 * runs on a new Thread behind a ProgressDialog and hands a string result to one of three Handlers,
 * which build an AlertDialog on the thread that owns the handler. Results travel as one string
 * whose fields are split on "~". The positions tested in HandleClick must match the order in which
 * ListCreator adds entries.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainMenuActivity2 extends Activity {
	/**
	 * Static list view, assigned in onCreate. ListCreator reads it, so it must be assigned before
	 * ListCreator runs.
	 */
	static ListView menuList = null;
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// After finish() the key event is still passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			
	        onLowMemory();
	        finish();
		}	

		return super.onKeyDown(keyCode, event);
	}
	 /**
	  * The order of steps matters. The crash handler is installed first, PathSave is set before
	  * any tap can start a cache job, and setContentView runs before setTitle and findViewById.
	  * Any exception is caught and dropped, so a failure part way through leaves the screen partly
	  * built.
	  */
	 protected void onCreate(Bundle savedInstanceState) {
		 try
		 {
			 Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this)); 
		
		 	super.onCreate(savedInstanceState);
		 	AppSettings.manager = getPackageManager();
		 	ServerApi.activeContext=this;


			// This is the directory that FunectionDelCashImage lists when it counts or deletes
			// cached files.
			StoragePaths.PathSave = this.getFilesDir().getAbsolutePath();
		 	setContentView(R.layout.f);
		 	menuList = (ListView) findViewById(R.id.listallsms);
		 	// Calls the overridden setTitle below, which needs the views from the layout just set.
		 	setTitle(TextFixer.Tashih(getString(R.string.M14)));
		 	ListCreator();	
		 	menuList.setOnItemClickListener(new HandleClick());
		 
		 }
		 catch(Exception z)
		 {
			 String t= z.getMessage();
		 }
	}

	 
	    /**
	     * Builds eleven RecordMenu entries in a fixed order. The index of each entry is the arg2
	     * that HandleClick receives, so inserting or reordering an entry shifts every branch
	     * there. Every entry sets CountUpdate to "0".
	     */
	    public void ListCreator() {
	    	  
	    	  List<RecordMenu> list = new ArrayList<RecordMenu>();
	    	
	        	// The first instance is replaced at once, so the list starts with the entry built
	        	// on the next lines.
	        	RecordMenu Item=new RecordMenu();
	           	
	        	Item=new RecordMenu();
	        	Item.Text=getString(R.string.ChangeUserName);
	        	Item.CountUpdate="0";
	        	Item.ImageName="tmapcn";
	        	list.add(Item);
	        	
	        	Item=new RecordMenu();
	        	Item.Text="تغییر اطلاعات کاربری";
	        	Item.CountUpdate="0";
	        	Item.ImageName="chaccount";
	        	list.add(Item);
	        	
	        	Item=new RecordMenu();
	        	Item.Text="تکمیل پروفایل و انتخاب آواتار";
	        	Item.CountUpdate="0";
	        	Item.ImageName="chprofile";
	        	list.add(Item);
	        	
	        	Item=new RecordMenu();
	        	Item.Text="بررسی امتیاز";
	        	Item.CountUpdate="0";
	        	Item.ImageName="tmape";
	        	list.add(Item);
	        	
	        	
	        	Item=new RecordMenu();	
	      	  	Item.Text="الگوریتم نوشتاری";
	      	  	Item.CountUpdate="0";
	      	  	Item.ImageName="algtext";
	      	  	list.add(Item);
	        	
	        	Item=new RecordMenu();	
	      	  	Item.Text="تنظیم تعداد ستون صفحه اصلی";
	      	  	Item.CountUpdate="0";
	      	  	Item.ImageName="tmacount";
	      	  	list.add(Item);
	        	
	        	
	      	  	Item=new RecordMenu();	
	    	  	Item.Text="ذخایر تصاویر";
	    	  	Item.CountUpdate="0";
	    	  	Item.ImageName="tmapp";
	    	  	list.add(Item);
	    	  		
	    	  	Item=new RecordMenu();	
	    	  	Item.Text="تغییر تم زیب اینفو";
	    	  	Item.CountUpdate="0";
	    	  	Item.ImageName="tmapt";
	    	  	list.add(Item);
	    	  	
	    	  	Item=new RecordMenu();	
	    	  	Item.Text=getString(R.string.Nazaraat);
	    	  	Item.CountUpdate="0";
	    	  	Item.ImageName="tmapcp";
	    	  	list.add(Item);
	    	  	
	    	  	Item=new RecordMenu();	
	  	  		// The label includes MainActivity.VersionApp. This is index 9, whose tap shows the
	  	  		// changelog dialog.
	  	  		Item.Text="تغییرات "+MainActivity.VersionApp;
	  	  		Item.CountUpdate="0";
	  	  		Item.ImageName="tmapc";
	  	  		list.add(Item);
	  	  		
	  	  		Item=new RecordMenu();	
	  	  		Item.Text="دریافت پک کامل اس ام اس ها";
	  	  		Item.CountUpdate="0";
	  	  		Item.ImageName="trancferdata";
	  	  		list.add(Item);
	        	
   	  
  	  
	       
	        // Color.parseColor throws IllegalArgumentException on a malformed colour string. That
	        // exception reaches the catch in onCreate, and the list is then left without an
	        // adapter.
	        ColorDrawable ColorLine=new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));    
	        menuList.setDivider(ColorLine);
	        menuList.setDividerHeight(AppSettings.DividerHeight);
	        // The adapter gets the row layout, the entries, a font name, a text size and two
	        // colours. The size goes through Integer.parseInt, so a non-integer setting throws
	        // NumberFormatException.
	        MenuAdapter adapter = new MenuAdapter(
	                getApplicationContext(),R.layout.pn,
	                list,AppSettings.dataString("FontLists1"),Integer.parseInt(AppSettings.dataString("SizeLists1")),Color.parseColor(AppSettings.dataString("ColorLists1")),Color.parseColor(AppSettings.dataString("ColorListsUpdate"))
	            );
	  
	        menuList.setAdapter(adapter);
	        
	}

	 
	 @Override
		
		protected void onResume() {
			
			super.onResume();
			
		
		}
	 /**
	  * Receives "CA~CU" from FunectionDelCashImage(0). For example "12~5" gives Datas[0]="12"
	  * (".zip" matches) and Datas[1]="5" (".rar" matches). The positive button deletes the ".zip"
	  * set through FunectionDelCashImage(1), the neutral button deletes the ".rar" set through
	  * FunectionDelCashImage(2), and the negative button does nothing. A string with fewer than
	  * two fields throws, and no dialog appears.
	  */
	 public Handler ShowRemoveCash=new Handler(){  
		    @Override  
		    public void handleMessage(Message msg){
		    	try
		    	{
		    	String Data = (String)msg.obj;
		    	final String[] Datas=Data.split("~");
		    	new AlertDialog.Builder(MainMenuActivity2.this)  
			   	.setTitle(TextFixer.Tashih("اطلاعات نهان"))  
			   	.setPositiveButton(TextFixer.Tashih("1"),  
			     
			   		new DialogInterface.OnClickListener()  
			   	{  
			   		public void onClick(DialogInterface arg0, int arg1)  
			   		{  
			   			FunectionDelCashImage(1);
			   		}  
			   	}). setNegativeButton(TextFixer.Tashih("انصراف"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                 
		           }
		       }).setNeutralButton("2", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   FunectionDelCashImage(2);
		           }
		       }).  
			   	setMessage(TextFixer.Tashih("برای افزایش سرعت نمایش اطلاعات به خصوص در تصاویر برنامه ها و تصاویر کاربران پس از دریافت به طور اتوماتیک آن را برای نمایش در دفعات بعد ذخیره میکند تا از بارگزاری آن جلوگیری شود شما میتوانیند این تصاویر را پاک نمایید لازم به ذکر است این کار را هر ماه در صورت کمبود حافظه انجام دهید"+"\n"+"تعداد تصاویری مارکت : " +Datas[0]+ "\n\n"+"تعداد تصاویر کاربران : "+Datas[1]+"\n\n"+"برای حذف تصاویر برنامه ها کلید 1 و برای حذف تصاویر کاربران عدد 2 را بزنید")).show();  
				    	
		    	}
		    	catch(Exception s)
		    	{
		    		
		    	}
		    	}
		    	   	
	    };
	    /**
	     * What selects the job: 0 counts and reports to ShowRemoveCash, 1 deletes ".zip" matches,
	     * and 2 deletes ".rar" matches. The progress dialog and the Toast are created on the
	     * calling thread; the worker only shows the Toast and dismisses the dialog.
	     */
	    private void FunectionDelCashImage(final int What)
	    {
	 		final ProgressDialog D2=ProgressDialog.show(this, "",TextFixer.Tashih("در حال برسی لطفا صبر کنید ..."));
    		TextView text =(TextView) D2.findViewById(android.R.id.message);
    		// The font file is looked up in the assets as font/<FontUpdates setting>.ttf.
    		Typeface tf =  Typeface.createFromAsset(D2.getContext().getAssets(), "font/"+AppSettings.dataString("FontUpdates") + ".ttf");
    		text.setTypeface(tf);
    		final Toast T3= Toast.makeText(getApplicationContext(),TextFixer.Tashih("با موفقیت حذف شد"), Toast.LENGTH_LONG);
	 		
	 		
	 		new Thread(new Runnable() {
	            public void run() {
	           
	            final File t=new File(StoragePaths.PathSave);
	    	   
	    		File[] F=t.listFiles();
	    		// The count path deletes nothing. It posts its result so that the choice dialog is
	    		// built by ShowRemoveCash.
	    		if(What==0)
	    		{
	    		int CA=0;
	    		int CU=0;
	    		// The two counts are checked independently. A name containing both ".zip" and
	    		// ".rar" adds to both CA and CU.
	    		for(int i=0;i!=F.length;i++)
	    		{
	    			if(IsImage(F[i],".zip"))
	    				CA++;
	    			if(IsImage(F[i],".rar"))
	    				CU++;
	    		}
	    		Message msg = ShowRemoveCash.obtainMessage(1, String.valueOf(CA)+"~"+String.valueOf(CU));
	    		 ShowRemoveCash.sendMessage(msg); 
	    		}
	    		else if(What==1)
	    		{
	    		 for(int i=0;i!=F.length;i++)
    				if(IsImage(F[i],".zip"))
    					F[i].delete();
	    		 
	    		 T3.show();
	    		}
	    		else if(What==2)
	    		{
	    		 for(int i=0;i!=F.length;i++)
	    			 if(IsImage(F[i],".rar"))
	    					F[i].delete();
	    		 T3.show();
	    		}
	    		// Runs for every value of What. For values other than 0, 1 and 2 nothing else
	    		// happens, and the dialog just closes.
	    		D2.dismiss(); 
	    		
	            }
				
	        }).start();
	 		
	 		
	 	
	    }
	    /** The files StateStorage keeps in PathSave, also named ".zip": screens' states, not images. */
	    static final List<String> StateFiles = Arrays.asList("MainActivity2.zip", "MessageListActivity.zip", "SysUpQ.zip",
	    		"SysEmailFile2.zip", "WebPageActivity.zip", "WebPageActivity2.zip");
	    
	    /**
	     * Matches Ext anywhere in the name, not only at the end, so "a.zip.bak" matches ".zip".
	     * Any name in StateFiles is excluded: "MainActivity2.zip" contains ".zip" but returns
	     * false.
	     */
	    static boolean IsImage(File F, String Ext)
	    {
	    	return F.getName().indexOf(Ext)>=0 && !StateFiles.contains(F.getName());
	    }
	   
	    /**
	     * Shows msg.obj as a dialog message with an OK button that only closes the dialog.
	     * FunectionEmtyaz posts here.
	     */
	    public Handler myHandlerInfo=new Handler(){  
		    @Override  
		    public void handleMessage(Message msg){
		    	try
		    	{
		    	String Data = (String)msg.obj;
		    	

		    	new AlertDialog.Builder(MainMenuActivity2.this)  
			   	.setTitle("")  
			   	.setPositiveButton("OK",  
			     
			   	new DialogInterface.OnClickListener()  
			   	{  
			   		 
			   		
			   		
			   		public void onClick(DialogInterface arg0, int arg1)  
			   		{  
			   		
			   		}  
			   } ).  
			   	setMessage(Data).show();  
				    	
		    	}
		    	catch(Exception s)
		    	{
		    		
		    	}
		    	}
		    	   	
	    };
	    /**
	     * Fetches the score text from ServerApi.InputInformatinEmtyaz off the UI thread. It
	     * dismisses the progress dialog before posting the result. On any Throwable it only
	     * dismisses, so no message is shown.
	     */
	    private void FunectionEmtyaz()
	    {
			final ProgressDialog D=ProgressDialog.show(this, "", TextFixer.Tashih(getString(R.string.MUpdate)));
            
            TextView text =(TextView) D.findViewById(android.R.id.message);
    		Typeface tf =  Typeface.createFromAsset(D.getContext().getAssets(), "font/"+AppSettings.dataString("FontUpdates") + ".ttf");
    		text.setTypeface(tf);
            
			new Thread(new Runnable() {
				
	            public void run() {
	            try
	            {
	            String Data=ServerApi.InputInformatinEmtyaz();
	            D.dismiss();
	            Message msg = myHandlerInfo.obtainMessage(1, Data);
			    myHandlerInfo.sendMessage(msg); 
	            }catch(Throwable e)
	            {
	            	D.dismiss(); 
	            }
	           
	            }
				
	        }).start();

	    	
	    }
	    /**
	     * Same pattern as FunectionEmtyaz, but calls ServerApi.LinkDSMS and posts the result to
	     * myHandlerSMS.
	     */
	    private void FunectionDownloadLinkSMS()
	    {
			final ProgressDialog D=ProgressDialog.show(this, "", TextFixer.Tashih(getString(R.string.MUpdate)));
            
            TextView text =(TextView) D.findViewById(android.R.id.message);
    		Typeface tf =  Typeface.createFromAsset(D.getContext().getAssets(), "font/"+AppSettings.dataString("FontUpdates") + ".ttf");
    		text.setTypeface(tf);
            
			new Thread(new Runnable() {
				
	            public void run() {
	            try
	            {
	            String Data=ServerApi.LinkDSMS();
	            D.dismiss();
	            Message msg = myHandlerSMS.obtainMessage(1, Data);
			    myHandlerSMS.sendMessage(msg); 
	            }catch(Throwable e)
	            {
	            	D.dismiss(); 
	            }
	           
	            }
				
	        }).start();

	    	
	    }
	    

 	    
	   /**
	    * Expects "flag~text". The flag "0" shows Datas[1] as a message. Any other flag treats
	    * Datas[1] as the download address: it is passed to FileDownloader with the BackUp path,
	    * then DownloadProgressActivity is opened. A string without "~" throws, and the exception
	    * is dropped silently.
	    */
	   public Handler myHandlerSMS=new Handler(){  
		    @Override  
		    public void handleMessage(Message msg){
		    	try
		    	{
		    	String Data = (String)msg.obj;
		    	String[] Datas=Data.split("~");
		    	if(Datas[0].compareTo("0")==0)
		    	{
		    		new AlertDialog.Builder(MainMenuActivity2.this)  
				   	.setTitle("")  
				   	.setPositiveButton("OK",  
				     
				   	new DialogInterface.OnClickListener()  
				   	{  
				   		 
				   		
				   		
				   		public void onClick(DialogInterface arg0, int arg1)  
				   		{  
				   		
				   		}  
				   } ).  
				   	setMessage(Datas[1]).show();  
		    	}
		    	else
		    	{
		    		FileDownloader.DownloadFromUrl("پک کامل اس ام اس ها", Datas[1], FileDownloader.PathFile.BackUp, true, true, true, MainMenuActivity2.this, "");
		    		Intent I = new Intent(MainMenuActivity2.this, DownloadProgressActivity.class);
		    		startActivity(I); 
		    	}
		    	}
		    	catch(Exception s)
		    	{
		    		
		    	}
		    	}
		    	   	
	    };
	/**
	 * arg2 is the clicked position, matching the order of entries in ListCreator.
	 */
	public class HandleClick implements AdapterView.OnItemClickListener {
		
		
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
		if(arg2==0)
			{
					// The static field is set before the Intent is sent, so it is already in place
					// when HomeActivity starts.
					HomeActivity.Switch=6;
					Intent I = new Intent(MainMenuActivity2.this, HomeActivity.class);
					startActivity(I);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				
			}
			else if(arg2==1)
			{
				
		
				// The static flag is set before RegisterActivity starts. This screen then
				// finishes, so it is not left in the back stack.
				StoragePaths.EditAccont=true;
				Intent I = new Intent(MainMenuActivity2.this, RegisterActivity.class);
				
				
				
				startActivity(I);
				finish();
				
			}
			else if(arg2==2)
			{
				Intent I = new Intent(MainMenuActivity2.this, ProfilePicActivity.class);
				startActivity(I);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

				
			}
			else if(arg2==3)
			{
				FunectionEmtyaz();
			}
			else if(arg2==4)
			{
				// This screen is finished before the next one starts, and the static ISPageFirstL
				// is set just before startActivity.
				finish();
				Intent I = new Intent(MainMenuActivity2.this, AlgorithmSelectActivity.class);
				AlgorithmSelectActivity.ISPageFirstL=true;
				startActivity(I);
		
			}
			
			else if(arg2==5)
			{
				// Edits the column count held in the TSettingApp row keyed "CountCol" + packName.
				// The input uses the phone keypad type, so digits are easy to enter.
				try
				{
					
					LayoutInflater factory = LayoutInflater.from(MainMenuActivity2.this);
					final View textEntryView = factory.inflate(R.layout.q, null);
					 final AlertDialog.Builder builder=new AlertDialog.Builder(MainMenuActivity2.this);
					 builder.setView(textEntryView);
					 
					 final TextView T = (TextView) textEntryView.findViewById(R.id.txttxt);
					 T.setInputType(InputType.TYPE_CLASS_PHONE);
					 T.forceLayout();
					 
					 // Column 1 of the row holds the stored value.
					 Cursor Cou2=InfoDatabase.RunQueryWithResult("Select * from TSettingApp where ID='CountCol"+AppSettings.packName+"'");
					 if(Cou2.getCount()!=0)
					 {
						 // A cursor starts before the first row, so one moveToNext lands on the
						 // first row.
						 Cou2.moveToNext();
						 T.setText(Cou2.getString(1));
					 }
					 else
					 {
						 // A missing row is created from the widhPictueMenu setting, but the field
						 // shows "3" whatever that setting holds. This insert lets the later
						 // Update always find a row.
						 InfoDatabase.RunQuery("Insert into TSettingApp values('CountCol"+AppSettings.packName+"','"+AppSettings.dataString("widhPictueMenu")+"')");
						 T.setText("3");
					 }
					 Cou2.close();
					 
					 
					 
					 builder.setIcon(android.R.drawable.ic_menu_set_as).setTitle(TextFixer.Tashih("تعداد ستون منو صفحه اصلی")).setPositiveButton(

								TextFixer.Tashih(getString(R.string.Save)), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface arg0, int arg1) 
									{
										
										
									int Data;
									try {
										 // Text that is not an integer shows the ErrorNumber toast
										 // and leaves the setting unchanged.
										 Data=Integer.parseInt(T.getText().toString());}
									catch(Exception s)
									{
										Toast.makeText(MainMenuActivity2.this, TextFixer.Tashih(getString(R.string.ErrorNumber)), Toast.LENGTH_SHORT).show();;
										return;
									}
									// Accepts 2 to 10 inclusive. For example, 1 or 11 shows the
									// range toast and nothing is written.
									if(Data<=10&&Data>=2)
									{
									
									InfoDatabase.RunQuery("Update TSettingApp set VAL='"+Data+"' where ID='CountCol"+AppSettings.packName+"'");
									Toast.makeText(getApplicationContext(), TextFixer.Tashih("با موفقیت انجام شد یک بار از برنامه خارج و داخل شوید"), Toast.LENGTH_LONG).show();	
									
							}
									else
									{
										Toast.makeText(getApplicationContext(), TextFixer.Tashih("تعداد ستون بین 2 تا 10"), Toast.LENGTH_LONG).show();	
									}
								}}
					 ).show();
					 

				}catch(Exception s)
				{
					
				}
			}
			
			else if(arg2==6)
			{
				// Starts only the count. Deletion follows only if a button in the ShowRemoveCash
				// dialog is pressed.
				FunectionDelCashImage(0);
			}

			else if(arg2==7)
			{
				Intent I = new Intent(MainMenuActivity2.this, ThemeActivity.class);
				startActivity(I);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
			else if(arg2==8)
			{
				Intent I = new Intent(MainMenuActivity2.this, PreviousActivity.class);
				startActivity(I);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
			
			else if(arg2==9)
			{
				 // Shows a fixed changelog text with MainActivity.VersionApp as the title.
				 AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity2.this);
		    		builder.setTitle(TextFixer.Tashih(MainActivity.VersionApp) )
		    		
		    		.setMessage(TextFixer.Tashih("نسخه 14.5 بتا\n- غیر فعال سازی پیام ربات به هنگاهم مشاهده پروفایل\n- امکان انتقال سکه بین کاربران\n- امکان مشاهده لیستی در بخش کلوپ تصاویر\n- امکان دانلود دسته ای تصاویر در کلوپ تصاویر\n- رفع باگ فایل منیجر\n- تغییر آی دی کاربران ارشد چت روم\n- امکان دریافت تاج اسم در بخش چت روم\n- امکان بلاک کاربر درخواست چت خصوصی\n- اضافه شدن تغییر آواتار و اطلاعات کاربری به منو پشتیبانی\n\nنسخه 14.3\n-اضافه شدن فایل منیجر برای انتخاب فایل\n- اضافه شدن شکلک های جدید\n- اضافه شدن برترین اس ام اس ها\n- اضافه شدن نشان خواندن اس ام اس\n- بهبود و ارتقا نوتیفیکیشن پیام ها\n- اضافه شدن حذف پیام یک فرد\n- اضافه شدن دسته کالکشن به بخش موزیک\n- رفع باگ پربازدیدترین خبرها\n- رفع باگ سرچ آهنگ ها\n- رفع باگ سرچ گالری\nو ...\n\nنسخه 14.2\n-اضافه شدن دکمه جستجو\n- رفع باگ سفیدی قبل از باز شدن برنامه\n- رفع باگ صندوق ورودی\n\nتغییرات نسخه 14.1\n- امکان مشاهده متن آهنگ ها\n- کوچک شدن شکلک های پرسش و پاسخ\n- رفع باگ صدای نوتیفیکیشن\n- رفع باگ پرسش و پاسخ\n- رفع باگ حذف پیام ها\n- رفع باگ بخش اس ام اس ها\n\n\nتغییرات نسخه 14\n- دسته بندی کامل نرم افزارهای مارکت\n- دسته بندی کامل بخش آهنگ ها\n- امکان دریافت کاور موزیک ها در زمان دانلود\n- دسته بندی کامل کلیپ ها با امکان جستجو و نمایش تمام کلیپ های موجود\n- دسته بندی کامل کلوپ تصاویر و امکان جستجو\n- تغییر کامل بخش اس ام اس ها\n- آنلاین بودن کامل خبرها با امکان جستجو و مشاهده تمام اخبار\n- امکان گزاشتن شکلک در پرسش و پاسخ\n- دسته بندی و سریع برای بخش اشتراک گذاری\n- نمایش پیام های صندوق به صورت اس ام اسی\n- تغییر کامل چت روم با افزایش سرعت چند برابری\n- امکان مشاهده اخبار زیب اینفو\n- امکان ورود مستقیم به بخش صندوق از طریق نوتیفیکیش و نمایش تصاویر کاربران\n")).setPositiveButton("ok",  

						     
							   	new DialogInterface.OnClickListener()  
							   	{  
							   		 
							   		public void onClick(DialogInterface arg0, int arg1)  
							   		{  
							   		}  
							   }
									);
		    		
		    		
		    		
					TextView content = new TextView(MainMenuActivity2.this);
				    Typeface tf2 = Typeface.SANS_SERIF;
					content.setTypeface(tf2);
					Typeface tf22 =  Typeface.createFromAsset(content.getContext().getAssets(), "font/"+"BHoma"+ ".ttf");
					content.setTypeface(tf22);
		    		builder.show();
			}
			else if(arg2==10)
			{
				// Last entry, index 10: fetches the SMS pack link and hands the result to
				// myHandlerSMS.
				FunectionDownloadLinkSMS();
			}
			
				
		}

	

};

	 @Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
			super.onSaveInstanceState(savedInstanceState);
			
		}
		
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			
			

			
		}
		/**
		 * Applies the title to the layout's own Title view instead of only the window title. It
		 * styles the view from the FontHeader, SizeHeader and ColorHeader settings, and sets the
		 * header and root backgrounds from AppSettings.data. It must be called after
		 * setContentView, because before that findViewById returns null and T.setText throws.
		 */
		public void setTitle(CharSequence title) {
			
			final TextView T=((TextView)findViewById(R.id.Title));
			T.setText(title); 
			
			Typeface tf =  Typeface.createFromAsset(T.getContext().getAssets(), "font/"+AppSettings.dataString("FontHeader") + ".ttf");
			T.setTypeface(tf);
			// SizeHeader goes through Float.parseFloat, so a non-numeric value throws
			// NumberFormatException here.
			T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
			T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		    final Button b=(Button)findViewById(R.id.TitleUpdate); 
				b.setBackgroundResource(R.layout.c);
			
			try
            {
				
				// View.setBackground exists only from API 16 (JELLY_BEAN). Older devices use
				// setBackgroundDrawable. Failures in this block are swallowed, and the default
				// backgrounds stay.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					((RelativeLayout)findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head")); 
					
					((LinearLayout)findViewById(R.id.f)).setBackgroundDrawable(AppSettings.data("backgroundother"));
					
				}
				else
				{
					((RelativeLayout)findViewById(R.id.Title44)).setBackground(AppSettings.data("head")); 
					
					((LinearLayout)findViewById(R.id.f)).setBackground(AppSettings.data("backgroundother"));
				}
			      		
			}catch(Exception s)
			{
				
			}
			 

			// Also passes the title to the Activity, which updates the window title.
			super.setTitle(title);
			
		}

		
}
