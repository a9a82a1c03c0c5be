/*
 * Shows a paged list of uploaded files fetched from a server, and lets the user view or edit a
 * file's description, delete a file, or download it. Each server call runs on a new thread and
 * posts its reply to a Handler field, which then updates the list or opens dialogs and activities.
 * Paging relies on LastRow as the cursor and on the Update flag, which blocks overlapping
 * requests. A chosen row is carried from list taps through dialogs and handlers in
 * ItemSelectListUpload, StateSelect, ItemSelectHandelLong and ChoiceIndex, so these fields must be
 * set before the dialog that reads them is shown.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UploadListFragment extends Fragment {
    /**
     * True while a page request is running, and left true after the list end or a failed page; the
     * scroll listener asks for more rows only while it is false.
     */
    Boolean Update;
    /**
     * Id of the last row received, sent to ListUP as the paging cursor; "0" before the first page.
     */
    String LastRow;
    ListView lv;
    /**
     * Taken from the "MY" argument; passed to ListUP and checked before the settings row is
     * written in SetData.
     */
    int mode;
    View FRAG;
    /**
     * Taken from the "TYPE" argument; passed to ListUP and checked in SetData.
     */
    Integer TypeApk;
    /**
     * Panel shown during the first load; hidden when the first reply arrives or when the error
     * dialog is cancelled.
     */
    LinearLayout Load;
    /**
     * True until the first page has been handled, which is when the adapter, footer and divider
     * are set up.
     */
    Boolean LoadFirst;
    /**
     * Static, so the value is shared by every instance; set to true just before the sort dialog
     * opens F1Up.
     */
    static Boolean ShowMenu = false;
    View vfooter = null;
    View vheader = null;
    ItemListAdapter adapter;
    /**
     * "0" stands for no search term; the arguments and SearchS replace it.
     */
    String Search = "0";
    /**
     * Kept parallel to rowKeys: index i in both lists describes the same row, so they must always
     * be appended together.
     */
    List<RowData> items;
    /**
     * Each key is "id~name~", so splitting on '~' gives the row id at index 0 and the name at
     * index 1.
     */
    List<String> rowKeys;
    /**
     * The rowKeys entry of the last tapped row; FunectionCreateLink puts it in front of the link
     * reply.
     */
    String StateSelect = "";
    /**
     * Handler() with no Looper argument binds to the looper of the thread that builds the
     * fragment, so every handleMessage here runs on that thread, while the worker threads below
     * only post messages to it.
     */
    Handler myHandler3 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // StateSelect "12~A~" plus "~" plus the reply "X~Y~Z" gives "12~A~~X~Y~Z", which
                // splits to [12, A, "", X, Y, Z]: Data[1] is the row name, Data[3] the first reply
                // field and Data[5] the third.
                String[] Data = ((String) msg.obj).split("~");
                // ChoiceIndex still holds the choice made in the download dialog. 1 hands the link to
                // an outside download manager; 0 uses FileDownloader and then opens the progress
                // screen.
                if (ChoiceIndex == 1) {

                    Intent intent = IntentHelper.OpenURL(Data[3], "دانلود منیجر را انتخاب نمایید");
                    // NEW_TASK lets the chooser start as a task of its own; EXCLUDE_FROM_RECENTS
                    // keeps it out of the recent-apps list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);

                } else {
                    try {

                        // The progress screen opens only if this call returns without throwing;
                        // any error is swallowed, and the user sees nothing.
                        FileDownloader.DownloadFromUrl(Data[1], Data[3], FileDownloader.PathFile.OtherDownload, true, true, false, FRAG.getContext(), Data[5]);

                        Intent I = new Intent(FRAG.getContext(), DownloadProgressActivity.class);
                        startActivity(I);
                        getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    } catch (Throwable thr) {

                    }
                }
            } catch (Exception ex1) {
            }
        }
    };
    /**
     * Shows the page-load error dialog; msg.obj selects the message text.
     */
    Handler HandleErrorUpdate = new Handler() {
        public void handleMessage(Message msg) {
            Integer Data = (Integer) msg.obj;
            LayoutInflater li = LayoutInflater.from(FRAG.getContext());
            View textEntryView = li.inflate(R.layout.lo, null);
            TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);

            Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
            TEXT.setTypeface(tf);

            final AlertDialog.Builder AlBuilder = new AlertDialog.Builder(FRAG.getContext());
            AlBuilder.setView(textEntryView);
            final AlertDialog Panel = AlBuilder.create();
            Panel.setCancelable(false);
            Panel.setButton(DialogInterface.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Retry sends the same page request again; Update is still true, so the scroll
                    // listener cannot start a second one meanwhile.
                    FunectionUpdate();
                }
            });
            Panel.setButton(DialogInterface.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel only hides the panel; Update stays true, so scrolling does not try
                    // again.
                    Load.setVisibility(View.GONE);
                }
            });
            // FunectionUpdate only ever sends 0; any value other than 0 or 1 leaves the text as
            // inflated.
            switch (Data) {
                case 0:
                    TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
                    break;
                case 1:

                    TEXT.setText(TextFixer.Tashih(getString(R.string.ServerError)));
                    break;
            }
            Panel.show();
        }
    };
    Handler myHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Hides the loading panel only while waiting for the first page; later pages use
                // the end-of-list progress bar.
                if (LoadFirst) Load.setVisibility(View.GONE);
                String Data = (String) msg.obj;
                // A null reply means there are no more rows: the footer bar is hidden and Update
                // stays true, so no further pages are requested.
                if (Data == null)
                    ((ProgressBar) FRAG.findViewById(R.id.ProgressEndList)).setVisibility(View.GONE);
                else
                    SetData(Data);
            } catch (Throwable E) {
            }
        }
    };
    /**
     * Receives the type list fetched by FunectionListTypeApp and builds the sort dialog from it.
     */
    Handler myHandlerListApp = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                SetDataTypeApp(Data);
            } catch (Throwable E) {
            }
        }
    };
    /**
     * Replaces the shared StoragePaths.applist with the list carried in the message.
     */
    Handler myHandelList = new Handler() {
        public void handleMessage(Message msg) {
            try {
                StoragePaths.applist = (List) msg.obj;
            } catch (Exception err) {
            }
        }
    };
    /**
     * Index chosen in the long-press dialog: 0 edits the description, 1 deletes the file.
     */
    int ItemSelectHandelLong = -1;
    /**
     * Id of the row most recently tapped or long-pressed; FunectionCreateLink, FunectionRemove and
     * the editor title all read it.
     */
    int ItemSelectListUpload = -1;
    Handler myHandlerEdit = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                // The literal reply "NULL" means editing is refused; a null reply skips this check
                // and opens the editor anyway.
                if (Data != null && Data.compareTo("NULL") == 0) {
                    Toast.makeText(FRAG.getContext(), "شما مجاز به ویرایش نیستید", Toast.LENGTH_LONG).show();
                } else {
                    Intent I = new Intent(FRAG.getContext(), SendMessageActivity.class);
                    I.putExtra("StringTitleAdminShowUSer", TextFixer.Tashih("توضیحات برای فایل آپلود شده"));
                    I.putExtra("Message", Data);
                    I.putExtra("Folder", 100);
                    // Passes the row id as "UP~`" followed by the id, e.g. "UP~`12", together with
                    // the reply text as the starting message.
                    I.putExtra("StringTitle", "UP~`" + ItemSelectListUpload);
                    startActivity(I);
                    getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            } catch (Exception err4) {
            }
        }
    };

    /**
     * Index picked in the download-method dialog; read by the Next button here and again by
     * myHandler3 once the link reply arrives.
     */
    int ChoiceIndex = 0;
    Handler myHandlerView = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                // A null or empty description is replaced by a fixed text, so the dialog always
                // has a message.
                if (Data == null || Data.compareTo("") == 0)
                    Data = TextFixer.Tashih("توضیحاتی در مورد فایل موجود نیست آیا شما میخواهید این فایل را دانلود نمایید ؟");

                final AlertDialog.Builder b = new AlertDialog.Builder(FRAG.getContext()).setCancelable(false);
                b.setTitle("توضیحات در مورد این فایل").setMessage(TextFixer.Tashih(Data))
                        .setPositiveButton(TextFixer.Tashih("دانلود"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                String[] pm = new String[]{
                                        TextFixer.Tashih("دانلود از طریق DemoApp"),
                                        TextFixer.Tashih("دانلود از طریق دانلود منیجر گوشی"),
                                };
                                // ChoiceIndex is reset to 0 to match item 0, which the choice list
                                // shows as checked. Without this, a choice left from an earlier
                                // dialog would be used if the user taps Next without choosing.
                                ChoiceIndex = 0;
                                new AlertDialog.Builder(FRAG.getContext())
                                        .setSingleChoiceItems(pm, 0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                ChoiceIndex = whichButton;
                                            }
                                        }).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The list has exactly two items, so indexes 0 and 1 are
                                        // the only values the dialog can set.
                                        switch (ChoiceIndex) {
                                            case 0:
                                                FunectionCreateLink(ItemSelectListUpload, 0);
                                                break;
                                            case 1:
                                                FunectionCreateLink(ItemSelectListUpload, 1);
                                                break;
                                        }
                                    }
                                }).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), null)
                                        .create().show();


                            }

                        })
                        .setNegativeButton(TextFixer.Tashih("انصراف"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }

                        }).show();
            } catch (Exception err4) {
            }
        }
    };
    /**
     * Shows the server's reply text as a long toast; used after a delete.
     */
    Handler myHandler1 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                Toast.makeText(FRAG.getContext(), Data, Toast.LENGTH_LONG).show();
            } catch (Exception err) {
            }
        }

    };

    /**
     * Resets the paging state and both row lists each time the view is created, so the list always
     * starts from the first page.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FRAG = inflater.inflate(R.layout.fr, container, false);
        LoadFirst = true;
        LastRow = "0";
        Update = false;
        mode = 0;
        rowKeys = new ArrayList<String>();
        items = new ArrayList<RowData>();
        lv = (ListView) FRAG.findViewById(R.id.listallFRAG);
        lv.setOnItemClickListener(new HandleClick());
        try {
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
            // deprecated setBackgroundDrawable; a missing drawable or any other error leaves the
            // default background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ((RelativeLayout) FRAG.findViewById(R.id.fr)).setBackgroundDrawable(AppSettings.data("backgroundother"));
            else ((RelativeLayout) FRAG.findViewById(R.id.fr)).setBackground(AppSettings.data("backgroundother"));
        } catch (Exception err5) {
        }
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0)
                    return;
                if (visibleItemCount == 0)
                    return;
                // When the first row is still visible, no request is made; so a list that fits on
                // one screen does not fetch more rows until the user scrolls.
                if (firstVisibleItem == 0)
                    return;
                // Load the next page once the last row becomes visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // With first 5, visible 6 and total 11, lastInScreen is 11 and equals the total,
                // so one request starts; setting Update first stops the next scroll events from
                // starting another.
                if (lastInScreen == totalItemCount && (!Update)) {
                    Update = true;
                    FunectionUpdate();
                }
            }
        });


        Load = (LinearLayout) FRAG.findViewById(R.id.panelupdatelist);
        TextView TEXT = (TextView) FRAG.findViewById(R.id.txtprogressupdate);
        TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
        Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        TEXT.setTypeface(tf);
        Bundle data = getArguments();

            // The arguments supply "TYPE", "MY" and "SEARCH"; a missing or empty search becomes
            // "0".
            TypeApk = data.getInt("TYPE", 0);
            mode = data.getInt("MY", 0);
            Search = data.getString("SEARCH");
            if (Search == null || Search.isEmpty())
                Search = "0";

        // LoadFirst was set to true just above, so the first page is always requested here; Update
        // is set beforehand to keep the scroll listener quiet.
        if (LoadFirst) {
            Update = true;
            FunectionUpdate();
        }
        // Long press opens the add-description/delete menu; a normal tap goes to HandleClick.
        lv.setOnItemLongClickListener(new HandleLong());

        return FRAG;
    }

    /**
     * Turns one page reply into rows, appends them to items and rowKeys, and on the first page
     * builds the adapter. Any parse error is swallowed and leaves Update true.
     */
    public void SetData(String Data) {
        try {
            // Each row holds five '~'-separated fields, the first being the row id
            String[] DataResult = Data.split("~");
            // Fields beyond a whole multiple of five are dropped: 12 fields make 2 rows. Field 4
            // of each row is not read.
            int CountRow = DataResult.length / 5;
            // Only the first page of the default list (mode 0, type 0, no search) saves its first
            // row id under ID 'Upload'; quotes in the id are doubled to keep the SQL literal
            // intact.
            if (mode == 0 && LoadFirst && TypeApk == 0 && Search.compareTo("0") == 0)
                InfoDatabase.RunQuery("Update TSettingApp set VAL='" + DataResult[0].replace("'", "''") + "' where ID='Upload'");
            int j = 0;
            for (int i = 0; i != CountRow; i++) {
                j = i * 5;
                RowData row = new RowData();
                row.TextName = DataResult[j + 1];
                row.TextSize = DataResult[j + 2];
                row.IDImageEM = DataResult[j + 3].toLowerCase();
                rowKeys.add(DataResult[j + 0] + "~" + DataResult[j + 1] + "~");
                items.add(row);
            }
            // j is the start of the last row, so this is that row's id; with 10 fields j ends at 5
            // and LastRow becomes DataResult[5]. With no whole rows j is 0, so field 0 is used.
            LastRow = DataResult[j];
            if (LoadFirst) {
                adapter = new ItemListAdapter(FRAG.getContext(), R.layout.v, items,
                        AppSettings.dataString("FontLists1"), AppSettings.dataString("FontLists2"),
                        Integer.parseInt(AppSettings.dataString("SizeLists1")), Integer.parseInt(AppSettings.dataString("SizeLists2")),
                        Color.parseColor(AppSettings.dataString("ColorLists1")), Color.parseColor(AppSettings.dataString("ColorLists2")));

                vheader = getLayoutInflater(null).inflate(R.layout.vv, null);

                vfooter = getLayoutInflater(null).inflate(R.layout.fot, null);
                // The footer with the progress bar is added only if the first page brings at least
                // 10 rows; it is not selectable, so taps on it do not reach HandleClick.
                if (items.size() >= 10)
                    lv.addFooterView(vfooter, null, false);
                ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
                lv.setDivider(ColorLine);
                lv.setDividerHeight(AppSettings.DividerHeight);

                lv.setAdapter(adapter);
                LoadFirst = false;
            } else
                adapter.notifyDataSetChanged();
            // Clearing Update lets the scroll listener ask for the next page.
            Update = false;
            LoadFirst = false;
        } catch (Exception err6) {
        }
    }

    /**
     * Asks the server for the download link of row Code; linkType is the ChoiceIndex that was
     * picked. A non-null reply goes to myHandler3, with StateSelect in front. A null reply only
     * closes the progress dialog; an exception also shows the error toast.
     */
    private void FunectionCreateLink(final int Code, final int linkType) {
        final ProgressDialog progress = ProgressDialog.show(FRAG.getContext(), "", TextFixer.Tashih(getString(R.string.MUpdate)));
        TextView text = (TextView) progress.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(progress.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        text.setTypeface(tf);
        final Toast errorToast = Toast.makeText(FRAG.getContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String Reply = ServerApi.DownloadUploaded(Code, linkType);
                    if (Reply == null) {
                        progress.dismiss();
                    } else {
                        Message msg = myHandler3.obtainMessage(1, StateSelect + "~" + Reply);
                        myHandler3.sendMessage(msg);
                        progress.dismiss();
                    }
                } catch (Throwable err) {
                    progress.dismiss();
                    errorToast.show();
                }
            }
        }).start();

    }

    /**
     * Shows a text-entry dialog; a non-empty entry is stored in Search and F1Up is opened.
     */
    private void SearchS() {
        LayoutInflater li = LayoutInflater.from(FRAG.getContext());
        View textEntryView = li.inflate(R.layout.q, null);
        final AlertDialog.Builder AlBuilder = new AlertDialog.Builder(FRAG.getContext());
        AlBuilder.setView(textEntryView);
        final TextView searchText = (TextView) textEntryView.findViewById(R.id.txttxt);

        AlBuilder.setIcon(android.R.drawable.ic_menu_set_as).setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
                .setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        String Data = searchText.getText().toString();
                        if (Data.compareTo("") != 0) {
                            Search = Data;
                            Intent I = new Intent(FRAG.getContext(), F1Up.class);
                            startActivity(I);
                            getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        }
                    }

                }).show();
    }

    /**
     * Requests the page after LastRow on a worker thread; the reply, null included, goes to
     * myHandler2, and any exception sends code 0 to HandleErrorUpdate.
     */
    private void FunectionUpdate() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi.ListUP(Search, TypeApk, "NEW", LastRow, mode);
                    Message msg;
                    // The shared StoragePaths.Uplod value is set to "0" before every page is
                    // delivered.
                    StoragePaths.Uplod = "0";
                    // The random what value is not read by myHandler2; the message only carries
                    // the reply in obj.
                    msg = myHandler2.obtainMessage((new Random()).nextInt(1000000), Data);
                    myHandler2.sendMessage(msg);


                } catch (Throwable Err) {
                    Message msg = HandleErrorUpdate.obtainMessage((new Random()).nextInt(1000000), 0);
                    HandleErrorUpdate.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Fetches the list of upload types behind a progress dialog; a reply goes to myHandlerListApp,
     * an exception shows the error toast.
     */
    private void FunectionListTypeApp() {

        final ProgressDialog progress = ProgressDialog.show(FRAG.getContext(), TextFixer.Tashih(getString(R.string.TUpdate)), TextFixer.Tashih(getString(R.string.MUpdate)));
        final Toast errorToast = Toast.makeText(FRAG.getContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi.ListTypeUp();
                    if (Data == null) progress.dismiss();
                    else {
                        Message msg = myHandlerListApp.obtainMessage(1, Data);
                        myHandlerListApp.sendMessage(msg);
                        progress.dismiss();
                    }
                } catch (Throwable err) {
                    progress.dismiss();
                    errorToast.show();
                }
            }
        }).start();
    }

    /**
     * The reply is id~name pairs, with a fixed first entry of id "0" added before them; "3~P~7~Q"
     * gives ids [0, 3, 7] and three dialog lines. A trailing odd field is ignored.
     */
    private void SetDataTypeApp(String Data) {
        String[] DataResult = Data.split("~");
        int CountRow = DataResult.length / 2;
        final List<String> ItemListGroupForDialog = new ArrayList<String>();
        final List<String> ItemListGroupID = new ArrayList<String>();
        ItemListGroupForDialog.add(TextFixer.Tashih("جدیدترین ها"));
        ItemListGroupID.add("0");
        for (int i = 0; i != CountRow; i++) {
            int j = i * 2;

            ItemListGroupID.add(DataResult[j]);
            ItemListGroupForDialog.add(TextFixer.Tashih(DataResult[j + 1]));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
        ListAdapter modeAdapter = new ArrayAdapter<String>(FRAG.getContext(), R.layout.simple_list_item_1, ItemListGroupForDialog);
        builder.setAdapter(modeAdapter, new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface arg0, int arg1) {
                        // Every entry leads to the same result here: ShowMenu is set and F1Up is
                        // opened, and the chosen index is not read.
                        ShowMenu = true;
                        Intent I = new Intent(FRAG.getContext(), F1Up.class);

                        startActivity(I);
                        getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);

                    }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.setTitle(TextFixer.Tashih("مرتب سازی"));
        dialog.show();
    }


    /**
     * A tap on a row stores its id and key, then asks for the row's description in view mode (2),
     * which leads to myHandlerView.
     */
    public class HandleClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // arg2 indexes rowKeys directly, since no header view is added and the footer cannot
            // be selected.
            int id = Integer.parseInt(rowKeys.get(arg2).split("~")[0]);
            ItemSelectListUpload = id;
            StateSelect = rowKeys.get(arg2);
            FunectionCommand(id, 2);
        }
    }

    /**
     * Acts on the long-press choice: 0 asks for the description in edit mode (1), and 1 asks for
     * confirmation before FunectionRemove.
     */
    private void FunectionHandellongClick() {
        if (ItemSelectHandelLong == 0) {
            FunectionCommand(ItemSelectListUpload, 1);
        } else if (ItemSelectHandelLong == 1) {
            new AlertDialog.Builder(FRAG.getContext())
                    .setTitle(TextFixer.Tashih(getString(R.string.Q)))
                    .setPositiveButton(TextFixer.Tashih(getString(R.string.YES)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            FunectionRemove(ItemSelectListUpload);
                        }

                    })
                    .setNegativeButton(TextFixer.Tashih(getString(R.string.NO)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }

                    }).setMessage(TextFixer.Tashih(getString(R.string.QDOneRecord))).show();

        }
    }

    /**
     * Stores the pressed row's id and shows a two-option menu; the choice is applied only when
     * Next is pressed.
     */
    public class HandleLong implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Reset to 0 to match the item shown as checked, so pressing Next without choosing
            // edits the description.
            ItemSelectHandelLong = 0;
            ItemSelectListUpload = Integer.parseInt(rowKeys.get(arg2).split("~")[0]);
            final String[] pm = new String[]{
                    TextFixer.Tashih("اضافه کردن توضیحات"),
                    TextFixer.Tashih("حذف این فایل"),
            };
            new AlertDialog.Builder(FRAG.getContext())
                    .setSingleChoiceItems(pm, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ItemSelectHandelLong = whichButton;
                        }
                    }).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    FunectionHandellongClick();
                }
            }).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
                    .create().show();

            // Returning true consumes the long press, so HandleClick is not also called.
            return true;
        }
    }


    /**
     * SendHandel chooses the receiver of the reply: 1 goes to myHandlerEdit and 2 to
     * myHandlerView; any other value only closes the progress dialog.
     */
    private void FunectionCommand(final int Code, final int SendHandel) {
        final ProgressDialog progress = ProgressDialog.show(FRAG.getContext(), TextFixer.Tashih(getString(R.string.TUpdate)), TextFixer.Tashih(getString(R.string.MUpdate)));
        final Toast errorToast = Toast.makeText(FRAG.getContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi.ViewUploadComand(Code, SendHandel);
                    progress.dismiss();
                    if (SendHandel == 1) {
                        Message msg = myHandlerEdit.obtainMessage(1, Data);
                        myHandlerEdit.sendMessage(msg);
                    } else if (SendHandel == 2) {
                        Message msg = myHandlerView.obtainMessage(1, Data);
                        myHandlerView.sendMessage(msg);

                    }
                } catch (Throwable err) {
                    progress.dismiss();
                    errorToast.show();
                }
            }
        }).start();
    }

    /**
     * Deletes upload Code on the server and shows the reply text as a toast through myHandler1; a
     * null reply only closes the progress dialog.
     */
    private void FunectionRemove(final int Code) {
        final ProgressDialog progress = ProgressDialog.show(FRAG.getContext(), TextFixer.Tashih(getString(R.string.TUpdate)), TextFixer.Tashih(getString(R.string.MUpdate)));
        final Toast errorToast = Toast.makeText(FRAG.getContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi.DeleteUploadbyID(Code);
                    if (Data == null) progress.dismiss();
                    else {
                        progress.dismiss();
                        Message msg = myHandler1.obtainMessage(1, Data);
                        myHandler1.sendMessage(msg);
                    }
                } catch (Throwable err) {
                    progress.dismiss();
                    errorToast.show();
                }
            }
        }).start();
    }

}
