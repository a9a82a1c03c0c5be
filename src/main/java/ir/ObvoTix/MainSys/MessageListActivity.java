/*
 * Shows a paged list of rows for the list code in CodeList, fetched from the server on background
 * threads and handed to the UI thread through Handler messages. FunectionUpdate asks for the page
 * after LastID, and myHandler2 passes the "~"-separated reply to SetDataPic. SetDataPic appends
 * rows to picItems and itemKeys, starts thumbnail downloads through FunectionDownImage, and clears
 * UpdateState so the scroll listener may ask for the next page. Tapping a row opens HandleClick's
 * choice menus, which lead to editing, removing, voting, attaching a file through a small storage
 * browser, or fetching an attachment link through FunectionCreateLink and myHandler33. CodeList,
 * Title, Sorting and Access are static, so they outlive any one instance, and several actions
 * restart the activity to reload the list from its first page.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MessageListActivity extends Activity
{
    /**
     * "-1" means no list is chosen. onCreate then restores CodeList and Title from StateStorage
     * and finishes if CodeList is still "-1"; any other value is saved there instead.
     */
    public static String CodeList = "-1";
    public static String Title = "";
    /**
     * Set true when the last field of a page reply is "1" and reset to false at the start of every
     * onCreate. Together with ListActivity.CodeShow it decides whether the answer button and the
     * answer menu entry appear.
     */
    static Boolean Access = false;

    public  static  Boolean TopPost = false;
    /**
     * -1 means not loaded yet. onCreate reads it once from the TSettingApp row 'SortQ', or uses 2
     * when that row is missing. Valid values 1 to 3 are the sort dialog's index plus one, and the
     * value is sent with every ListQR request.
     */
    public static  int Sorting = -1;

    /**
     * The storage browser dialog for the folder shown now. Each navigation step builds a new
     * dialog and stores it here, and the button and row listeners dismiss whatever this field
     * holds when they run.
     */
    AlertDialog fileDialog;
    Cursor cursor;

    LinearLayout LinerLoad;

    ListView listView;

    /**
     * Row texts used when picMode is not 1; SetData fills it in step with itemKeys.
     */
    List<String> itemTexts = new ArrayList<String>();
    /**
     * Rows used when picMode is 1; SetDataPic fills it, and HandleClick reads its Text at the
     * tapped position in both modes.
     */
    List<ITemTextAndPic> picItems = new ArrayList<>();
    /**
     * One key per row as "<flag>~<ID>". A flag of "0" marks the user's own row in HandleClick, and
     * the ID is used for edit, remove, vote and profile calls. It is indexed by list position, the
     * same as the row lists.
     */
    List<String> itemKeys = new ArrayList<>();

    /**
     * True until the first page has built the adapter and set it on the list; later pages only
     * notify the existing adapter. myHandler2 also hides the loading panel only while this is
     * true.
     */
    Boolean First = true;
    /**
     * The sort dialog's pending choice. It is copied into Sorting only when the dialog is
     * confirmed, so cancelling leaves Sorting unchanged.
     */
    int LastSorting = -1;

    /**
     * Page size sent to the server. SetDataPic compares row counts with the literal 10, so the two
     * must be changed together.
     */
    String Count = "10";
    /**
     * ID of the last row received, "0" before the first page. It is sent to ListQR as the paging
     * position, and while it is not "0" the first row of each reply is not added to the lists.
     */
    String LastID = "0";
    View vfooter = null;
    TextListAdapter2 adapter = null;

    /**
     * 1 selects picItems and adapterPic in HandleClick; any other value selects itemTexts and
     * adapter. It is also sent with each ListQR request.
     */
    int picMode=1;
    PlasMinesAdapter adapterPic = null;


    /**
     * True while a page request is pending or no further page is expected. The scroll listener
     * calls FunectionUpdate only while this is false, and only SetDataPic clears it, after a full
     * page arrives.
     */
    Boolean UpdateState = false;

    /**
     * Entries of the folder the browser shows; list positions in the dialog index directly into
     * this list, so it is rebuilt before each dialog is created.
     */
    List<RecordMenuFile> listORG = new ArrayList<>();

    /**
     * Created by the first FunectionManagerFile call and reused for every deeper or upper folder;
     * it is dismissed when a file is picked or the browser is cancelled.
     */
    ProgressDialog progressDialog = null;

    /**
     * Index chosen in whichever single-choice dialog is open. HandleClick's dialogs rewrite it and
     * shift it down for entries they prepend, and myHandler33 reads it when an attachment link
     * arrives.
     */
    int ChoiceIndex = 0;
    /**
     * Reset to false on every row tap; the other-user menu branches test it together with
     * ChoiceIndex.
     */
    Boolean Nazzar = false;

    /**
     * ID field of the tapped row's key. It is the target of edit, remove, friend request and
     * profile actions, and RunSelectorFile saves it under "SysUpQ" for the later upload.
     */
    String IDSelectRow = "";

    /**
     * True when the other-user menu for the tapped row includes the download entry. Every later
     * entry then sits one index further down, so the confirm handler subtracts one.
     */
    Boolean ISDownloadZ = false;
    /**
     * True when another user's tapped row text contains no "+". Such rows get the short menu of
     * friend request, profile and send text.
     */
    Boolean RecordFirst = false;
    /**
     * Receives the reply of FunectionCreateLink on the UI thread, split on "~". Field 0 is the
     * file URL, and field 2 is passed to FileDownloader as its last argument. ChoiceIndex still holds
     * the choice made in the download dialog, so it must not be reused between that choice and
     * this reply. A value of 1 hands the URL to the phone's download manager (an app chooser);
     * anything else starts the in-app download and opens DownloadProgressActivity.
     */
    Handler myHandler33 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                String[] Datas = Data.split("~");

                if (ChoiceIndex == 1) {
                    Intent intent = IntentHelper.OpenURL(Datas[0], "دانلود منیجر را انتخاب نمایید");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                } else {
                    try {
                        FileDownloader.DownloadFromUrl("فایل ضمیمه", Datas[0], FileDownloader.PathFile.OtherDownload, true, true, false, MessageListActivity.this, Datas[2]);

                        Intent I = new Intent(MessageListActivity.this, DownloadProgressActivity.class);
                        startActivity(I);
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    } catch (Throwable e) {

                    }
                }
            } catch (Exception e) {

            }

        }
    };


    /**
     * Shown after FunectionUpdate fails. The message's obj is an Integer: 0 selects the connection
     * text and 1 the server text, and any other value leaves the inflated layout text. The
     * positive button retries the same page, and the negative one only hides the loading panel.
     */
    Handler HandleErrorUpdate = new Handler() {
        public void handleMessage(Message msg) {
            // FunectionUpdate puts a random number in msg.what and the error code in obj, so only
            // obj is read here.
            Integer Data = (Integer) msg.obj;

            View textEntryView = LayoutInflater.from(MessageListActivity.this).inflate(
                    R.layout.lo, null);
            TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);

            Typeface tf = Typeface.createFromAsset(TEXT.getContext()
                    .getAssets(), "font/" + AppSettings.dataString ("FontUpdates") + ".ttf");
            TEXT.setTypeface(tf);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    MessageListActivity.this);
            builder.setView(textEntryView);
            AlertDialog AL = builder.create();
            // Not cancelable, so the dialog closes only through one of its two buttons.
            AL.setCancelable(false);
            AL.setButton(android.app.AlertDialog.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            FunectionUpdate();
                        }
                    });
            AL.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LinerLoad.setVisibility(View.GONE);
                        }
                    });
            switch (Data) {
                case 0:
                    TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
                    break;
                case 1:
                    TEXT.setText(TextFixer.Tashih(getString(R.string.ServerError)));
                    break;
            }
            AL.show();

        }
    };


    /**
     * Receives "Code~Data~First" from FunectionEdit and opens SendMessageActivity in edit mode.
     * The row code and the First flag go into the "EQ~`" title string, and the server's text
     * becomes the message to edit.
     */
    Handler myHandlerEdit = new Handler() {
        public void handleMessage(Message msg) {

            String Data = (String) msg.obj;
            String[] Data2 = Data.split("~");
            Intent I = new Intent(MessageListActivity.this, SendMessageActivity.class);
            I.putExtra("StringTitleAdminShowUSer", TextFixer.Tashih("سیستم ویرایش بخش سوالات"));
            I.putExtra("StringTitle", "EQ~`" + Data2[0] + "~" + Data2[2] + "~");
            I.putExtra("Message", Data2[1]);
            I.putExtra("EnableS", true);
            startActivity(I);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            // Makes onResume restart this activity after the editor returns, so the list is
            // reloaded with the edited text.
            RefResume = true;
        }
    };
    /**
     * Receives each page reply from FunectionUpdate on the UI thread. A null or empty reply means
     * there are no more rows, so the end-of-list progress bar is hidden, and UpdateState stays
     * true so scrolling asks for nothing further.
     */
    Handler myHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The loading panel belongs to the first request only; later pages use the footer
                // progress bar instead.
                if (First) {
                    LinerLoad.setVisibility(View.GONE);
                }
                String Data = (String) msg.obj;

                if (Data == null || Data.compareTo("") == 0) {
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.ProgressEndList);
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    SetDataPic(Data);

                }
            } catch (Throwable a) {

            }
        }
    };
    /**
     * Set before opening screens whose changes should show up in this list; onResume then restarts
     * the activity once and clears it.
     */
    Boolean RefResume = false;

    /**
     * The back key clears Title and closes this screen; the key event is still passed to the
     * superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            // Title is static, so the next instance would otherwise show this title unless Title
            // is set again before it starts.
            Title = "";
            onLowMemory();
            finish();
        }
        return super.onKeyDown(KeyCode, event);
    }

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {

        // Sets the process-wide default handler, so uncaught exceptions on any thread, including
        // the loader threads below, go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        super.onCreate(savedInstanceState);
        // Thumbnails are cached under this folder by SetDataPic and FunectionDownImage, so it must
        // be set before the first page arrives; onResume sets it again.
        StoragePaths.PathSave = getFilesDir().getAbsolutePath();
        AppSettings.manager = getPackageManager();

        ServerApi.activeContext = this;
        setContentView(R.layout.frr);

        // A value of "-1" means this start came without a chosen list, so both values are read
        // back from the state saved under this class name. Otherwise they are saved, so a later
        // start with "-1" finds them.
        if (CodeList.compareTo("-1") == 0) {
            CodeList = StateStorage.ReadState(this.getClass().getName())[0];
            Title = StateStorage.ReadState(this.getClass().getName())[1];
        } else {
            String[] SSt = new String[]{CodeList, Title};
            StateStorage.SaveState(SSt, this.getClass().getName());
        }


        setTitle(TextFixer.Tashih(Title));


        Access = false;

        // finish() only schedules the close, so the rest of onCreate, including the first
        // FunectionUpdate, still runs.
        if (CodeList.compareTo("-1") == 0)
            finish();

        LinerLoad = (LinearLayout) findViewById(R.id.panelupdatelist);


        TextView TEXT = (TextView) findViewById(R.id.txtprogressupdate);
        TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));

        Typeface tf = Typeface.createFromAsset(TEXT.getContext()
                .getAssets(), "font/" + AppSettings.dataString ("FontUpdates") + ".ttf");
        TEXT.setTypeface(tf);

        listView = (ListView) findViewById(R.id.listallFRAG);

        // Row taps go to HandleClick, which reads picItems and itemKeys at the tapped position.
        listView.setOnItemClickListener(new HandleClick());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Nothing is loaded while the list is empty or its first row is still at the top,
                // so paging starts only after the user scrolls.
                if (totalItemCount == 0 || visibleItemCount == 0 || firstVisibleItem == 0)
                    return;

                // Load the next page once the last row becomes visible
                int last = firstVisibleItem + visibleItemCount;
                // totalItemCount includes the footer view. For example, with ten rows plus the
                // footer, firstVisibleItem 3 and visibleItemCount 8 give 11, which equals the
                // total and triggers the next page.
                if (last == totalItemCount) {
                    // Setting the flag before the call keeps further scroll events from starting a
                    // second request while this one is pending.
                    if (UpdateState == false) {
                        UpdateState = true;
                        FunectionUpdate();

                    }
                }

            }
        });


        Button btnref = (Button) findViewById(R.id.TitleUpdate);
        btnref.setVisibility(View.VISIBLE);
        btnref.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // A fresh instance starts with LastID "0" and empty lists, so this reloads the
                // list from its first page with the same static CodeList and Sorting.
                Intent I = new Intent(MessageListActivity.this, MessageListActivity.class);
                startActivity(I);
                finish();
            }
        });


        // Sorting is static, so the saved sort order is read only the first time; column 1 of the
        // 'SortQ' row holds the number stored by the sort dialog.
        if (MessageListActivity.Sorting == -1) {

            Cursor C = InfoDatabase.RunQueryWithResult("Select * from TSettingApp where " +
                    "ID='SortQ'");
            if (C.getCount() == 0) {
                Sorting = 2;
            } else {
                C.moveToNext();
                Sorting = Integer.parseInt(C.getString(1));
            }


        }

        Button btnrel = (Button) findViewById(R.id.TitleBtn1);
        btnrel.setVisibility(View.VISIBLE);
        btnrel.setText(TextFixer.Tashih("منو"));
        btnrel.setTextColor(Color.BLACK);
        btnrel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                openOptionsMenu();
            }
        });

        // Access was set false just above, so here the answer button appears exactly when
        // ListActivity.CodeShow is neither -1 nor 2.
        if (ListActivity.CodeShow != -1)
            if (!Access && ListActivity.CodeShow == 2 && ListActivity.CodeShow == 2) {

            } else {
                Button btnSend = (Button) findViewById(R.id.TitleBtn2);
                btnSend.setVisibility(View.VISIBLE);
                btnSend.setBackgroundResource(R.layout.ccc);
                btnSend.setText(TextFixer.Tashih(getString(R.string.Answ)));
                btnSend.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Intent I = new Intent(MessageListActivity.this, SendMessageActivity.class);
                        I.putExtra("StringTitleAdminShowUSer", TextFixer.Tashih(getString(R.string.Answ)));
                        // The list code is passed in the "R~`" form that SendMessageActivity
                        // receives in StringTitle; the same extras are built by the answer menu
                        // entry.
                        I.putExtra("StringTitle", "R~`" + CodeList.toString());
                        I.putExtra("EnableS", true);

                        startActivity(I);
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        RefResume = true;
                    }

                });

            }


        // Marks a request as pending before the first load so the scroll listener cannot start a
        // parallel one.
        UpdateState = true;
        FunectionUpdate();
    }

    /**
     * Shows the files and folders of Start in a dialog. Picking a folder dismisses this dialog and
     * calls the method again one level deeper, and picking a file passes its path to
     * onActivityResult for the upload question. Start must be an absolute path; the back button is
     * built from its text.
     */
    void FunectionManagerFile(Context C, final String Start) {
        if (progressDialog == null) {
            // Created once and kept across levels, because each level calls this method again
            // while the previous dialog is being dismissed.
            progressDialog = ProgressDialog.show(MessageListActivity.this, "", TextFixer.Tashih(getString(R.string.MUpdate)));
            progressDialog.setCancelable(true);
            TextView text = (TextView) progressDialog.findViewById(android.R.id.message);

            Typeface tf = Typeface.createFromAsset(progressDialog.getContext().getAssets(), "font/BHoma.ttf");
            text.setTypeface(tf);
        }

        listORG.clear();
        File file = new File(Start);
        // Accepts names whose last "." is not exactly four characters from the end. "photo.jpeg"
        // has its dot at 5 and length minus 4 equal to 6, so it lands here. "abc" has -1 on both
        // sides, but the second test fails, so it lands here too. Folders usually fall in this
        // group.
        File[] list1 = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File f, String s) {
                boolean Flag = false;
                try {
                    if ((s.lastIndexOf(".") == s.length() - 4) && (s.length() - 4 != -1))
                        Flag = false;
                    else
                        Flag = true;
                    return Flag;
                } catch (Exception Ex) {
                    return Flag;
                }
            }
        });
        // The complement of the first filter, which takes names like "song.mp3", whose dot at 4
        // equals its length 8 minus 4.
        File[] list2 = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File f, String s) {
                boolean Flag = false;
                try {
                    if ((s.lastIndexOf(".") == s.length() - 4) && (s.length() - 4 != -1))
                        Flag = true;
                    else
                        Flag = false;
                    return Flag;
                } catch (Exception Ex) {
                    return Flag;
                }
            }
        });
        int i = 0;

        // An unreadable folder lists as empty.
        if (list1 == null)
            list1 = new File[0];
        if (list2 == null)
            list2 = new File[0];
        // Each group is sorted by path on its own, and the first group is added first, so entries
        // without a three-letter extension always come before the rest.
        Arrays.sort(list1);
        Arrays.sort(list2);

        // Entries of the first group get only the folder icon or the generic one, since their
        // names give no three-letter extension.
        for (i = 0; i != list1.length; i++) {
            RecordMenuFile item = new RecordMenuFile();
            if (list1[i].isDirectory()) {
                item.ImageName = "folder";
            } else {

                item.ImageName = "otf";
            }
            item.F = list1[i];
            listORG.add(item);
        }

        for (i = 0; i != list2.length; i++) {

            RecordMenuFile item = new RecordMenuFile();
            item.F = list2[i];
            // The checks use indexOf, so an extension anywhere in the name counts; "a.mp3.txt" is
            // shown with the music icon.
            try {
                if (list2[i].isDirectory()) {
                    item.ImageName = "folder";
                } else {
                    //Picuter
                    if (list2[i].getName().indexOf(".jpg") >= 0 ||
                            list2[i].getName().indexOf(".png") >= 0 ||
                            list2[i].getName().indexOf(".jpeg") >= 0) {
                        // For pictures ImageName holds the file's own path instead of an icon key.
                        item.ImageName = list2[i].getPath();
                    } else if (list2[i].getName().indexOf(".apk") >= 0) {
                        item.ImageName = "apa";
                    } else if (list2[i].getName().indexOf(".mp3") >= 0
                            || list2[i].getName().indexOf(".ogg") >= 0
                            || list2[i].getName().indexOf(".wav") >= 0
                            || list2[i].getName().indexOf(".amr") >= 0
                            || list2[i].getName().indexOf(".wma") >= 0) {
                        item.ImageName = "music";
                    } else if (list2[i].getName().indexOf(".mp4") >= 0
                            || list2[i].getName().indexOf(".flv") >= 0
                            || list2[i].getName().indexOf(".mpeg") >= 0
                            || list2[i].getName().indexOf(".avi") >= 0
                            || list2[i].getName().indexOf(".3gp") >= 0) {
                        item.ImageName = "l10";
                    } else if (list2[i].getName().indexOf(".zip") >= 0
                            || list2[i].getName().indexOf(".rar") >= 0) {
                        item.ImageName = "rar";
                    } else {
                        item.ImageName = "otf";
                    }
                }


                listORG.add(item);

            } catch (Exception Ex) {

            }

        }


        View textEntryView = LayoutInflater.from(C).inflate(
                R.layout.ffc, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(C);
        final ListView T = (ListView) textEntryView.findViewById(R.id.listallsms);
        // Font, size and colours come from AppSettings strings; a size or colour that does not
        // parse throws here and no dialog is shown.
        FileListAdapter Ar = new FileListAdapter(getApplicationContext(),
                R.layout.pn,
                listORG,
                AppSettings.dataString ("FontLists1"),
                Integer.parseInt(AppSettings.dataString ("SizeLists1")),
                Color.parseColor(AppSettings.dataString ("ColorLists1")),
                Color.parseColor(AppSettings.dataString ("ColorListsUpdate")));
        T.setAdapter(Ar);
        builder.setTitle(Start);

        builder.setView(textEntryView);
        // The back button is offered everywhere except the storage root and moves to the part of
        // Start before its last "/".
        if (Start.compareTo(Environment.getExternalStorageDirectory().toString()) != 0) {
            builder.setPositiveButton(TextFixer.Tashih("بازگشت"), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    fileDialog.dismiss();
                    FunectionManagerFile(C, Start.substring(0, Start.lastIndexOf('/')));
                }
            });
        }

        // Cancel closes both the browser and the shared progress dialog, so the next
        // RunSelectorFile builds a new progress dialog only if the field was cleared; here it is
        // only dismissed and kept.
        builder.setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                progressDialog.dismiss();
                fileDialog.dismiss();

            }
        });
        // Closing the browser with the back key dismisses only the progress dialog, since the
        // browser dialog is already being cancelled.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progressDialog.dismiss();
            }
        });

        fileDialog = builder.create();
        // The row listener is attached after create() so that fileDialog already refers to this
        // level's dialog when a row is tapped.
        T.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                if (listORG.get(arg2).F.isFile()) {
                    // A picked file ends the browsing: its path goes to the upload question, and
                    // both dialogs are closed.
                    onActivityResult(listORG.get(arg2).F.getPath());
                    progressDialog.dismiss();
                    fileDialog.dismiss();

                } else {
                    try {
                        fileDialog.dismiss();
                        // The child path is built from Start and the entry's name, so the back
                        // button can cut it again at its last "/".
                        FunectionManagerFile(C,
                                Start + "/" + listORG.get(arg2).F.getName());

                    } catch (Exception E) {
                    }

                }
            }
        });
        fileDialog.show();

    }

    /**
     * Parses a text-mode page: fields come in groups of three (flag, ID, text) and the last field
     * is the access flag. For example, 7 fields give (7 - 1) / 3 = 2 rows, and field 6 is the
     * flag.
     */
    public void SetData(String Data) {
        try {


            String[] DataResult = Data.split("~");
            int CountRow = (DataResult.length - 1) / 3;


            for (int i = 0; i != CountRow; i++) {
                int j = i * 3;
                // While LastID is not "0", row 0 of the reply is not added; later rows are always
                // added.
                if (LastID.compareTo("0") == 0 || i != 0) {
                    itemTexts.add(DataResult[j + 2]);
                    itemKeys.add(DataResult[j] + "~" + DataResult[j + 1]);
                }

                // Updated for every row, skipped or not, so after the loop it holds the last row's
                // ID, which the next request sends.
                LastID = DataResult[j + 1];
            }

            // Access only ever turns true here; it is reset only by onCreate.
            if (DataResult[DataResult.length - 1].compareTo("1") == 0)
                Access = true;

            if (First == true) {
                adapter = new TextListAdapter2(getApplicationContext(),
                        R.layout.ppp,
                        itemTexts,
                        Integer.parseInt(AppSettings.dataString ("SizeLists1")),
                        AppSettings.dataString ("FontLists1"),
                        Color.parseColor(AppSettings.dataString ("ColorLists1")), false
                );


                // The footer carries a retry button and is added before setAdapter, which older
                // Android versions require for addFooterView.
                vfooter = getLayoutInflater().inflate(R.layout.e, null);


                // Passing false makes the footer not selectable, so taps on it do not reach
                // HandleClick and positions stay aligned with itemKeys.
                listView.addFooterView(vfooter, null, false);
                Button B = ((Button) vfooter.findViewById(R.id.btnLoading));
                B.setText(TextFixer.Tashih(getString(R.string.LoadAgain)));
                B.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        FunectionUpdate();
                    }
                });


                listView.setAdapter(adapter);
                First = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception Ex) {

        }

    }




    /**
     * Parses a picture-mode page: fields come in groups of four (flag, ID, text, picture code) and
     * the last field is the access flag. For example, 9 fields give (9 - 1) / 4 = 2 rows, with
     * field 8 as the flag. A picture code of "0" means the row has no picture.
     */
    public void SetDataPic(String Data) {
        try {


            String[] DataResult = Data.split("~");
            // With no complete row, CountRow is 0, the loop does not run and j stays 0, so field 1
            // of the reply is compared below.
            int CountRow = (DataResult.length - 1) / 4;
            int i, j = 0;


            for (i = 0; i != CountRow; i++) {
                j = i * 4;
                // The same row-0 rule as SetData: while LastID is not "0", the first row of the
                // reply is not added.
                if (LastID.compareTo("0") == 0 || i != 0) {
                    // The key is added before the picture check, so itemKeys.size() passed to
                    // FunectionDownImage below is this row's position plus one.
                    itemKeys.add(DataResult[j] + "~" + DataResult[j + 1]);
                    ITemTextAndPic picItem = new ITemTextAndPic();
                    picItem.Text = DataResult[j + 2];
                    picItem.Text = DataResult[j + 2];


                    String Pic = "";
                    // A picture is looked up only for a non-zero code whose two cache paths both
                    // stay inside PathSave after canonicalisation. With code "57" the cache file
                    // is PathSave/57S.rar; if it exists, its path is used.
                    if (DataResult[j + 3].compareTo("0") != 0
                            && isInsideFolder(StoragePaths.PathSave, StoragePaths.PathSave + "/" + DataResult[j + 3] + "S.rar")
                            && isInsideFolder(StoragePaths.PathSave, StoragePaths.PathSave + "/" + DataResult[j + 3] + ".rar")) {

                        String I = StoragePaths.PathSave + "/" + DataResult[j + 3] + "S.rar";
                        if (new File(I).exists())
                            Pic = I;
                        else {

                            // On a cache miss, the thumbnail is fetched from the server path for
                            // code 57 into PathSave/57.rar, and AddressPic stays "" until
                            // myHandlerSetImage sets it. The download renames the file to 57S.rar,
                            // which later pages find as cached.
                            FunectionDownImage(StoragePaths.bdF() + "Uploading/ImageUser/S/" + DataResult[j + 3] + ".rar",
                                    StoragePaths.PathSave + "/" + DataResult[j + 3] + ".rar", itemKeys.size());
                        }

                    } else
                        Pic = "0";
                    picItem.AddressPic = Pic;

                    picItems.add(picItem);
                }

            }

            // j now points at the last row's first field, so this compares the last row's ID. If
            // it equals LastID, for example "40" again, the reply brought nothing new: the end bar
            // is hidden and the lists are not refreshed.
            if (LastID.compareTo(DataResult[j + 1]) == 0) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.ProgressEndList);
                progressBar.setVisibility(View.GONE);
            } else {
                LastID = DataResult[j + 1];

                // Unlike SetData, LastID and Access are updated only after a reply that moved past
                // the previous last row.
                if (DataResult[DataResult.length - 1].compareTo("1") == 0)
                    Access = true;

                if (First == true) {
                    adapterPic = new PlasMinesAdapter(getApplicationContext(),
                            R.layout.ppp,
                            picItems,
                            AppSettings.dataString("FontLists1"),
                            Integer.parseInt(AppSettings.dataString("SizeLists1")),
                            Color.parseColor(AppSettings.dataString("ColorLists1")),
                            false
                    );


                    vfooter = getLayoutInflater().inflate(R.layout.fot, null);



                    // Paging is enabled only when the first page is full; with fewer than 10 rows
                    // UpdateState stays true, so scrolling never asks for more and no footer is
                    // added.
                    if (picItems.size() >= 10) {
                        listView.addFooterView(vfooter, null, false);
                        UpdateState = false;
                    }

                    ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));

                    listView.setDivider(ColorLine);
                    listView.setDividerHeight(AppSettings.DividerHeight);

                    listView.setAdapter(adapterPic);
                    First = false;
                } else {
                    adapterPic.notifyDataSetChanged();
                    // CountRow includes the row 0 that was not added, so a later page with 10
                    // groups counts as full and re-enables paging, while fewer groups end the
                    // list.
                    if(CountRow<10)
                    {
                        ProgressBar progressBar = (ProgressBar) findViewById(R.id.ProgressEndList);
                        progressBar.setVisibility(View.GONE);
                    }else{
                        UpdateState = false;
                    }
                }
            }

        } catch (Exception Ex) {

        }

    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test, so a code such
     * as "../x" cannot point outside base.
     */
    static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The separator is appended to the base first, so "/data/files2/a" is not inside
            // "/data/files", while "/data/files/a" is. Any IOException while resolving counts as
            // outside.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends a friend request for IDMove on a background thread and shows the server's reply text
     * as a toast; any failure shows the error toast instead. The progress dialog is closed on both
     * paths.
     */
    private void FunectionRequestS(final String IDMove) {
        final ProgressDialog D2 = ProgressDialog.show(MessageListActivity.this, "",
                TextFixer.Tashih(getString(R.string.MUpdate)));

        TextView text = (TextView) D2.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(D2.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        text.setTypeface(tf);

        final Toast T3 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
        final Toast T2 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(""), Toast.LENGTH_LONG);

        new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi
                            .SendFriendQuestion(IDMove);
                    T2.setText(Data);
                    T2.show();

                    D2.dismiss();
                } catch (Throwable e) {

                    D2.dismiss();
                    T3.show();

                }

            }
        }).start();

    }

    /**
     * Asks the server for a download link for attachment Data. linkType is the one chosen in the
     * download dialog, 0 or 1. A null reply closes the activity; otherwise the reply goes to
     * myHandler33.
     */
    private void FunectionCreateLink(final String Data, final int linkType) {
        final ProgressDialog D2 = ProgressDialog.show(MessageListActivity.this, "",
                TextFixer.Tashih(getString(R.string.MUpdate)));

        TextView text = (TextView) D2.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(D2.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        text.setTypeface(tf);

        final Toast T3 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);


        new Thread(new Runnable() {
            public void run() {
                try {
                    // linkType is the dialog choice, 0 or 1, passed on unchanged; myHandler33
                    // splits the reply on "~" and uses fields 0 and 2.
                    String Reply = ServerApi.DownloadUploadedQ(Data, linkType);
                    if (Reply == null) {

                        D2.dismiss();
                        finish();

                    } else {
                        // The reply is posted to the UI-thread handler, because starting
                        // activities and dialogs must happen there; the progress dialog is closed
                        // right after posting.
                        Message msg = myHandler33.obtainMessage(1, Reply);
                        myHandler33.sendMessage(msg);
                        D2.dismiss();
                    }
                } catch (Throwable e) {
                    D2.dismiss();
                    T3.show();
                }


            }
        }).start();
    }

    /**
     * The row ID is saved under "SysUpQ" so that onActivityResult, which runs later from the
     * browser's row listener, reads the same row even if IDSelectRow has changed since.
     */
    void RunSelectorFile() {
        String[] SSt = new String[]{IDSelectRow};
        StateStorage.SaveState(SSt, "SysUpQ");

        // The browser starts at the external storage root, which is also the only folder where it
        // hides its back button.
        FunectionManagerFile(MessageListActivity.this, Environment.getExternalStorageDirectory().toString());
    }

    /**
     * Called by the storage browser with the picked file's path; its name matches the framework
     * callback but its parameter list differs, so the system never calls it. Confirming starts the
     * upload for the row saved under "SysUpQ".
     */
    void onActivityResult(final String Path) {

        try {

            // Read when the question is built, so the row saved by RunSelectorFile is the one the
            // upload targets.
            final String CodeListsys = StateStorage.ReadState("SysUpQ")[0];

            new AlertDialog.Builder(MessageListActivity.this)
                    .setTitle(TextFixer.Tashih(getString(R.string.Q)))
                    .setMessage("آیا شما میخواهید فایلی با مسیر زیر از کارت حافظه ارسال نمایید ؟\n" + Path)
                    .setPositiveButton(TextFixer.Tashih(getString(R.string.YES)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            RefResume = true;
                            // The row code goes in with a leading "~" as the first argument, and
                            // the Upload path type makes FileDownloader send Path instead of
                            // fetching it. RefResume was set first so the list reloads when the
                            // user comes back from the progress screen.
                            FileDownloader.DownloadFromUrl("~" + CodeListsys, Path, FileDownloader.PathFile.Upload, true, false,false, MessageListActivity.this,"");

                            Intent I = new Intent(MessageListActivity.this, DownloadProgressActivity.class);
                            startActivity(I);
                        }
                    })
                    .setNegativeButton(TextFixer.Tashih(getString(R.string.NO)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    })

                    .show();
        } catch (Exception Ex) {

        }
    }

    public String URLCreator(String Text) {
        String Data = "";
        int Start;
        try {
            Start = Text.indexOf("http", 0);
            if (Start == -1)
                return "";
            Data = Text.substring(Start);


            Data = Data.replace(" ", "~");
            Data = Data.replace("\n", "~");
            Data = Data.replace("\t", "~");

            // Whitespace was turned into "~" so that one split ends the token at the first
            // whitespace of any of the three kinds.
            Data = Data.split("~")[0];
            // The three checks run in turn on the token; once it is cleared to "", the later
            // checks keep it "".
            if (Data.indexOf(".", 0) == -1)
                Data = "";
            if (Data.indexOf("/", 0) == -1)
                Data = "";
            if (Data.indexOf("//", 0) == -1)
                Data = "";


            return Data;
        } catch (Exception X) {
            Toast.makeText(this, X.getMessage(), Toast.LENGTH_LONG).show();
            Data = "";
        }

        return Data;
    }

    /**
     * Menu items have no ids, so onOptionsItemSelected tells them apart by their title text. The
     * refresh and sort entries are always added.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(TextFixer.Tashih(getString(R.string.Update))).setIcon(android.R.drawable.ic_menu_rotate);
        menu.add(TextFixer.Tashih("مرتب سازی")).setIcon(android.R.drawable.ic_menu_sort_alphabetically);

        // With CodeShow -1 only the two fixed entries are shown.
        if (ListActivity.CodeShow == -1)
            return super.onCreateOptionsMenu(menu);
        else {

            // The third entry is skipped only when Access is false and CodeShow is 2; its title
            // depends on CodeShow, and both titles lead to the same reply screen.
            if (!Access && ListActivity.CodeShow == 2 && ListActivity.CodeShow == 2) {
            } else {
                if (ListActivity.CodeShow == 2)
                    menu.add(TextFixer.Tashih("اضافه کردن کامنت")).setIcon(android.R.drawable.ic_menu_myplaces);
                else
                    menu.add(TextFixer.Tashih(getString(R.string.Answ))).setIcon(android.R.drawable.ic_menu_myplaces);


            }
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * Identifies the chosen entry by comparing its title with the same TextFixer.Tashih strings
     * used in onCreateOptionsMenu, so both places must change together.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        // This entry opens the sort dialog with three orders. The radio list starts at index
        // Sorting - 1, so the stored value 2 preselects the second entry.
        if (item.getTitle().toString().compareTo(TextFixer.Tashih("مرتب سازی")) == 0) {

            String[] SortItems = new String[]{
                    TextFixer.Tashih("مرتب سازی آخر به اول"),
                    TextFixer.Tashih("مرتب سازی اول به آخر"),
                    TextFixer.Tashih("مرتب سازی بر اساس بالاترین امتیاز")};


            // Starting from Sorting means confirming without touching the list keeps the current
            // order.
            LastSorting = Sorting;

            new AlertDialog.Builder(this)

                    .setSingleChoiceItems(SortItems, Sorting - 1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Dialog indices 0 to 2 become sort values 1 to 3; picking the third
                            // entry stores 3.
                            LastSorting = whichButton + 1;
                        }
                    })
                    .setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Sorting = LastSorting;
                            // The choice is kept in the 'SortQ' row, inserted the first time and
                            // updated later, so the next process start reads it in onCreate.
                            Cursor C = InfoDatabase.RunQueryWithResult("Select * from TSettingApp where " +
                                    "ID='SortQ'");
                            if (C.getCount() == 0) {
                                InfoDatabase.RunQuery("Insert Into TSettingApp Values('SortQ','" + LastSorting + "')");
                            } else {
                                InfoDatabase.RunQuery("Update TSettingApp set VAL='" + LastSorting + "' where ID='SortQ'");
                            }

                            Intent I = new Intent(MessageListActivity.this, MessageListActivity.class);
                            startActivity(I);
                            finish();

                        }
                    })
                    .setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create().show();

        } else if (item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.Update))) == 0) {
            // Refresh closes this screen and opens a fresh instance, which reloads from the first
            // page.
            finish();
            Intent I = new Intent(this, MessageListActivity.class);
            startActivity(I);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        } else if (item.getTitle().toString().compareTo(TextFixer.Tashih(getString(R.string.Answ))) == 0 || item.getTitle().toString().compareTo(TextFixer.Tashih("اضافه کردن کامنت")) == 0) {


            // Opens the reply screen with the same extras as the answer button and sets RefResume
            // so the list reloads afterwards.
            Intent I = new Intent(this, SendMessageActivity.class);
            I.putExtra("StringTitleAdminShowUSer", TextFixer.Tashih(getString(R.string.Answ)));
            I.putExtra("StringTitle", "R~`" + CodeList.toString());
            I.putExtra("EnableS", true);
            startActivity(I);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            RefResume = true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the page that follows LastID, with the page size, sort order and picMode, on a new
     * thread. Replies go to myHandler2; any failure posts code 0 to HandleErrorUpdate, which
     * offers a retry.
     */
    private void FunectionUpdate() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi.ListQR(CodeList, LastID, Count, Sorting,picMode);

                    Message msg = myHandler2.obtainMessage(1, Data);
                    myHandler2.sendMessage(msg);
                } catch (Throwable e) {

                    // obtainMessage(what, obj) is used, so the random number only fills msg.what
                    // and the boxed 0 becomes the error code in obj.
                    Message msg = HandleErrorUpdate.obtainMessage(new Random().nextInt(1000000), 0);
                    HandleErrorUpdate.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Asks the server to remove the row with this code. A reply of "-1" shows the not-allowed
     * toast; any other reply restarts the activity so the list is loaded without the row. Failures
     * show the error toast.
     */
    private void FunectionRemove(final String Code) {

        final ProgressDialog D2 = ProgressDialog.show(MessageListActivity.this, "",
                TextFixer.Tashih(getString(R.string.MUpdate)));

        TextView text = (TextView) D2.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(D2.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        text.setTypeface(tf);

        final Toast T3 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);

        final Toast T4 = Toast.makeText(getApplicationContext(), TextFixer.Tashih("شما مجاز به حذف نیستید"), Toast.LENGTH_LONG);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi
                            .RemoveR(Code);

                    D2.dismiss();
                    // The reply is compared with "-1" only, so any other text counts as success.
                    if (Data.compareTo("-1") == 0) {
                        D2.dismiss();
                        T4.show();
                    } else {
                        Intent I = new Intent(MessageListActivity.this, MessageListActivity.class);
                        startActivity(I);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                        finish();
                    }
                } catch (Throwable e) {

                    D2.dismiss();
                    T3.show();

                }

            }
        }).start();

    }

    /**
     * Asks the server for the text to edit. The First parameter, "1" for the own first row and "0"
     * for another own row, is passed on to the editor and hides the field of the same name inside
     * this method.
     */
    private void FunectionEdit(final String Code, final String First) {

        final ProgressDialog D2 = ProgressDialog.show(MessageListActivity.this, "",
                TextFixer.Tashih(getString(R.string.MUpdate)));

        TextView text = (TextView) D2.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(D2.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        text.setTypeface(tf);

        final Toast T3 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);

        final Toast T4 = Toast.makeText(getApplicationContext(), TextFixer.Tashih("شما مجاز به ویرایش نیستید"), Toast.LENGTH_LONG);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi
                            .EditQ(Code);

                    D2.dismiss();
                    if (Data.compareTo("-1") == 0) {
                        D2.dismiss();
                        T4.show();
                    } else {

                        // The three parts are joined with "~" in the order myHandlerEdit reads
                        // them: code, server text, flag.
                        Message msg = myHandlerEdit.obtainMessage(1, Code + "~" + Data + "~" + First);
                        myHandlerEdit.sendMessage(msg);

                    }
                } catch (Throwable e) {

                    D2.dismiss();
                    T3.show();

                }

            }
        }).start();

    }

    /**
     * Sends a vote for row Code, with Like "1" from the first vote entry and "-1" from the second.
     * The caller has already updated the adapter, so only a toast reports the outcome: a result of
     * -1 shows one message, any other result the success message.
     */
    private void FunectionPlasMines(final int Code, final String Like) {


        final Toast T1 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.NOMyE)), Toast.LENGTH_LONG);
        final Toast T2 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.SuccessSend)), Toast.LENGTH_LONG);
        final Toast T3 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // PlasQR returns an int, and any exception it throws lands in the error toast.
                    int Res = ServerApi.PlasQR(Code, Like);

                    if (Res == -1) {
                        T1.show();
                    } else {
                        T2.show();
                    }
                } catch (Throwable e) {

                    T3.show();

                }

            }
        }).start();

    }

    /**
     * Restores the shared paths and package manager, which other screens may have changed while
     * this one was in the background.
     */
    protected void onResume() {
        StoragePaths.PathSave = getFilesDir().getAbsolutePath();
        AppSettings.manager = getPackageManager();

        // A screen opened with RefResume set has returned, so the list is reloaded by starting a
        // fresh instance and closing this one.
        if (RefResume) {
            Intent I = new Intent(this, MessageListActivity.class);
            startActivity(I);
            finish();
            RefResume = false;
        }
        super.onResume();
    }

    /**
     * Stores the static list code and title in the bundle as well, next to the copy kept by
     * StateStorage.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("Title", Title);
        savedInstanceState.putString("CodeList", CodeList);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Android calls this after onCreate, so this instance has already used the static values;
     * restoring them matters for instances created later.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Title = savedInstanceState.getString("Title");
        CodeList = savedInstanceState.getString("CodeList");
    }


    /**
     * Downloads one thumbnail and tells every row waiting for it. LiImage holds one entry per URL
     * in progress: the first caller downloads, and callers for the same URL only add their Index
     * to that entry and return. When the file is complete, each registered index gets a message
     * "index~path" on myHandlerSetImage.
     */
    private void FunectionDownImage(final String PathSource, final String PathSave, final int Index) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    int i;

                    Data image = new Data();
                    // The download threads share LiImage, so it is read and changed only while
                    // holding it.
                    synchronized (LiImage) {
                        // A download for this URL is already running: only register the row to update
                        for (i = 0; i != LiImage.size(); i++) {
                            if (LiImage.get(i).URL.compareTo(PathSource) == 0) {
                                image = LiImage.get(i);

                                image.LiEvent.add(String.valueOf(Index));
                                LiImage.set(i, image);
                                return;
                            }

                        }

                        // No entry for this URL exists, so this thread owns the download and
                        // records itself as its first waiting row.
                        image.URL = PathSource;
                        image.LiEvent.add(String.valueOf(Index));

                        LiImage.add(image);
                    }


                    // The transfer runs outside the lock, so other threads can still add their
                    // rows to this URL's entry while it is in progress.
                    Download(PathSource, PathSave);

                    File F = new File(PathSave);
                    // The finished file gets the "S.rar" name that SetDataPic treats as cached
                    // only after the whole transfer, so a partial file is never taken as complete;
                    // for example, 57.rar becomes 57S.rar.
                    F.renameTo(new File(PathSave.replace(".rar", "S.rar")));


                    // The entry is removed under the lock, so every row registered before this
                    // point receives a message below, and a later request for the same URL starts
                    // a new download.
                    synchronized (LiImage) {
                        for (i = 0; i != LiImage.size(); i++) {
                            if (LiImage.get(i).URL.compareTo(PathSource) == 0) {
                                image = LiImage.remove(i);
                                break;
                            }

                        }
                    }


                    // The messages are sent outside the lock, from the entry already removed, one
                    // for each waiting row.
                    for (i = 0; i != image.LiEvent.size(); i++) {
                        Message msg = myHandlerSetImage.obtainMessage(i, image.LiEvent.get(i) + "~" + PathSave.replace(".rar", "S.rar"));
                        myHandlerSetImage.sendMessage(msg);
                    }


                } catch (Throwable e) {

                }

            }
        }).start();

    }

    /**
     * Runs on the UI thread for each finished thumbnail, with obj as "index~path", and passes both
     * to adapterPic before redrawing the list.
     */
    Handler myHandlerSetImage = new Handler() {
        public void handleMessage(Message msg) {
            try {

                String[] Datas = ((String) msg.obj).split("~");
                adapterPic.SetImage(Integer.parseInt(Datas[0]), Datas[1]);
                adapterPic.notifyDataSetChanged();

            } catch (Exception e) {
            }
        }
    };
    /**
     * Downloads in progress, one entry per URL; FunectionDownImage reads and changes it only while
     * holding the list's lock.
     */
    List<Data> LiImage = new ArrayList<>();

    /**
     * One pending thumbnail download: its source URL and, as strings, the row indices waiting for
     * it.
     */
    class Data {
        public String URL = "";
        public List<String> LiEvent = new ArrayList<>();
    }


    /**
     * Fetches PathSurce into PathSave, resuming a partial file when one exists. For example, with
     * 3000 bytes on disk and a server size of 5000, a second connection asks for "bytes=3000-" and
     * appends if the server answers 206.
     */
    static void Download(String PathSurce, String PathSave) throws IOException {
        int downloadedSize = 0;
        // Only spaces are escaped, as %20; every other character reaches URL as given.
        URL u = new URL(PathSurce.replace(" ", "%20"));

        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        File file = new File(PathSave);
        if (file.exists()) {
            // Resume a partial file with a range request
            downloadedSize = (int) file.length();
            if (file.length() != 0) {
                try {
                    c.connect();
                    // The probe returns early when the server's length equals the bytes on disk. A
                    // length of -1, meaning unknown, never matches a non-empty file, so the
                    // download resumes.
                    int LEN = c.getContentLength();
                    if (LEN == file.length())
                        return;
                    c = (HttpURLConnection) u.openConnection();
                    c.setRequestProperty("Range", "bytes=" + file.length() + "-");
                } catch (Exception Ex) {
                    // A failure while probing is passed on, so the caller does not take the
                    // partial file as finished.
                    throw Ex;
                }

            } else {
                c.setRequestMethod("GET");
                c.connect();
            }
        } else {
            c.setRequestMethod("GET");
            c.connect();
        }


        FileOutputStream fos = null;
        // downloadedSize is non-zero only when resuming, so new files are truncated and resumed
        // ones are appended to, unless a server ignoring the Range header sends the whole file.
        if (downloadedSize == 0 || c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {

            // Opening without append truncates the file, so a full response after a Range request
            // rewrites it from the start. For a Range connection, getResponseCode is what actually
            // sends the request.
            fos = new FileOutputStream(PathSave);

        } else {
            fos = new FileOutputStream(PathSave, true);
        }


        // The flush before any write has nothing to send; data is then copied in blocks of up to
        // 1024 bytes.
        BufferedInputStream in = new BufferedInputStream(c.getInputStream());
        fos.flush();
        byte[] data = new byte[1024];
        int x = 0;

        // The loop ends only at end of stream, and each block is flushed right away, so on a
        // failure the file keeps every byte written and the next call can resume from there.
        while ((x = in.read(data, 0, 1024)) != -1) {
            fos.write(data, 0, x);

            downloadedSize += x;


            fos.flush();
        }

        fos.close();
        in.close();

    }

    /**
     * Writes the title into the layout's own header TextView, styled from AppSettings, and applies
     * the header and screen backgrounds. It looks up views of the frr layout, so it must run after
     * setContentView.
     */
    public void setTitle(CharSequence title) {

        // The size and colour strings are parsed without a guard, so a bad setting throws from
        // here.
        TextView T = (TextView) findViewById(R.id.Title);
        T.setText(title);
        Typeface tf = Typeface.createFromAsset(T.getContext()
                .getAssets(), "font/" + AppSettings.dataString ("FontHeader") + ".ttf");
        T.setTypeface(tf);
        T.setTextSize(Float.parseFloat(AppSettings.dataString ("SizeHeader")));
        T.setTextColor(Color.parseColor(AppSettings.dataString ("ColorHeader")));
        T.setSingleLine(true);
        Button btn = (Button) findViewById(R.id.TitleUpdate);
        btn.setBackgroundResource(R.layout.c);
        try {
            // setBackground exists only from API 16, so older versions use the older
            // setBackgroundDrawable; failures while setting backgrounds are ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.Title44);
                titleLayout.setBackgroundDrawable((AppSettings.data("head")));

                RelativeLayout R1 = (RelativeLayout) findViewById(R.id.frr);
                R1.setBackgroundDrawable((AppSettings.data("backgroundother")));
            } else {
                RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.Title44);
                titleLayout.setBackground((AppSettings.data("head")));


                RelativeLayout R1 = (RelativeLayout) findViewById(R.id.frr);
                R1.setBackground((AppSettings.data("backgroundother")));
            }
        } catch (Exception X) {
        }

        // The framework title is also set, so the activity's own title matches the header.
        super.setTitle(title);
    }


    /**
     * Opens the row menu. Key field "0" gives the owner's menu; anything else gives the menu for
     * another user's row. When the text holds a URL, it is offered as option 0, and ChoiceIndex is
     * shifted down by one afterwards so the remaining indices match the menu without it.
     */
    public class HandleClick implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

            // Field 1 of the key is the row ID that every action in the menus below targets.
            IDSelectRow = itemKeys.get(arg2).split("~")[1];

            // The shared choice and menu flags are reset on every tap, so nothing from an earlier
            // dialog leaks into this one.
            ChoiceIndex = 0;
            RecordFirst = false;
            Nazzar = false;

            // The link is taken from picItems in both modes; an empty result means no link entry
            // is added to the menus.
            String URL = URLCreator(picItems.get(arg2).Text);


            // A key flag of "0" marks the user's own row.
            if (itemKeys.get(arg2).split("~")[0].compareTo("0") == 0) {
                // The own row at the top of the list only offers to edit it, through FunectionEdit
                // with "1", and asks ListActivity to refresh.
                if (arg2 == 0) {
                    new AlertDialog.Builder(MessageListActivity.this)
                            .setTitle(TextFixer.Tashih(getString(R.string.Q)))
                            .setPositiveButton(TextFixer.Tashih("ویرایش میکنم"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    FunectionEdit(IDSelectRow, "1");
                                    ListActivity.Refresh = true;
                                }
                            })

                            .setNegativeButton(TextFixer.Tashih(getString(R.string.NO)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            })


                            .setMessage(TextFixer.Tashih("آیا شما میخواهید تیترتون و ویرایش کنید ؟"))

                            .show();
                } else {

                    String[] pm;
                    // Own-row menu: without a link, indices 0 to 4 are attach file, the two
                    // HomeActivity views, edit and delete. A link adds one entry in front, which
                    // the confirm handler opens or subtracts.
                    if (URL.compareTo("") == 0) {
                        pm = new String[]{
                                TextFixer.Tashih("اضافه کردن فایل ضمیمه"),
                                TextFixer.Tashih("لایک دهنده ها"),
                                TextFixer.Tashih("دیس لایک کننده ها"),
                                TextFixer.Tashih("ویرایش این کامنت"),
                                TextFixer.Tashih("حذف پاسخ داده شده")
                        };
                    } else {


                        pm = new String[]{
                                URL,
                                TextFixer.Tashih("اضافه کردن فایل ضمیمه"),
                                TextFixer.Tashih("لایک دهنده ها"),
                                TextFixer.Tashih("دیس لایک کننده ها"),
                                TextFixer.Tashih("ویرایش این کامنت"),
                                TextFixer.Tashih("حذف پاسخ داده شده")
                        };
                    }

                    new AlertDialog.Builder(MessageListActivity.this)

                            .setSingleChoiceItems(pm, 0, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ChoiceIndex = whichButton;
                                }
                            })
                            .setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // With a link, index 0 opens it in a viewer and ends, and
                                    // every other index is moved down by one to match the menu
                                    // without the link.
                                    if (URL.compareTo("") != 0) {
                                        if (ChoiceIndex == 0) {
                                            Uri U = Uri.parse(URL);
                                            startActivity(new Intent("android.intent.action.VIEW", U));
                                            return;
                                        } else
                                            ChoiceIndex--;
                                    }

                                    // Index 0 is the attach entry. The row text holds an
                                    // attachment after a "`"; with no "`" the storage browser
                                    // opens, otherwise only a notice is shown.
                                    if (ChoiceIndex == 0) {
                                        String[] Down;

                                        if(picMode==1)
                                            Down = picItems.get(arg2).Text.split("`");
                                        else
                                            Down=itemTexts.get(arg2).split("`");


                                        if (Down.length <= 1) {
                                            RunSelectorFile();
                                        } else {
                                            new AlertDialog.Builder(MessageListActivity.this)
                                                    .setTitle(TextFixer.Tashih("اخطار"))
                                                    .setMessage(TextFixer.Tashih("شما قبلا برای این پاسخ فایلی را آپلود کرده اید در صورتی که میخواهید آن را تغییر دهید ابتدا پاسخ خود را پاک نمایید و سپس پاسخ دیگری را ارائه نمایید"))
                                                    .setPositiveButton(TextFixer.Tashih(getString(R.string.YES)), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                        }
                                                    })
                                                    .show();
                                        }
                                        return;
                                    }

                                    // Indices 1 and 2 open HomeActivity for this row, with Switch
                                    // 2 and 3 respectively.
                                    if (ChoiceIndex == 1) {
                                        Intent I = new Intent(MessageListActivity.this, HomeActivity.class);
                                        HomeActivity.CodeShowing = IDSelectRow;
                                        HomeActivity.Switch = 2;
                                        startActivity(I);
                                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                                    } else if (ChoiceIndex == 2) {
                                        Intent I = new Intent(MessageListActivity.this, HomeActivity.class);
                                        HomeActivity.CodeShowing = IDSelectRow;
                                        HomeActivity.Switch = 3;
                                        startActivity(I);
                                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                                    } else if (ChoiceIndex == 3) {

                                        // Index 3 edits this row; the "0" flag tells the editor it
                                        // is not the top row.
                                        FunectionEdit(IDSelectRow, "0");


                                    } else if (ChoiceIndex == 4) {
                                        // Index 4 removes the row after a second confirmation; the
                                        // key is read again at the tapped position when that
                                        // confirmation is given.
                                        new AlertDialog.Builder(MessageListActivity.this)
                                                .setTitle(TextFixer.Tashih(getString(R.string.Q)))
                                                .setMessage(getString(R.string.DoyouDelete))
                                                .setPositiveButton(TextFixer.Tashih(getString(R.string.YES)), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        String[] KeyParts = itemKeys.get(arg2).split("~");
                                                        FunectionRemove(KeyParts[1]);
                                                    }
                                                })
                                                .setNegativeButton(TextFixer.Tashih(getString(R.string.NO)), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {

                                                    }
                                                })
                                                .show();


                                    }
                                }
                            })
                            .setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .create().show();


                }
            } else {

                Nazzar = false;



                // A row text without "+" selects the short menu, in both modes.
                if(picMode==1) {
                    if (picItems.get(arg2).Text.indexOf("+", 0) == -1)
                        RecordFirst = true;
                }else{
                    if (itemTexts.get(arg2).indexOf("+", 0) == -1)

                        RecordFirst = true;}



                // Entries are added in a fixed order into a 15-slot array; at most 10 are ever
                // filled, so the unused tail stays null.
                String[] AllOptions = new String[15];


                int i = 0, j = 0;


                ISDownloadZ = false;


                try {

                    // A found link always takes index 0, ahead of every other entry.
                    if (URL.compareTo("") != 0) {
                        AllOptions[j] = URL;
                        j++;


                    }


                    // The download entry appears only when the row text holds a "`" field, and
                    // ISDownloadZ records that it shifts the rest.
                    if (!RecordFirst) {
                        String[] Down;

                        if(picMode==1)
                            Down = picItems.get(arg2).Text.split("`");
                        else
                            Down=itemTexts.get(arg2).split("`");
                        if (Down.length > 1) {
                            AllOptions[j] = "دانلود فایل  ضمیمه";
                            ISDownloadZ = true;
                            j++;
                        }
                    }
                    // The two voting entries and the two HomeActivity entries are left out for
                    // short-menu rows.
                    if (!RecordFirst) {

                        AllOptions[j] = TextFixer.Tashih("لایــــک");
                        j++;

                        AllOptions[j] = TextFixer.Tashih("دیس لایک");
                        j++;

                    }
                } catch (Exception X) {

                }

                if (!RecordFirst) {
                    AllOptions[j] = TextFixer.Tashih("لایک دهنده ها");
                    j++;
                    AllOptions[j] = TextFixer.Tashih("دیس لایک دهنده ها");
                    j++;
                }


                // These three entries appear in every other-user menu; for short-menu rows they
                // become indices 0 to 2.
                AllOptions[j] = TextFixer.Tashih("درخواست دوستی");
                j++;

                AllOptions[j] = TextFixer.Tashih("مشاهده پروفایل کاربر");
                j++;

                AllOptions[j] = TextFixer.Tashih("ارسال این متن");
                j++;

                if (!RecordFirst) {
                    AllOptions[j] = TextFixer.Tashih("حذف این پاسخ");
                    j++;
                }


                i = 0;

                // Counts the filled slots up to the first null. With a link but no download entry
                // there are 9: link, two votes, two views, friend, profile, send and delete.
                for (i = 0; AllOptions[i] != null; i++) {
                }

                // Copies the filled slots into an exact-size array, so the dialog shows no empty
                // rows.
                String[] Options = new String[i];

                for (i = 0; i != Options.length; i++) {
                    Options[i] = AllOptions[i];
                }


                // The radio list starts at entry 0, so confirming without a tap acts on the first
                // entry.
                ChoiceIndex = 0;

                new AlertDialog.Builder(MessageListActivity.this)

                        .setSingleChoiceItems(Options, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ChoiceIndex = whichButton;
                            }
                        })
                        .setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // As in the own-row menu, a link occupies index 0, and removing it
                                // first keeps the later checks in menu-without-link numbering.
                                if (URL.compareTo("") != 0) {
                                    if (ChoiceIndex == 0) {
                                        Uri U = Uri.parse(URL);
                                        startActivity(new Intent("android.intent.action.VIEW", U));
                                        return;
                                    } else
                                        ChoiceIndex--;
                                }


                                // Short menu: index 0 sends a friend request, 1 opens the profile
                                // page with this row ID, and 2 opens a text message with the row
                                // text.
                                if (RecordFirst && ChoiceIndex == 0) {

                                    FunectionRequestS(IDSelectRow);

                                } else if (RecordFirst && ChoiceIndex == 1) {


                                    WebPageActivity.Title = TextFixer.Tashih("مشاهده پروفایل");
                                    WebPageActivity.URL = StoragePaths.bd() + "Mproject/Profile.aspx?ID=" + IDSelectRow + "&Seryal=" + StoragePaths.SD() + "&OBJ=Q";
                                    WebPageActivity.ISScrool = false;
                                    WebPageActivity.Image = false;

                                    Intent I = new Intent(MessageListActivity.this, WebPageActivity.class);
                                    startActivity(I);
                                    overridePendingTransition(R.anim.fade, R.anim.hold);


                                } else if (RecordFirst && ChoiceIndex == 2) {
                                    // The sms: address is left empty, so the user chooses the
                                    // recipient in the messaging app.
                                    Intent I = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
                                    I.putExtra("sms_body", picItems.get(arg2).Text);
                                    startActivity(I);
                                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

                                } else if (ISDownloadZ && ChoiceIndex == 0) //Download File
                                {

                                    // The attachment reference is field 1 of the row text split on
                                    // "`", handed as ss[1] to FunectionCreateLink.
                                    String[] Down;

                                    if(picMode==1)
                                        Down = picItems.get(arg2).Text.split("`");
                                    else
                                        Down=itemTexts.get(arg2).split("`");

                                    String[] pm = new String[]{TextFixer.Tashih("دانلود از طریق زیب اینفو"),
                                            TextFixer.Tashih("دانلود از طریق دانلود منیجر گوشی")
                                    };

                                    // ChoiceIndex is reused for this choice and is read again by
                                    // myHandler33 when the link arrives.
                                    ChoiceIndex = 0;
                                    final String[] ss = Down;
                                    new AlertDialog.Builder(MessageListActivity.this)

                                            .setSingleChoiceItems(pm, 0, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    ChoiceIndex = whichButton;
                                                }
                                            })
                                            .setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Choice 0 fetches the link for the in-app download
                                                    // and choice 1 for the phone's download manager;
                                                    // myHandler33 later tells them apart by ChoiceIndex.
                                                    switch (ChoiceIndex) {
                                                        case 0:
                                                            FunectionCreateLink(ss[1], 0);
                                                            break;
                                                        case 1:
                                                            FunectionCreateLink(ss[1], 1);
                                                            break;
                                                    }

                                                }
                                            })
                                            .setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), null)
                                            .create().show();

                                } else {
                                    // After the download entry is removed, the full menu reads 0
                                    // and 1 vote, 2 and 3 open HomeActivity, 4 friend request, 5
                                    // profile, 6 send text, and anything higher deletes. For
                                    // example, with a link and a download entry, dialog index 4
                                    // becomes 2 and opens HomeActivity with Switch 2.
                                    if (ISDownloadZ) {
                                        ChoiceIndex--;
                                    }

                                    // Index 0 votes "1" and index 1 votes "-1". The adapter row is
                                    // marked and redrawn before the server call, and the server's
                                    // answer only produces a toast.
                                    if (ChoiceIndex == 0 && Nazzar == false) {
                                        if(picMode==1) {
                                            String[] KeyParts = itemKeys.get(arg2).split("~");
                                            adapterPic.SetPlas(arg2);
                                            adapterPic.notifyDataSetChanged();
                                            FunectionPlasMines(Integer.parseInt(KeyParts[1]), "1");
                                        }else{
                                            String[] KeyParts = itemKeys.get(arg2).split("~");
                                            adapter.SetPlas(arg2);
                                            adapter.notifyDataSetChanged();
                                            FunectionPlasMines(Integer.parseInt(KeyParts[1]), "1");
                                        }
                                    } else if (ChoiceIndex == 1 && Nazzar == false) {
                                        if(picMode==1) {
                                            String[] KeyParts = itemKeys.get(arg2).split("~");
                                            adapterPic.SetMuines(arg2);
                                            adapterPic.notifyDataSetChanged();
                                            FunectionPlasMines(Integer.parseInt(KeyParts[1]), "-1");
                                        }else{
                                            String[] KeyParts = itemKeys.get(arg2).split("~");
                                            adapter.SetMuines(arg2);
                                            adapter.notifyDataSetChanged();
                                            FunectionPlasMines(Integer.parseInt(KeyParts[1]), "-1");
                                        }
                                    } else if ((ChoiceIndex == 2 && Nazzar == false) || (ChoiceIndex == 0 && Nazzar)) {
                                        // These two branches open HomeActivity for this row with
                                        // Switch 2 or 3, the same views the own-row menu offers.
                                        Intent I = new Intent(MessageListActivity.this, HomeActivity.class);
                                        HomeActivity.CodeShowing = IDSelectRow;
                                        HomeActivity.Switch = 2;
                                        startActivity(I);
                                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                                    } else if ((ChoiceIndex == 3 && Nazzar == false) || (ChoiceIndex == 1 && Nazzar)) {
                                        Intent I = new Intent(MessageListActivity.this, HomeActivity.class);
                                        HomeActivity.CodeShowing = IDSelectRow;
                                        HomeActivity.Switch = 3;
                                        startActivity(I);
                                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                                    } else if (ChoiceIndex == 4) {
                                        // Index 4 sends the friend request for this row's ID.
                                        FunectionRequestS(IDSelectRow);

                                    } else if (ChoiceIndex == 5) {
                                        // Index 5 opens the profile page built from
                                        // StoragePaths.bd(), this row ID and StoragePaths.SD() in
                                        // WebPageActivity's static fields, which must be set
                                        // before the activity starts.
                                        WebPageActivity.Title = TextFixer.Tashih("مشاهده پروفایل");
                                        WebPageActivity.URL = StoragePaths.bd() + "Mproject/Profile.aspx?ID=" + IDSelectRow + "&Seryal=" + StoragePaths.SD() + "&OBJ=Q";
                                        WebPageActivity.ISScrool = false;
                                        WebPageActivity.Image = false;

                                        Intent I = new Intent(MessageListActivity.this, WebPageActivity.class);
                                        startActivity(I);
                                        overridePendingTransition(R.anim.fade, R.anim.hold);
                                    } else if (ChoiceIndex == 6) {

                                        // Index 6 sends the picItems text of this row, the same
                                        // text used for the link search.
                                        Intent I = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
                                        I.putExtra("sms_body", picItems.get(arg2).Text);
                                        startActivity(I);
                                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                                    } else {

                                        // Every remaining index, the delete entry, asks once more
                                        // before FunectionRemove is called with the row ID.
                                        new AlertDialog.Builder(MessageListActivity.this)
                                                .setTitle(TextFixer.Tashih(getString(R.string.Q)))
                                                .setMessage(getString(R.string.DoyouDelete))
                                                .setPositiveButton(TextFixer.Tashih(getString(R.string.YES)), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        String[] KeyParts = itemKeys.get(arg2).split("~");
                                                        FunectionRemove(KeyParts[1]);
                                                    }
                                                })
                                                .setNegativeButton(TextFixer.Tashih(getString(R.string.NO)), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {

                                                    }
                                                })
                                                .show();


                                    }
                                }


                            }
                        })
                        .setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create().show();
            }

        }

    }


}
