/*
 * Shows a paged list of video items fetched from ServerApi and loads the next page when the user
 * scrolls to the end, with a per-item choice to play, download in-app or hand the link to another
 * app. onCreateView reads the type and search term from the arguments and calls FunectionUpdate.
 * Its worker thread posts the server reply to myHandler2, which passes non-empty replies to
 * SetData; SetData appends the records to items and itemIds and keeps the last id in LastRow as
 * the cursor for the next page. Missing thumbnails are fetched by FunectionDownImage and reported
 * back to myHandlerSetImage by list position. A tapped item goes through FunectionDown to
 * ServerApi.DownClip, and myHandlerDownClip routes the reply by the chosen mode.
 */
package ir.ObvoTix.MainSys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoListFragment extends Fragment {
	View FRAG;
	int TypeMovi;
	ListView listView;
	/**
	 * Parallel lists: index i in both refers to the same record, and the positions passed to
	 * thumbnail and clip downloads are indexes into them.
	 */
	List<SubjectItem> items = new ArrayList<SubjectItem>();
	List<String> itemIds = new ArrayList<String>();
	PlainListAdapter adapter = null;
	String Search;
	LinearLayout LinerLoad;
	ProgressBar ProgressLoad;
	Button btnUpdate;
	/**
	 * Id of the last record of the previous page, sent to ServerApi.ListMovi as the paging cursor;
	 * "0" asks for the first page.
	 */
	String LastRow;
	/**
	 * True until the first page has been parsed; it decides whether SetData builds the adapter or
	 * only notifies it, and whether myHandler2 hides the loading panel.
	 */
	Boolean LoadFirst;
	ImageButton Pr1;
	ImageButton Pr2;
	ImageButton Pr3;
	ImageButton Pr4;
	ImageButton Pr5;
	int SelectIT = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FRAG = inflater.inflate(R.layout.fr, container, false);
		// ClipListActivity adds the menu items that onOptionsItemSelected answers.
		setHasOptionsMenu(true);
		// The lists are instance fields that outlive the view, so a recreated view starts from an
		// empty list and the first-page cursor.
		items.clear();
		itemIds.clear();		
		LastRow = "0";
		LoadFirst  = true;
		Search = "0";
		try{
			// setBackground exists only from API 16, so older devices use the deprecated setter;
			// any failure is ignored and the layout's own background stays.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
				((RelativeLayout)FRAG.findViewById(R.id.fr)).setBackgroundDrawable(AppSettings.data("backgroundother"));
			}
			else {
				((RelativeLayout)FRAG.findViewById(R.id.fr)).setBackground(AppSettings.data("backgroundother"));
			}
		}
		catch(Exception x){}
	listView = (ListView) FRAG.findViewById(R.id.listallFRAG);
	
	listView.setOnItemClickListener(new HandleClick());
	listView.setOnScrollListener(new AbsListView.OnScrollListener ( ) {
	            @Override
	               public void onScrollStateChanged(AbsListView view, int scrollState) {
	            	
	             
	               }
	             
	               @Override
	               public void onScroll(AbsListView view, int

	               firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem != 0 means a list resting at its top never loads more; the user
				// must scroll first.
				if (totalItemCount != 0 && visibleItemCount != 0 && firstVisibleItem != 0)
				{
				   // Example: 11 rows counting the footer, first visible 4, visible 7 gives 11,
				   // which equals the total, so the next page is requested.
				   int lastInScreen = firstVisibleItem + visibleItemCount;
				// Setting UpdateState before the call stops later scroll callbacks from starting a
				// second request while this one runs; SetData clears it.
				if ((lastInScreen == totalItemCount) && (!UpdateState))
					{
						UpdateState = true;
						FunectionUpdate();
					}
				}
	             
	           }
	});
	
	LinerLoad = (LinearLayout) FRAG.findViewById(R.id.panelupdatelist);
	
	TextView	TEXT = (TextView)FRAG.findViewById(R.id.txtprogressupdate);  
	
	TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));	
	Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(),"font/" + AppSettings.dataString("FontUpdates") + ".ttf"); 
	TEXT.setTypeface(tf);
	
	Bundle data = getArguments();
	// TYPE defaults to 0; type 0 with no search term is the one case in which SetData stores the
	// newest clip id.
	TypeMovi= data.getInt( "TYPE",0);
	
	// A missing or empty search term becomes "0", the value that SetData checks for as "no
	// search".
	Search =data.getString("SEARCH");
	if((Search == null) || (Search.length() == 0)){
		Search = "0";
	}
 	
	// Marks a request as running before the first fetch, so scroll callbacks cannot start another.
	UpdateState = true ;
	
	FunectionUpdate();
	
	return FRAG;
	}
	/**
	 * True while a page request is running, and it stays true after an empty page or a failed
	 * request, so scrolling then asks for nothing more.
	 */
	Boolean UpdateState;
	/**
	 * Data is a flat "~" list of records of four fields: id, name, size and view count. Example:
	 * "12~A~3MB~40~11~B~2MB~7" gives CountRow 2 and LastRow "11"; fields left over past a multiple
	 * of four are ignored. Any exception shows its message in a toast and leaves UpdateState and
	 * LoadFirst as they were.
	 */
	public void SetData(String Data){
		
		try{
		String[] DataResult  = Data.split("~");
		int CountRow  = DataResult.length/4;
		int I = 0,j=0;
		
				 if((LoadFirst) && (Search.compareTo("0")==0) && (TypeMovi==0))  {
					   // parseInt only checks that the first id is numeric; a non-numeric id
					   // throws and the whole page is dropped through the catch.
					   Integer.parseInt(DataResult[0]);
					   InfoDatabase.RunQuery("Update TSettingApp set VAL='" + DataResult[0]+ "' where ID='LastClip'");
					   StoragePaths.CClip = "0";
				 }
		
		// With CountRow 0 the loop adds nothing, j stays 0, and LastRow becomes the first field.
		for (I=0 ; I!= CountRow;I++)
		{
			j = I*4;
			SubjectItem  A = new SubjectItem();
			A.Index = DataResult[j];
			A.TextName = DataResult[j+1];
			A.TextSize = DataResult[j+2];
			A.TxtSubject = DataResult[j+3]+ " بار مشاهده";
			
			// A finished thumbnail carries the "S" suffix: FunectionDownImage writes
			// VIDEOL<id>.zip and renames it only after the download ends.
			String Picture = StoragePaths.PathSave+"/VIDEOL" +DataResult[j] +"S.zip";
			
			
			File S = new File(Picture);
			if(S.exists())
			{
				A.Image = Picture;
		     }
			else {
			    A.Image = null;
			    // An id containing a path separator or NUL is not turned into a file path, and
			    // that item keeps no image.
			    if(isPlainFileNamePart(DataResult[j])){
				// items.size() is read before the add below, so it is the index this item is about
				// to get.
				FunectionDownImage(StoragePaths.bdF()  +"IT/Video/"  +DataResult[j]+".zip",StoragePaths.PathSave+"/VIDEOL" +DataResult[j] +".zip",items.size());
			    }
			}
			itemIds.add(DataResult[j]);
			items.add(A);
			
			
		}
		LastRow = DataResult[j];
		if(LoadFirst){ 
				// The adapter wraps the items list itself, so later pages only append to that list
				// and call notifyDataSetChanged.
				adapter = new PlainListAdapter(FRAG.getContext(),R.layout.vp2, items,AppSettings.dataString("FontLists1"),AppSettings.dataString("FontLists2"),Integer.parseInt(AppSettings.dataString("SizeLists1")),Integer.parseInt(AppSettings.dataString("SizeLists2")),  Color.parseColor(AppSettings.dataString("ColorLists1")),Color.parseColor(AppSettings.dataString("ColorLists2")) );
			
				   View vfooter = getLayoutInflater(null).inflate(R.layout.fot,null);
					
					// The footer is added only when the first page has at least 10 items, and
					// before setAdapter, as ListView requires on older platform versions.
					if(items.size()>=10){
						listView.addFooterView(vfooter, null, false);
					}
				ColorDrawable ColorLine =  new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
				listView.setDivider(ColorLine);
				listView.setDividerHeight(AppSettings.DividerHeight);
				listView.setAdapter(adapter);
		}
		else adapter.notifyDataSetChanged();
		UpdateState = false;
		LoadFirst = false;
	    }
	   catch(Exception x){
		   Toast.makeText(FRAG.getContext(), x.getMessage() , Toast.LENGTH_LONG).show();
	   }
	
	}
	/**
	 * msg.obj is an error code: 0 shows the internet error and 1 the server error; FunectionUpdate
	 * sends only 0. The dialog cannot be cancelled, so the user must choose between retrying the
	 * same page and hiding the loading panel; UpdateState stays true in both cases.
	 */
	Handler HandleErrorUpdate = new Handler(){
	   	 public void  handleMessage(Message msg){
	   		 
	      Integer Data = (Integer) msg.obj;
	      
	      LayoutInflater factory = LayoutInflater.from(FRAG.getContext());
			final View textEntryView = factory.inflate(R.layout.lo, null);
			TextView	TEXT = (TextView)textEntryView.findViewById(R.id.txtprogressupdate);   
			
			Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(),"font/" + AppSettings.dataString("FontUpdates") + ".ttf"); 
			TEXT.setTypeface(tf);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
			builder.setView(textEntryView);
	        AlertDialog AL = builder.create();
	        AL.setCancelable(false);
	        AL.setButton(DialogInterface.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	FunectionUpdate();                    
	            }
	        });
	        AL.setButton(DialogInterface.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	LinerLoad.setVisibility(View.GONE);                   
	            }
	        });
	        switch(Data){
	        case 0:
	        	TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
	        	break;
	        case 1:
	        	TEXT.setText(TextFixer.Tashih(getString(R.string.ServerError)));
	        }
	                 
	        AL.show();

	        
	   	 }
	   };
	/**
	 * Runs on the thread that created the fragment. A null or empty reply means there are no more
	 * rows, so it hides the end-of-list progress bar and leaves UpdateState set.
	 */
	Handler myHandler2 = new Handler()
	   	 {
	   	 public void  handleMessage(Message msg){
	   		 try {
	   			 if(LoadFirst){
	   			   LinerLoad.setVisibility(View.GONE);
	   			 }
	   			 String Data = (String) msg.obj;
	             
	   	    	if((Data!=null) && (Data.compareTo("")!=0)){
	   	    		SetData(Data);
	   	    	}
	   	    	else {	
	   	    		ProgressBar	ProgressLoad = (ProgressBar)FRAG.findViewById(R.id.ProgressEndList);
	   	    		ProgressLoad.setVisibility(View.GONE);
	   	    	}
	   	   }
	   	 catch(Throwable x){
		   
	   	 }
			    	
	   	 }
	   };
	   
	   /**
	    * The request uses the current Search, TypeMovi and LastRow. Any Throwable, including a
	    * network failure, is reported as code 0. The random message "what" value is read by no
	    * handler.
	    */
	   private void FunectionUpdate(){
			
			Thread T = new Thread(new Runnable() {
			    public void run() {
			      try {
			    	  
			      String Data = ServerApi.ListMovi(Search,TypeMovi,LastRow);
			      Message msg = myHandler2.obtainMessage(new Random().nextInt(1000000),Data);
			      myHandler2.sendMessage(msg);
			      
			 	}
			 	catch(Throwable e)
			 	{
			 	   Message msg2 = HandleErrorUpdate.obtainMessage(new Random().nextInt(1000000),Integer.valueOf(0));
			 	  HandleErrorUpdate.sendMessage(msg2);
			 	}
			   }
       });
       T.start();
		
	}
	   Handler myHandler3 = new Handler()
	   	 {
	   	 // Starts another page fetch for any message, without changing UpdateState.
	   	 public void  handleMessage(Message msg){
	   		   FunectionUpdate();
	   	}
	   };
	   Handler myHandlerListApp = new Handler()
	   	 {
	   	 public void  handleMessage(Message msg){
	   		 try {
				 String Data = (String) msg.obj;
				 // Exceptions from parsing or showing the dialog are swallowed.
				 SetDataTypeApp(Data);
	   		 }
				 catch(Throwable e)
	   		 {
						
					}
	   	   }
	   };
	   
	   Handler myHandlerNoServ = new Handler()
	   	 {
	   	 public void  handleMessage(Message msg){
	   		 try {
				 String Data = (String) msg.obj;
				 // A reply of "1" shows nothing; any other text appears in an OK dialog. A null
				 // reply throws and is caught.
				 if(Data.compareTo("1")==0){
					 
				 }
				 else{
					 try{
							new AlertDialog.Builder(FRAG.getContext())
							.setTitle("")
							.setMessage(Data )
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										}
									}).show();
						}
						catch(Throwable e)
						{
							
						} 
				 }
	   		 }
				 catch(Exception e)
	   		 {
						
					}
	   	   }
	   };
	   Handler myHandlerSetImage = new Handler()
	   	 {
	   	 public void  handleMessage(Message msg){
	   		 try {
				 // msg.obj is a list position. On a failed download it is -1, so items.get throws
				 // and the list is left as it was.
				 int Data = (Integer) msg.obj;
				 try {
		    			String Picture = StoragePaths.PathSave+"/VIDEOL" +items.get(Data).Index +"S.zip";
		    			File S = new File(Picture);
		    			if(S.exists()){
		    				adapter.SetImage(Data,Picture);
		    				adapter.notifyDataSetChanged();
		    			}
		    			else 
		    			{
		    				// "n" is passed when the finished file is missing, and the adapter is
		    				// notified in both cases.
		    				adapter.SetImage(Data,"n");
		    				adapter.notifyDataSetChanged();
		    			}
				 }
				 catch(Throwable e)
		    		 {
						
					}
	   		 }
				 catch(Exception e)
	   		 {
						
					}
	   	   }
	   };
	   
	   private static boolean isPlainFileNamePart(String name){
		   // True when the name has no slash, backslash, platform separator or NUL, so it stays a
		   // single file name inside PathSave.
		   return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	   }
	   
	   private void FunectionDownImage(final String PathSource,final String PathSave,final int Position){
				
				Thread T2 = new Thread(new Runnable() {
				    public void run() {
				      try {
				    	 
				    	  
				      Download(PathSource,PathSave);
				      File F = new File(PathSave);
				      // Example: VIDEOL12.zip becomes VIDEOL12S.zip, the name SetData and
				      // myHandlerSetImage look for. The rename result is not checked; the handler
				      // checks whether the file exists.
				      F.renameTo(new File(PathSave.replace(".zip", "S.zip")));
				      Message msg = myHandlerSetImage.obtainMessage(332,Integer.valueOf(Position));
	  		 	      myHandlerSetImage.sendMessage(msg);
				      
				 	}
				 	catch(Throwable e)
				 	{
				 		Message msg = myHandlerSetImage.obtainMessage(332,Integer.valueOf(-1));
		 				myHandlerSetImage.sendMessage(msg);
				 	}
				   }
	     });
	       T2.start();
			
		}
	   
	   private void SetDataTypeApp(String Data){
		    
				    // Data is "~"-separated pairs of id and label. A fixed first entry with id "0"
				    // comes before them, so the dialog's position n maps to LiID index n.
				    String[] Sp = Data.split("~");
				    int CountRow  = Sp.length/2;
				    int I=0,j=0;
		        	List<String> Li = new ArrayList<String>();
		        	List<String> LiID = new ArrayList<String>();
		        	Li.add(TextFixer.Tashih("???????? ??"));
		        	LiID.add("0");
				    for (I=0 ; I!= CountRow;I++)
					{
						j = I*2;
						
						LiID .add(Sp[j]);
						Li.add(TextFixer.Tashih(Sp[j+1]));
						
						
					}
				    
					AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext()); 
					ListAdapter modeAdapter = new ArrayAdapter<String>(FRAG.getContext(),
					R.layout.simple_list_item_1,
					Li);
					builder.setAdapter(modeAdapter,
					  new DialogInterface.OnClickListener() {
					   	
					       public void onClick(DialogInterface arg0, int arg1) {
					       }
					  });
					AlertDialog dialog = builder.create();
					dialog.setTitle(TextFixer.Tashih("???? ????"));
					dialog.show();     
	   }
	   
	   private void Download(String PathSurce, String PathSave) throws IOException {
		   // Only spaces are escaped; other characters in the path are sent as they are.
		   URL u = new URL(PathSurce.replace(" ", "%20"));
		   int downloaded = 0;
		   HttpURLConnection connection = (HttpURLConnection) u.openConnection();
		   File file = new File(PathSave);
		   // An existing file is fetched again only for type 0; otherwise the call waits 4 seconds
		   // for the page that fetches it to rename it, and fails if it is still under this name.
		   if(!file.exists() || TypeMovi == 0){
			   if(file.exists()){
				   // Resume a partial file, or stop if it is already complete
				   downloaded = (int) file.length();
				   // An empty file counts as a new download and gets a plain GET.
				   if(file.length() != 0L){
					   try{
						   connection.connect();
						   // Example: a 500-byte file whose reported length is also 500 is
						   // complete and left alone; if 2000 is reported, a new connection asks
						   // for "bytes=500-".
						   int LEN = connection.getContentLength();
						   if(LEN == file.length()){
							   return;
						   }
						   // The first connection is already connected and cannot take new request
						   // headers, so a fresh one carries the Range header.
						   connection = (HttpURLConnection) u.openConnection();
						   connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
					   }
					   catch(Exception e){
						   throw e;
					   }
				   }
				   else {
					   connection.setRequestMethod("GET");
					   connection.connect();
				   }
			   }
			   else {
				   connection.setRequestMethod("GET");
				   connection.connect();
			   }
			   FileOutputStream fos;
			   // A resumed download appends to the partial file; a new one, or the whole file that a
			   // server ignoring the Range header sends, truncates it.
			   if(downloaded == 0 || connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
				   fos = new FileOutputStream(PathSave);
			   }
			   else {
				   fos = new FileOutputStream(PathSave, true);
			   }
			   BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
			   fos.flush();
			   // Copies in chunks of 1024 bytes until read returns -1, flushing after each chunk.
			   byte[] data = new byte[1024];
			   while(true){
				   int current = in.read(data, 0, 1024);
				   if(current == -1){
					   break;
				   }
				   fos.write(data, 0, current);
				   downloaded += current;
				   fos.flush();
			   }
			   fos.close();
			   in.close();
			   return;
		   }
		   try {
			   Thread.sleep(4000L);
		   }
		   catch(InterruptedException e){
			   e.printStackTrace();
		   }
		   if(file.exists()){
			   throw new IOException("Not complete: " + PathSave);
		   }
	   }
	   
	   class Trancfer{
	    	public int Index;
	    	public int Type ;
	    }
	   
	   /**
	    * arg2 is the row position. The footer is added as not selectable, so the position always
	    * indexes items and itemIds. The first label asks for mode 2, the second for mode 0 and the
	    * third for mode 1, in that order.
	    */
	   public  class HandleClick implements AdapterView.OnItemClickListener 
		{
			  public void onItemClick(final AdapterView<?> arg0, View arg, final int arg2, long arg3) 
		     {
				  
				  String[] Labels = { TextFixer.Tashih("\u067e\u062e\u0634 \u0622\u0646\u0644\u0627\u06cc\u0646"),TextFixer.Tashih(getString(R.string.DownloadFile)),TextFixer.Tashih("\u062f\u0627\u0646\u0644\u0648\u062f \u0627\u0632 \u0637\u0631\u06cc\u0642 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u0646\u06cc\u062c\u0631 \u06af\u0648\u0634\u06cc"), };
			 		new AlertDialog.Builder(FRAG.getContext())
			        .setItems(Labels,
			        new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int whichButton) {
			        	   
			        	   if(whichButton==0){
			        		FunectionDown(itemIds.get(arg2),arg2,2);   
			        	   }
			        	   else if(whichButton==1){
			        		FunectionDown(itemIds.get(arg2),arg2,0);   
			        	   }
			        	   else if(whichButton==2){
				        		FunectionDown(itemIds.get(arg2),arg2,1);   
				        	   }
			          }
			      })
			     .setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), 
			     new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int whichButton) {
			          /* User clicked Cancel */
			      	
			        }
			      })
			       .create().show();
			    
		    	  
		     }
		}
	   
	   Handler myHandlerDownClip = new Handler()
	   	 {
	   	 public void  handleMessage(Message msg){
	   		 // msg.obj is the DownClip reply followed by "~position~mode" from FunectionDown, so
	   		 // the reply must have exactly three fields. Example: "u~x~t" with position 5 and mode
	   		 // 2 gives Fields[3] "5" and Fields[4] "2".
	   		 String[] Fields = ((String)msg.obj).split("~");
	   		 int arg2 = Integer.parseInt(Fields[3]);
	   		 // Mode 0 downloads in-app under the item's name, then opens the progress screen.
	   		 // Errors are swallowed.
	   		 if(Fields[4].compareTo("0")==0){
	   		 try{
		    	String NameDown = (items.get(arg2).TextName);
		    	FileDownloader.DownloadFromUrl(NameDown,Fields[0],FileDownloader.PathFile.Music,true,true,false,FRAG.getContext(),Fields[1]);
		    	Intent I = new Intent(FRAG.getContext(), DownloadProgressActivity.class);
		    	startActivity(I);
		    		
		    	}
		    	catch(Throwable e){}
	   		 }
	   		 else if(Fields[4].compareTo("1")==0){
	   			  
	   			  
	   			  // Mode 1 hands the URL to another app through IntentHelper's chooser, kept out
	   			  // of the recent-apps list.
	   			  Intent I = IntentHelper.OpenURL(Fields[0], "\u062f\u0627\u0646\u0644\u0648\u062f \u0645\u0646\u06cc\u062c\u0631 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f");
	               I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	               startActivity(I);
	   		 }
	   		 else if(Fields[4].compareTo("2")==0){
	   		 // Mode 2 opens PL with the URL and Fields[2] as its text.
	   		 Intent I = new Intent(FRAG.getContext(),PL.class);
	   		I.putExtra("URL", Fields[0]);
	   	    I.putExtra("TEXT", Fields[2]);
	   	    startActivity(I);
	   		 }
	   	 }
	   };
	   String[] ratings = {"0","0","0","0","0"} ;
	   /**
	    * Shows a cancellable progress dialog while ServerApi.ActiveNazar runs on a worker thread,
	    * then passes the reply to myHandlerNoServ; the dialog is dismissed on success and on
	    * failure.
	    */
	   private void FunectionExistService(){

		    	
		    	final ProgressDialog D2 = ProgressDialog.show(FRAG.getContext(), "", TextFixer.Tashih(getString(R.string.MUpdate)));
		    	D2.setCancelable(true);
		    	
		    	TextView text = (TextView)D2.findViewById(android.R.id.message); 
		 	    Typeface tf = Typeface.createFromAsset(D2.getContext().getAssets(),"font/" + AppSettings.dataString("FontUpdates") + ".ttf"); 
		 	    text.setTypeface(tf);
		    	
		    	Thread T = new Thread(new Runnable() {
				    public void run() {
				      try {
				    	 
				    	  
				      String Data = ServerApi.ActiveNazar();
				      Message msg =myHandlerNoServ.obtainMessage(1,Data);
		  	   		 	myHandlerNoServ.sendMessage(msg);
		  	   		 	D2.dismiss();
				 	}
				 	catch(Throwable e)
				 	{
				 	   D2.dismiss();
				 	}  
				   }
	     });
	       T.start();

		}
	   
		    /**
		     * Play is the mode that myHandlerDownClip later switches on, and arg2 is the row to
		     * act on. The error toasts are built here, before the worker thread starts.
		     */
		    private void FunectionDown(final String ID,final int arg2,final int Play){
		    	final ProgressDialog D = ProgressDialog.show(FRAG.getContext(), "", TextFixer.Tashih(getString(R.string.MUpdate)));
		    	
		    	TextView text = (TextView)D.findViewById(android.R.id.message); 
				 Typeface tf = Typeface.createFromAsset(D.getContext().getAssets(),"font/" + AppSettings.dataString("FontUpdates") + ".ttf"); 
				 text.setTypeface(tf);
		    	
	    	     final Toast T2 = Toast.makeText(FRAG.getContext(),TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
		    	 final Toast T4 = Toast.makeText(FRAG.getContext(),TextFixer.Tashih(getString(R.string.ErrorHost)), Toast.LENGTH_LONG);
		    	 
		    	
				Thread T = new Thread(new Runnable() {
				    public void run() {
				      try {
				    	 
				    	  
				      String Data2 = ServerApi.DownClip(ID,Play);
				    	
				      Message msg = myHandlerDownClip.obtainMessage(1,Data2+"~"+arg2+"~"+Play);
		  	   		 	myHandlerDownClip.sendMessage(msg);
		  	   		 	D.dismiss();
				 	}
				 	catch(Throwable e)
				 	{
				 	   D.dismiss();
				 	   // An exception with exactly this message shows the host error; any other
				 	   // failure shows the generic update error.
				 	   if("No route to host".equals(e.getMessage())){
				 		   T4.show(); 
				 	   }
				 	   else T2.show();
				 	}  
				   }
	     });
	       T.start();
			}

		  private void SearchS(){
			  LayoutInflater factory = LayoutInflater.from(FRAG.getContext());
			  // Builds the search dialog from layout q; its button only reads the entered text.
			  final View textEntryView = factory.inflate(R.layout.q, null);
			  AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
			  builder.setView(textEntryView);
			  final TextView T = (TextView)textEntryView.findViewById(R.id.txttxt);
			  builder.setIcon(android.R.drawable.ic_menu_set_as)
			  .setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
			  .setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)),
			  new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface arg0, int arg1) {
					  if(T.getText().toString().compareTo("")==0){
						  
					  }
				  }
			  }).show();
		  }
		  
		  @Override
	      public boolean onOptionsItemSelected( MenuItem item){
			  // Items are matched by their displayed title against the same strings passed through
			  // TextFixer.Tashih, so the menu titles must be built the same way. The Update and
			  // SortTypeApp titles get no action here.
			  if(item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.Update)))!=0){
				  if(item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.RemoveCatch)))==0){
					  final ProgressDialog D2 = ProgressDialog.show(FRAG.getContext(), "", TextFixer.Tashih(getString(R.string.MUpdate)));
					  Thread T = new Thread(new Runnable() {
						  public void run() {
							  try {
								  // Remove the cached .zip files
								  File directory = new File(StoragePaths.PathSave);
								  // Deletes every file in PathSave whose path contains ".zip",
								  // which covers finished thumbnails and partial downloads alike.
								  // A null listing throws and is caught.
								  File[] files = directory.listFiles();
								  for(int i=0;i!=files.length;i++){
									  if(files[i].getPath().indexOf(".zip", 0)>=0){
										  files[i].delete();
									  }
								  }
							  }
							  catch(Exception e){
								  
							  }
						  }
					  });
					  T.start();
					  D2.dismiss();
				  }
				  else if(item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.DownloadForm)))==0){
					  Intent I = new Intent(FRAG.getContext(), DownloadProgressActivity.class);
					  startActivity(I);
				  }
				  else if(item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.SortTypeApp)))!=0){
					  if(item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.SearchFilm)))==0){
						  SearchS();
					  }
					  else if(item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.GiveProg)))==0){
						  FunectionExistService();
					  }
				  }
			  }
			  // Answered here, so a search list over the pager does not act again.
			  return true;
		}
		 
}
