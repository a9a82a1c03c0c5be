/*
 * Shows a paged list of apps fetched from a server, with an optional header of five featured
 * entries, and opens a detail screen when an entry is tapped. onCreateView resets the paging
 * state, reads the fragment arguments and starts FunectionUpdate, which fetches "~"-separated text
 * on a worker thread and posts it to myHandler2. SetData parses that text into SubjectItem rows
 * for the adapter and into summary strings in appInfos; it builds the adapter on the first page
 * and only notifies it on later pages. Missing thumbnails are fetched by FunectionDownImage and
 * reported through myHandlerSetImage, which refreshes a row or a header button. Scrolling to the
 * end requests the next page, and UpdateState keeps loads from overlapping.
 */
package ir.ObvoTix.MainSys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AppListFragment extends Fragment {
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept in FRAG because the handlers, click listeners and dialogs later
		// use it as their Context and to find views.
		FRAG=inflater.inflate(R.layout.fr,container, false);
		// F1ap adds the menu items that onOptionsItemSelected answers.
		setHasOptionsMenu(true);

        // Both lists are fields, so a second view created by the same instance would otherwise
        // append to the old rows and break the index link between apps and appInfos.
        apps.clear();
        appInfos.clear();

        // LastRow "0" starts paging from the beginning, and LoadFirst makes SetData build the
        // adapter and header. Search "0" is the value the rest of the code treats as no search
        // term.
        LastRow = "0";
        LoadFirst =true;
        ShowTop = true;
        Search = "0";
        ShowUpdate = false;
        ExistTopPost=false;

        // If the background cannot be applied, the exception is ignored and the layout keeps its
        // own background.
        try {

            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((RelativeLayout) FRAG.findViewById(R.id.fr)).setBackgroundDrawable(AppSettings.data("backgroundother"));
            } else {
                ((RelativeLayout) FRAG.findViewById(R.id.fr)).setBackground(AppSettings.data("backgroundother"));
            }

        }catch (Exception ex)
        {
        }

        listView= (ListView) FRAG.findViewById(R.id.listallFRAG);
        listView.setOnItemClickListener(new HandleClick());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i){
            }


           @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A zero firstVisibleItem means the top row is on screen. A list short enough to
                // fit without scrolling therefore never asks for a second page from here.
                if (totalItemCount == 0 || visibleItemCount == 0 || firstVisibleItem == 0)
                    return;

                // totalItemCount includes the header and footer views. For example, rows 5 to 10
                // visible gives 5 + 6 = 11, which matches when the list holds 11 items.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // load the next page once the last row is on screen and no load is running
                if((lastInScreen == totalItemCount)&& !UpdateState && !ShowUpdate){
                    // The flag is set before the thread starts, so further onScroll calls during
                    // the same fetch do not start a second request. SetData clears it once a page
                    // has been applied.
                    UpdateState=true;
                    FunectionUpdate();
                }
            }

        });

                    // This panel covers only the first load. myHandler2 hides it after the first
                    // page, and the Cancel button of the error dialog hides it too.
                    LinerLoad=(LinearLayout) FRAG.findViewById(R.id.panelupdatelist);
                    TextView TEXT=  (TextView)  FRAG.findViewById(R.id.txtprogressupdate);
                    TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
                    // The font file is looked up under the assets folder font/, named by the
                    // FontUpdates setting.
                    Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
                    TEXT.setTypeface(tf);

                    // The fragment expects an arguments Bundle. TYPE selects the listing, SEARCH
                    // holds the search text and SHOWUPDATE set to 1 selects update mode.
                    Bundle data = getArguments();
        TypeApk =data.getInt("TYPE" ,0);
        Search =data.getString("SEARCH");
        // A missing or empty search is normalised to "0", which SetData and the header check read
        // as no search.
        if(Search==null || Search.equals(""))
            Search="0";
        // Update mode fetches through ServerApi.ListAppUp. onScroll then never loads more pages,
        // and no footer is added.
        ShowUpdate =data.getInt("SHOWUPDATE" ,0)==1;

                    // This is the first fetch. UpdateState stays true until SetData finishes, so
                    // scrolling cannot start a parallel load.
                    UpdateState =true;
                    FunectionUpdate();



		return FRAG;
	}
	



    /**
     * The adapter stays null until the first page arrives. myHandlerSetImage dereferences it for
     * list rows.
     */
    UpdateListAdapter adapter = null;
    LinearLayout LinerLoad;
    ProgressBar ProgressLoad;

    /**
     * True once the first page carried five featured rows. Those rows are added to appInfos but
     * not to apps, so appInfos runs five entries ahead of apps.
     */
    boolean ExistTopPost;
    /**
     * apps is handed to UpdateListAdapter as its backing list. appInfos holds one summary string
     * per parsed row, featured ones included.
     */
    List<SubjectItem> apps = new ArrayList<SubjectItem>();
    List<String> appInfos   = new ArrayList<String>();
    /**
     * These are the image ids of the five header buttons, indexed 0 to 4. They stay "0" until a
     * featured first page fills them.
     */
    String[] topImageIds={"0","0","0","0","0"};
    ImageButton topButton1;
    ImageButton topButton2;
    ImageButton topButton3;
    ImageButton topButton4;
    ImageButton topButton5;
    ListView listView;

    Button btnUpdate;
    /**
     * LastRow is the id in the first field of the last row parsed, and it is sent to
     * ServerApi.ListApp as the paging position.
     */
    String LastRow;
    Boolean LoadFirst;
    Boolean ShowTop;
    Boolean ShowUpdate;
    String Search;
    Boolean UpdateState;


    /**
     * SelectIT is the ListView position of the last tapped row, header included.
     */
    int SelectIT=-1;
    /**
     * Handlers built in field initialisers are bound to the thread that creates the fragment, so
     * handleMessage runs there and may touch views. msg.obj is an Integer: 0 selects the internet
     * error text and 1 the server error text. FunectionUpdate sends 0.
     */
    final Handler HandleErrorUpdate = new Handler() {
        public void handleMessage(Message msg) {
            Integer Data = (Integer)  msg.obj;

            View textEntryView = LayoutInflater.from(FRAG.getContext()).inflate(R.layout.lo,null);
            TextView TEXT=  (TextView) textEntryView.findViewById(R.id.txtprogressupdate);
            Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
            TEXT.setTypeface(tf);

            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
            builder.setView(textEntryView);
            android.app.AlertDialog dialog = builder.create();

            dialog.setCancelable(false);

            // Retry calls FunectionUpdate with the unchanged LastRow, so the same page is
            // requested again. UpdateState is still true, which keeps scroll loads blocked
            // meanwhile.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    FunectionUpdate();
                }
            });

            // Cancel only hides the loading panel. UpdateState is left true, so scrolling does not
            // start another load after a failure.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LinerLoad.setVisibility(View.GONE);
                }
            });



            // Any other code leaves the text that layout lo provides.
            switch(Data) {
                case 0:TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
                    break;
                case 1:TEXT.setText(TextFixer.Tashih(getString(R.string.ServerError)));

            }

            dialog.show();

        }
    };
        
    /**
     * myHandler2 receives page text from FunectionUpdate on the fragment's thread and hands it to
     * SetData.
     */
    final Handler myHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try
            {

                if(LoadFirst)
                    LinerLoad.setVisibility(View.GONE);

                String Data = (String)  msg.obj;

                // Null page text is treated as the end of the list: the end-of-list spinner is
                // hidden and UpdateState stays true, so no further page is requested.
                if(Data==null)
                {
                    ProgressBar progressBar = (ProgressBar) FRAG.findViewById(R.id.ProgressEndList);
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                SetData(Data);


            }catch (Throwable ex)
            {
            }

        }
    };

    /**
     * myHandlerListApp receives "id~title" text and shows it as a choice dialog through
     * SetDataTypeApp.
     */
    final Handler myHandlerListApp = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try
            {

                String Data = (String)  msg.obj;

                SetDataTypeApp(Data);


            }catch (Throwable ex)
            {
            }

        }
    };


    /**
     * Trancfer.Type picks the target of a finished download. With 2, Index is a position in apps;
     * with 1, Index is a header slot from 0 to 4. Type 0, used for featured rows, has no case, so
     * nothing is redrawn for it.
     */
    final Handler myHandlerSetImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try
            {

                Trancfer Data = (Trancfer) msg.obj;
                try {
                    switch (Data.Type) {
                        case 2: {
                            // FunectionDownImage has already renamed the file to the id plus
                            // "S.zip", so the path is rebuilt from the row's id.
                            adapter.SetImage(Data.Index, StoragePaths.PathSave + "/" + apps.get(Data.Index).Index + "S.zip");
                            adapter.notifyDataSetChanged();

                            break;
                        }
                        case 1: {

                            // The bitmap comes from the renamed file of the featured id stored in
                            // topImageIds for this slot.
                            Bitmap bmp = BitmapFactory.decodeFile(StoragePaths.PathSave + "/" + topImageIds[Data.Index] + "S.zip");

                            switch (Data.Index) {
                                case 0:
                                    topButton1.setImageBitmap(bmp);
                                    break;
                                case 1:
                                    topButton2.setImageBitmap(bmp);
                                    break;
                                case 2:
                                    topButton3.setImageBitmap(bmp);
                                    break;
                                case 3:
                                    topButton4.setImageBitmap(bmp);
                                    break;
                                case 4:
                                    topButton5.setImageBitmap(bmp);
                                    break;

                            }

                            break;
                        }
                    }
                }catch (Throwable ex)
                {
                }

            }catch (Exception ex)
            {
            }


        }
    };
        
        
    /**
     * TypeApk comes from the TYPE argument. Value 0 is the default listing that may show the
     * featured header. It is passed to ServerApi.ListApp and also changes how Download treats
     * existing files.
     */
    int TypeApk;
    /**
     * Any message posted here starts a fetch with the current paging state.
     */
    final Handler myHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        		FunectionUpdate();

        }
    };

    /**
     * The text returned by ServerApi.ActiveNazar is shown in a dialog with an OK button.
     */
    final Handler myHandlerNoServ = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                String Data = (String) msg.obj;

                // "1" means there is nothing to show
                if (Data.compareTo("1") != 0) {

                    try {

                        new AlertDialog.Builder(FRAG.getContext())
                                .setTitle("")
                                .setMessage(Data)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                })
                                .show();
                    }catch (Throwable ex)
                    {}

                }

            } catch (Exception ex) {


            }

        }
    };
        





	/**
	 * Trancfer travels with an image download so the handler knows where the result belongs. Type
	 * 0 marks a featured row, 1 a header button and 2 a list row.
	 */
	class Trancfer
	{
		
		public int Index;
		public int Type;
	}

	View FRAG;
	public class HandleClick implements
			ListView.OnItemClickListener {

		/**
		 * arg2 is the ListView position, which counts the header view when one has been added.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
                    
                    Intent intent;
            
            // When the header exists it takes position 0, so the first real row arrives as arg2 =
            // 1. That maps to apps index 0 and to appInfos index 1 + 4 = 5, the first entry after
            // the five featured rows.
            intent = new Intent(FRAG.getContext(), MainActivity2.class);

            // the featured entries at the head of appInfos are not list rows
            MainActivity2.Data=appInfos.get(arg2+(ExistTopPost?4:0));
            startActivity(intent);

            SelectIT = arg2;
		}
	}

    /**
     * Shows a dialog whose text field comes from layout q. The positive button's handler reads the
     * entered text.
     */
    private void SearchS() {

        View textEntryView = LayoutInflater.from(FRAG.getContext()).inflate(R.layout.q, null);
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
        builder.setView(textEntryView);

        final TextView searchText = (TextView) textEntryView.findViewById(R.id.txttxt);

        builder.setIcon(android.R.drawable.ic_menu_set_as)
                .setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
                .setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        if (searchText.getText().toString().compareTo("")==0) {

                        }
                    }
                })

                .show();

    }


    /**
     * Each call starts a new worker thread. In normal mode it asks ServerApi.ListApp for 10 "NEW"
     * rows after LastRow, filtered by Search and TypeApk. In update mode it calls
     * ServerApi.ListAppUp instead. Any Throwable is reported to HandleErrorUpdate with code 0.
     */
    private void FunectionUpdate()
    {
        new Thread(new Runnable() {
            public void run() {
                try {

                    final   String Data;

                    if(!ShowUpdate) {
                        Data = ServerApi.ListApp(Search, TypeApk, "NEW", LastRow, "10");
                    }else
                    {
                        // Clearing ShowTop here keeps the featured header branch of SetData from
                        // applying to update-mode data.
                        ShowTop=false;
                        Data = ServerApi.ListAppUp();
                    }

                    // The random what value is never read, because myHandler2 uses only obj.
                    Message msg = myHandler2.obtainMessage(new Random().nextInt(1000000),Data);
                    myHandler2.sendMessage(msg);

                } catch (Throwable ex) {

                    Message msg = HandleErrorUpdate.obtainMessage(new Random().nextInt(1000000),0);
                    HandleErrorUpdate.sendMessage(msg);

                }
            }
        }).start();


    }

    /**
     * The image is downloaded under its ".zip" name and renamed to "S.zip" only after Download
     * returns. SetData's existence check therefore finds only finished files. On any failure no
     * message is posted and the image stays unset.
     */
    private void FunectionDownImage(final String PathSource, final String PathSave, final Trancfer transfer) {

        new Thread(new Runnable() {
            public void run() {
                try {

                    Download(PathSource,PathSave);
                    File OldFile=new File(PathSave);
                    // For example, ".../123.zip" becomes ".../123S.zip".
                    OldFile.renameTo(new File(PathSave.replace(".zip","S.zip")));

                    // what is set to the slot index, but the handler reads only obj.
                    Message msg = myHandlerSetImage.obtainMessage(transfer.Index, transfer);
                    myHandlerSetImage.sendMessage(msg);

                } catch (Throwable ex) {
                }
            }
        }).start();
    }

    /**
     * Text such as "3~A~7~B~x" splits into 5 parts, so CountRow is 2 and the unpaired trailing "x"
     * is ignored. A fixed first entry with id "0" always precedes the server's titles.
     */
    private void SetDataTypeApp(String Data) {
        // pairs of id~title
        String[] parts = Data.split("~");
        int CountRow = parts.length / 2;
        List<String> titles = new ArrayList<String>();
        List<String> titleIds = new ArrayList<String>();
        titles.add(TextFixer.Tashih("???????? ??"));
        titleIds.add("0");
        for (int i = 0; i != CountRow; i++) {
            int j = i * 2;
            titleIds.add(parts[j]);
            titles.add(TextFixer.Tashih(parts[j + 1]));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
        ListAdapter modeAdapter = new ArrayAdapter<String>(FRAG.getContext(), R.layout.simple_list_item_1, titles);
        builder.setAdapter(modeAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(TextFixer.Tashih("???? ????"));
        dialog.show();
    }

    /**
     * On a normal page each row has 7 fields: 0 id, 1 name, 2 size text, 3 subject text, 4 and 5
     * two vote counts, and 6 a count or "-1". The row count is the field count divided by 7, so
     * any incomplete trailing row is dropped.
     */
    public void SetData(String Data)
    {
        try
        {
            String[] DataResult ;
            int CountRow;
            // The featured layout is expected only on the first page of the default listing,
            // meaning no search, TypeApk 0 and not update mode.
            if(LoadFirst && Search.compareTo("0")==0 && TypeApk==0 && ShowTop && !ShowUpdate)
            {
                // In this layout each of the first five rows has an eighth field holding the
                // featured image id, at positions 7, 15, 23, 31 and 39.
                DataResult = Data.split("~");

                // the first five rows carry an extra field with the featured image id
                topImageIds[0]=DataResult[7];
                topImageIds[1]=DataResult[15];
                topImageIds[2]=DataResult[23];
                topImageIds[3]=DataResult[31];
                topImageIds[4]=DataResult[39];

                // Dropping the five extra fields (by position, last first) makes every row 7 wide
                // again. For example, 5 rows of 8 plus 5 rows of 7 is 75 fields; after stripping
                // that is 70 fields, which is 10 rows.
                List<String> Fields = new ArrayList<String>(Arrays.asList(DataResult));
                for (int k = 39; k > 0; k -= 8)
                    Fields.remove(k);
                DataResult = Fields.toArray(new String[0]);


                CountRow=DataResult.length/7;

                ExistTopPost=true;

                // Position 35 is the id of row 5, the first row after the featured ones, and it is
                // stored as the LastApp setting. parseInt requires that id to be numeric;
                // otherwise the catch below abandons the whole page.
                int LastApp=Integer.parseInt(DataResult[35]);
                InfoDatabase.RunQuery("Update TSettingApp set VAL='" + DataResult[35] + "' where ID='LastApp'");


                StoragePaths.App="0";

            }else {
                DataResult = Data.split("~");
                CountRow = DataResult.length / 7;
            }

            // j is declared outside the loop so that LastRow can read the last row's offset
            // afterwards. With zero rows j stays 0 and LastRow becomes the first field.
            int j=0;

            // each row has 7 fields
            for (int i = 0; i != CountRow; i++) {

                j=i*7;
                SubjectItem subject = new SubjectItem();

                subject.TextName=DataResult[j+1];

                // "-1" in field 6 shows the size text alone. Any other value is appended to it,
                // followed by a fixed suffix.
                if(DataResult[j+6].compareTo("-1")==0)
                    subject.TextSize=DataResult[j+2];
                 else
                    subject.TextSize=DataResult[j+2]+DataResult[j+6]+" دانلود";


                subject.TxtSubject=DataResult[j+3];
                subject.Index=DataResult[j+0];

                // A thumbnail already cached under the id plus "S.zip" is used directly; otherwise
                // a download is started.
                String path = StoragePaths.PathSave + "/" + DataResult[j]+"S.zip";
                File imgFile     = new File(path);

                if (imgFile.exists()) {
                    subject.Image = path;
                } else {

                    subject.Image = null;

                    Trancfer transfer = new Trancfer();
                    transfer.Index = i;
                    // On the featured first page, rows 0 to 4 get Type 0. Other rows get Type 2
                    // with Index set to apps.size(), which is the position the row takes when it
                    // is added further down. For example, with 10 rows already in apps the new row
                    // gets index 10.
                    if(ExistTopPost && i < 5  && LoadFirst)
                        transfer.Type = 0;
                    else
                    {
                        if(ExistTopPost)
                            transfer.Index=apps.size();
                        else
                            transfer.Index=apps.size();

                        transfer.Type = 2;
                    }

                    // The source URL is StoragePaths.bdF() followed by fixed pieces from
                    // ResourceStrings and the row id with ".zip". The file is saved under the same
                    // id in StoragePaths.PathSave.
                    FunectionDownImage(StoragePaths.bdF() +
                             ResourceStrings.tv(1) +
                                    ResourceStrings.tv(16) +
                                    ResourceStrings.tv(11) +
                                    ResourceStrings.tv(28) +
                                    ResourceStrings.tv(9) +
                                    ResourceStrings.tv(3) +
                                    ResourceStrings.tv(15) +
                                    ResourceStrings.tv(28) +
                                    DataResult[j + 0] + ".zip"

                            , StoragePaths.PathSave + "/"
                            + DataResult[j + 0] + ".zip", transfer);
                }

                // percentage of positive votes, 100 until there are at least 10 votes
                int Cuser = Integer.parseInt(DataResult[j + 4]) + Integer.parseInt(DataResult[j + 5]);
                // CoEM is the share of field 4 in the two vote counts. For example, 18 and 2 give
                // 20 votes and CoEM = 5 × 18 = 90. With fewer than 10 votes CoEM stays 100.
                double CoEM = 100;

                if(Cuser>=10 && Cuser!=0) {
                    CoEM = (100 / (double) Cuser) * Integer.parseInt(DataResult[j+4]);
                }

                // Each band has an exclusive lower bound: 85 gives e45 and 80 gives e4. Values of
                // 10 or less but above 1 give e05, and 1 or less gives e0.
                if(CoEM>=90)
                {
                    subject.IDImageEM="e5";
                }else if(CoEM<90 && CoEM>80)
                {
                    subject.IDImageEM="e45";
                }else if(CoEM<=80 && CoEM>70)
                {
                    subject.IDImageEM="e4";
                }else if(CoEM<=70 && CoEM>60)
                {
                    subject.IDImageEM="e35";
                }else if(CoEM<=60 && CoEM>50)
                {
                    subject.IDImageEM="e3";
                }
                else if(CoEM<=50 && CoEM>40)
                {
                    subject.IDImageEM="e25";
                }
                else if(CoEM<=40 && CoEM>30)
                {
                    subject.IDImageEM="e2";
                }
                else if(CoEM<=30 && CoEM>20)
                {
                    subject.IDImageEM="e15";
                }
                else if(CoEM<=20 && CoEM>10)
                {
                    subject.IDImageEM="e1";
                }
                else if(CoEM<=10 && CoEM>1)
                {
                    subject.IDImageEM="e05";
                }
                else
                {
                    subject.IDImageEM="e0";
                }

                // The summary is "id~name~size~subject~field6~CoEM~", with CoEM printed as a
                // double such as "100.0". This string is what MainActivity2.Data receives on a
                // tap.
                appInfos.add(DataResult[j+0]+"~"+DataResult[j+1]+"~"+DataResult[j+2]+"~"+DataResult[j+3]+
                        "~"+DataResult[j+6]+"~"+CoEM+"~");

                // Featured rows of the first page are kept out of apps because they appear only as
                // header buttons.
                if(!ExistTopPost || i >= 5  || !LoadFirst) {
                    apps.add(subject);
                }

            }

            LastRow = DataResult[j];

            // Only the first page builds the adapter. Unparseable list settings throw inside
            // parseInt or parseColor, and the catch below ends SetData.
            if(LoadFirst)
            {

                adapter = new UpdateListAdapter(FRAG.getContext(), R.layout.v,
                        apps,AppSettings.dataString("FontLists1"),AppSettings.dataString("FontLists2"),
                        Integer.parseInt(AppSettings.dataString("SizeLists1")),
                        Integer.parseInt(AppSettings.dataString("SizeLists2")),
                        Color.parseColor(AppSettings.dataString("ColorLists1")),
                        Color.parseColor(AppSettings.dataString("ColorLists2")));


                View vheader = getLayoutInflater(null).inflate(R.layout.vv, null);
                View vfooter = getLayoutInflater(null).inflate(R.layout.fot, null);

                // The footer appears only when the first page filled apps with at least 10 rows.
                // On a featured page only rows after the fifth count, so 10 rows give apps.size()
                // 5 and no footer.
                if(apps.size()>=10 && !ShowUpdate) {
                    listView.addFooterView(vfooter, null, false);
                }


                // The header and footer are added before setAdapter at the end of this block,
                // because older Android versions accept them only before an adapter is set.
                if (ShowTop && !ShowUpdate && TypeApk==0 && Search.compareTo("0")==0)
                     listView.addHeaderView(vheader, null, false);


                // The buttons are wired even when the header is not shown. Their listeners open
                // appInfos entries 0 to 4, which are the featured rows.
                topButton1 = (ImageButton) vheader.findViewById(R.id.IMA1);
                topButton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        Intent intent = new Intent(FRAG.getContext(), MainActivity2.class);
                        MainActivity2.Data = appInfos.get(0);
                        startActivity(intent);

                    }
                });

                topButton2 = (ImageButton) vheader.findViewById(R.id.IMA2);
                topButton2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent intent = new Intent(FRAG.getContext(), MainActivity2.class);
                        MainActivity2.Data = appInfos.get(1);
                        startActivity(intent);
                    }
                });

                topButton3 = (ImageButton) vheader.findViewById(R.id.IMA3);
                topButton3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent intent = new Intent(FRAG.getContext(), MainActivity2.class);
                        MainActivity2.Data = appInfos.get(2);
                        startActivity(intent);
                    }
                });

                topButton5 = (ImageButton) vheader.findViewById(R.id.IMA5);
                topButton5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent intent = new Intent(FRAG.getContext(), MainActivity2.class);
                        MainActivity2.Data = appInfos.get(4);
                        startActivity(intent);
                    }
                });

                topButton4 = (ImageButton) vheader.findViewById(R.id.IMA4);
                topButton4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent intent = new Intent(FRAG.getContext(), MainActivity2.class);
                        MainActivity2.Data = appInfos.get(3);
                        startActivity(intent);
                    }
                });


                // Each header slot shows its cached image at once or starts a Type 1 download that
                // myHandlerSetImage applies later.
                for(int i=0;i!=5;i++)
                {
                    String path = StoragePaths.PathSave + "/" + topImageIds[i]+"S.zip";
                    File imgFile     = new File(path);

                    if (imgFile.exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(path);

                        switch (i) {
                            case 0:
                                topButton1.setImageBitmap(bmp);
                                break;
                            case 1:
                                topButton2.setImageBitmap(bmp);
                                break;
                            case 2:
                                topButton3.setImageBitmap(bmp);
                                break;
                            case 3:
                                topButton4.setImageBitmap(bmp);
                                break;
                            case 4:
                                topButton5.setImageBitmap(bmp);
                                break;
                        }

                    }
                    else
                    {


                        Trancfer transfer=new Trancfer();
                        transfer.Index=i;
                        transfer.Type=1;

                        // The URL uses a different sequence of ResourceStrings pieces from the
                        // list rows, followed by the featured id and ".zip".
                        FunectionDownImage(StoragePaths.bdF() +
                                ResourceStrings.tv(9) +
                                ResourceStrings.tv(20) +
                                ResourceStrings.tv(28) +
                                ResourceStrings.tv(1) +
                                ResourceStrings.tv(16) +
                                ResourceStrings.tv(11) +
                                ResourceStrings.tv(28) +
                                topImageIds[i]+ ".zip",

                                StoragePaths.PathSave + "/" + topImageIds[i]+ ".zip",transfer);
                    }


                }

                ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
                listView.setDivider(ColorLine);
                listView.setDividerHeight(AppSettings.DividerHeight);

                // Setting the adapter comes last so that the header, footer and divider are
                // already in place.
                listView.setAdapter(adapter);
            }
            else
            {

                // Later pages appended their rows to apps, which the adapter shares, so a
                // notification is enough to show them.
                adapter.notifyDataSetChanged();

            }

              // These flags are reset only after a successful parse. An exception leaves
              // UpdateState true, which blocks further scroll loads.
              UpdateState = false;
            LoadFirst = false;
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Items are matched by their title text against resource strings passed through
     * TextFixer.Tashih, so menu titles have to be produced the same way.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.Update)))==0){
		
		}
		else if(item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.RemoveCatch)))==0){ 

			 // The deletion runs on a worker thread while the progress dialog is shown.
			 final ProgressDialog progressDialog = ProgressDialog.show(FRAG.getContext(), "", TextFixer.Tashih(getString(R.string.MUpdate)));
		new Thread(new Runnable() {
			public void run() {
				try {
					
					File directory = new File(StoragePaths.PathSave);
					// listFiles returns null when the directory does not exist. The resulting
					// exception is caught and nothing is deleted.
					File[] files = directory.listFiles();
					
					for (int i = 0; i != files.length; i++) {
						
						// The match is ".zip" anywhere in the path, so both finished "S.zip"
						// thumbnails and files still under their download name are removed.
						if( files[i].getPath().indexOf(".zip", 0) >= 0)
						{
							
							files[i].delete();
							
						}
						
					}
					
				} catch (Exception ex) {

				}
			}
		}).start();
		
		 progressDialog.dismiss();
		}
        else if (item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.DownloadForm))) == 0) {
            Intent intent;
            // Opens the screen that shows download progress.
            intent = new Intent(FRAG.getContext(), DownloadProgressActivity.class);
            startActivity(intent);
        }else if (item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.SortTypeApp))) == 0) {

        } else if (item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.SearchFilm))) == 0) {

            SearchS();
        } else if (item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.GiveProg))) == 0) {
            // Asks the server for a message and shows it through myHandlerNoServ.
            FunectionExistService();
        }
        // Answered here, so a second list under the same menu does not act again.
        return true;
    }


    /**
     * Shows a cancelable progress dialog in the update font, then fetches ServerApi.ActiveNazar on
     * a worker thread. The result is posted to myHandlerNoServ, and the dialog is dismissed on
     * success and on failure.
     */
    private void FunectionExistService() {

        final ProgressDialog progressDialog = ProgressDialog.show(FRAG.getContext(), "", TextFixer.Tashih(getString(R.string.MUpdate)));

        progressDialog.setCancelable(true);

        // The default ProgressDialog shows its text in android.R.id.message, and the view exists
        // only after show() has built the dialog.
        TextView text = (TextView) progressDialog.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(progressDialog.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        text.setTypeface(tf);

        new Thread(new Runnable() {
            public void run() {
                try {

                    final   String Data;

                    Data = ServerApi.ActiveNazar();

                     Message msg = myHandlerNoServ.obtainMessage(1,Data);
                     myHandlerNoServ.sendMessage(msg);

                    progressDialog.dismiss();

                } catch (Throwable ex) {

                    progressDialog.dismiss();

                }
            }
        }).start();
    }

    /**
     * Spaces are the only characters escaped in the URL. A missing or empty file gets a plain GET.
     * A non-empty file is first checked against the server's length and then either left as it is
     * or resumed with a Range request.
     */
    private void Download(String PathSurce,String PathSave) throws IOException {

        URL url = new URL(PathSurce.replace(" ","%20"));
        int downloadedSize=0;
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        File file = new File(PathSave);

        // With TypeApk non-zero, an existing file is never fetched again. The call waits four
        // seconds for the list that fetches it to rename it, and fails if it is still under this
        // name, so the caller does not rename a partial file.
        if (file.exists() && TypeApk != 0) {
            try {
                Thread.sleep(4 * 1000);


            } catch (InterruptedException e) {

                e.printStackTrace();
            }

            if (file.exists())
                throw new IOException("Not complete: " + PathSave);
            return;
        }

        if (file.exists()) {
            downloadedSize = (int) file.length(); // size of the part already downloaded

            if(file.length()!=0) {

                // resume from the end of the partial file unless it is already complete
                try {
                    urlConnection.connect();
                    int X2 = urlConnection.getContentLength();

                    // For example, a 4096-byte file against a Content-Length of 4096 downloads
                    // nothing, and the caller goes on to rename it. An unknown length of -1 never
                    // matches, so the ranged request follows.
                    if (X2 == file.length())
                        return;

                    // A new connection is opened because request headers cannot be set on a
                    // connection that is already connected.
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                }catch (Exception ex){throw ex;}

            }
            else
            {
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
            }

        }
        else
        {
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

        }


        // The ranged connection is not connected yet. The getResponseCode call below sends its
        // request.
        FileOutputStream fos;

        // downloadedSize is non-zero only when resuming. Append mode then keeps the bytes already
        // on disk in front of the ranged response; a server ignoring the Range header sends the
        // whole file, which is written from the start.
        if(downloadedSize==0 || urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            fos = new FileOutputStream(PathSave);
        }else {
            fos = new FileOutputStream(PathSave, true);
        }
        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

        fos.flush();

        // The body is copied in chunks of up to 1024 bytes. downloadedSize accumulates the file's
        // total size on disk.
        byte[] data = new byte[1024];
        int x = 0;

        while ((x = in.read(data, 0, 1024)) != -1) {

            fos.write(data, 0, x);
            downloadedSize += x;

            fos.flush();
        }


        // The file stays under its ".zip" name. Renaming it to "S.zip" is left to
        // FunectionDownImage.
        fos.close();
        in.close();

    }



}
