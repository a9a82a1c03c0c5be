/*
 * Shows a paged list of text-and-picture messages from ServerApi and loads the next page on a
 * worker thread when the list is scrolled to its end. Worker threads never touch views. They post
 * results to Handlers created with the fragment, so the views change on that thread. myHandlerPic
 * passes each reply to SetDataPic, HandleErrorUpdate offers a retry, and myHandlerSetPlasMin and
 * myHandlerSetImage update single rows. UpdateState stops a second page request while one is
 * pending, and Last carries the paging cursor from each reply into the next request. Pictures not
 * yet on disk are fetched by FunectionDownImage, which shares one download among all rows that
 * need the same file.
 */
package ir.ObvoTix.MainSys;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.widget.LinearLayout;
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

public class SmsListFragment extends Fragment {
    ListView listView;
    LinearLayout LinerLoad;
    /**
     * Category code from the "CODE" argument, 1 by default. It is used as a 1-based index into
     * StoragePaths.CSMS and is appended to cache and bookmark file names.
     */
    int CodeShow;
    /**
     * Last is the paging cursor sent to ListSMSs, and "0" means the first page. Search "0" means
     * no search filter.
     */
    String Last = "0", Search;
    /**
     * Type 1 adds an eighth menu choice that sends action "2" and removes the row. Types 1, 2 and
     * 3 refuse the bookmark choice with a toast.
     */
    int Type;
    List<String> QLIST;
    /**
     * msg.obj is an Integer that picks the dialog text. The positive button calls FunectionUpdate
     * again with the same Last. The negative button only hides the loading panel, and UpdateState
     * keeps its value.
     */
    Handler HandleErrorUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Integer Data = (Integer) msg.obj;
            View textEntryView = LayoutInflater.from(FRAG.getContext()).inflate(R.layout.lo, null);
            TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);
            Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
            TEXT.setTypeface(tf);
            AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
            builder.setView(textEntryView);
            AlertDialog AL = builder.create();
            AL.setCancelable(false);
            AL.setButton(DialogInterface.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    FunectionUpdate();
                }
            });
            AL.setButton(DialogInterface.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    LinerLoad.setVisibility(View.GONE);
                }
            });
            // In the shown code only FunectionUpdate posts here, and it sends 0. Any value other
            // than 0 or 1 leaves the layout's own text.
            switch (Data) {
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
     * UpdateState is true while a page request is pending or loading is stopped. First is true
     * until the first reply arrives, and it decides whether SetDataPic builds the adapter or only
     * refreshes it.
     */
    Boolean UpdateState = false, First;
    TextPicSmsAdapter messageAdapter;
    /**
     * Backing list shared with the adapter. Menu positions and picture-update positions are all
     * indices into it.
     */
    List<ITemTextAndPicSMS> messageItems;

    View FRAG;
    View vfooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FRAG = inflater.inflate(R.layout.fr, container, false);
        super.onCreate(savedInstanceState);

        // Fields outlive the view, so a recreated view would otherwise keep the old items and
        // cursor. Resetting them here restarts from the first page.
        QLIST = new ArrayList<String>();
        messageItems = new ArrayList<ITemTextAndPicSMS>();
        Last = "0";
        First = true;
        vfooter = null;

        listView = (ListView) FRAG.findViewById(R.id.listallFRAG);
        // getArguments must not be null. A missing TYPE gives 0, and a null or empty SEARCH or
        // LAST becomes "0".
        Bundle data = getArguments();
        CodeShow = data.getInt("CODE", 1);
        Type = data.getInt("TYPE", 0);
        Search = data.getString("SEARCH");
        if ((Search == null) || (Search.isEmpty()))
            Search = "0";
        Last = data.getString("LAST");
        if ((Last == null) || (Last.isEmpty()))
            Last = "0";
        LinerLoad = (LinearLayout) FRAG.findViewById(R.id.panelupdatelist);
        try {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            // Any exception leaves the layout's default background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((RelativeLayout) FRAG.findViewById(R.id.fr)).setBackgroundDrawable(AppSettings.data("backgroundother"));
            } else {
                ((RelativeLayout) FRAG.findViewById(R.id.fr)).setBackground(AppSettings.data("backgroundother"));
            }
        } catch (Exception e) {
        }
        // Text of the loading panel shown until the first page arrives.
        TextView TEXT = (TextView) FRAG.findViewById(R.id.txtprogressupdate);
        TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
        Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        TEXT.setTypeface(tf);

        listView.setOnItemClickListener(new SmsListFragment.HandleClick());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Returning when firstVisibleItem is 0 means a first page that fits on screen
                // never asks for more. For example, with 8 rows all visible, firstVisibleItem is 0
                // and no request starts.
                if (totalItemCount == 0 || visibleItemCount == 0 || firstVisibleItem == 0)
                    return;
                // Example: first visible 5, visible count 6 and total 11 (10 rows plus the footer)
                // give 11 == 11, so the end is reached.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount)) {
                    // The flag is set before the thread starts, so scroll callbacks that fire
                    // while waiting start no second request. SetDataPic clears it after a later
                    // page is added.
                    if (!UpdateState) {
                        UpdateState = true;
                        FunectionUpdate();
                    }
                }
            }
        });
        // The first load also sets the flag. It is cleared only when that page has at least 10
        // items.
        UpdateState = true;
        FunectionUpdate();
        return FRAG;

    }

    /**
     * The ListView position indexes messageItems directly. The list has no header view and its
     * footer comes after every row, so rows and items line up.
     */
    public class HandleClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final int postion = position;
            final String[] STP;

            String[] TypeData = new String[]{""};
            // The eighth entry maps to case 7 below.
            if (SmsListFragment.this.Type != 1) {
                STP = new String[]{
                        TextFixer.Tashih("لایک + اضافه کردن به علاقه مندی ها"),
                        TextFixer.Tashih("دیس لایک !"),
                        TextFixer.Tashih("لایک دهنده ها"),
                        TextFixer.Tashih("دیس لایک دهنده ها"),
                        TextFixer.Tashih("نشان شود (تا این جا خواندم !)"),
                        TextFixer.Tashih("کپی در حافظه"),
                        TextFixer.Tashih("اشتراک گذاری"),

                };
            } else {
                STP = new String[]{
                        TextFixer.Tashih("لایک + اضافه کردن به علاقه مندی ها"),
                        TextFixer.Tashih("دیس لایک !"),
                        TextFixer.Tashih("لایک دهنده ها"),
                        TextFixer.Tashih("دیس لایک دهنده ها"),
                        TextFixer.Tashih("نشان شود (تا این جا خواندم !)"),
                        TextFixer.Tashih("کپی در حافظه"),
                        TextFixer.Tashih("اشتراک گذاری"),
                        TextFixer.Tashih("حذف از علاقه مندی ها"),

                };
            }
            // Matches the preselected item 0. Without this, a choice from an earlier dialog would
            // carry over if the user presses Next at once.
            ChoiceIndex = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    FRAG.getContext());
            AlertDialog myalert = builder
                    .setSingleChoiceItems(STP,
                            0,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    ChoiceIndex = whichButton;

                                }

                            })
                    .setPositiveButton(TextFixer.Tashih(getString(R.string.Next)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Choices 0, 1 and 7 call the server on a new thread and post
                                    // "action~position" to myHandlerSetPlasMin, which changes the
                                    // row on the fragment's thread.
                                    switch (ChoiceIndex) {
                                        case 0:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {

                                                        ServerApi.SendPlasMines(messageItems.get(postion).ID, "1");
                                                        // The file name is built as "/D_ListSMS" + CodeShow
                                                        // + "1". For example, CodeShow 3 deletes
                                                        // "D_ListSMS31" in the app's files directory.
                                                        FileStore.Delete(FRAG.getContext().getFilesDir().getAbsolutePath() + "/D_ListSMS" + CodeShow+""+1);
                                                        Message msg = myHandlerSetPlasMin
                                                                .obtainMessage(343422,
                                                                        "1~" + postion);
                                                        myHandlerSetPlasMin.sendMessage(msg);


                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                            break;
                                        case 1:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Action "0" leads to Mines, and no cached file is
                                                        // deleted here.
                                                        ServerApi.SendPlasMines(messageItems.get(postion).ID, "0");
                                                        Message msg = myHandlerSetPlasMin
                                                                .obtainMessage(343322,
                                                                        "0~" + postion);
                                                        myHandlerSetPlasMin.sendMessage(msg);

                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                            break;
                                        case 2:
                                            // The choice and message ID reach HomeActivity through
                                            // its static fields, not through the Intent.
                                            HomeActivity.Switch = 7;
                                            HomeActivity.CodeShowing = messageItems.get(postion).ID;
                                            Intent intent = new Intent(FRAG.getContext(), HomeActivity.class);
                                            startActivity(intent);

                                            break;
                                        case 3:
                                            HomeActivity.Switch = 8;
                                            HomeActivity.CodeShowing = messageItems.get(postion).ID;
                                            Intent intent2 = new Intent(FRAG.getContext(), HomeActivity.class);
                                            startActivity(intent2);
                                            break;
                                        case 4:

                                            // Only types other than 1, 2 and 3 save a bookmark.
                                            if (Type == 3) {
                                                Toast.makeText(FRAG.getContext(), TextFixer.Tashih("امکان نشان کردن برترین پیام ها وجود ندارد این پیام ها در حال تغییر هستند !"), Toast.LENGTH_LONG).show();

                                            } else if (Type == 2) {
                                                Toast.makeText(FRAG.getContext(), TextFixer.Tashih("امکان نشان کردن پیام های خودتان وجود ندارد"), Toast.LENGTH_LONG).show();

                                            } else if (Type == 1) {
                                                Toast.makeText(FRAG.getContext(), TextFixer.Tashih("امکان نشان کردن پیام های مورد علاقه وجود ندارد"), Toast.LENGTH_LONG).show();

                                            } else {
                                                // The bookmark stores the ID of the row before the
                                                // tapped one. For example, position 5 saves
                                                // messageItems[4], and positions 0 and 1 both save
                                                // messageItems[0].
                                                int SEL = 0;
                                                if (postion - 1 > 0) {
                                                    SEL = postion - 1;
                                                }
                                                // The path uses ServerApi.activeContext, not this
                                                // fragment's context, and the file name is SL_SMS
                                                // followed by CodeShow.
                                                FileStore.Write(ServerApi.activeContext.getFilesDir().getAbsolutePath()
                                                        + "/SL_SMS" + CodeShow, messageItems.get(SEL).ID);
                                                Toast.makeText(FRAG.getContext(), TextFixer.Tashih("نشان شد"), Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                        case 5:
                                            ClipboardManager clipboard = (ClipboardManager) FRAG.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            // Copies the row's message text with the label
                                            // "label".
                                            ClipData clip = ClipData.newPlainText("label", messageItems.get(postion).Text);
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(FRAG.getContext(), TextFixer.Tashih("در حافظه موقت کپی شد"), Toast.LENGTH_LONG).show();
                                            break;
                                        case 6:
                                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            sharingIntent.setType("text/plain");

                                            // Add data to the intent, the receiving app will decide
                                            // what to do with it.
                                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                            // Only the message text is shared. The subject is
                                            // empty.
                                            sharingIntent.putExtra(Intent.EXTRA_TEXT, messageItems.get(postion).Text);
                                            SmsListFragment.this.startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری پیام"));
                                            break;
                                        case 7:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {

                                                        // Action "2" makes the handler call Remove, and
                                                        // afterwards the same cached list file as in case 0
                                                        // is deleted.
                                                        ServerApi.SendPlasMines(messageItems.get(postion).ID, "2");
                                                        Message msg = myHandlerSetPlasMin
                                                                .obtainMessage(343322,
                                                                        "2~" + postion);
                                                        myHandlerSetPlasMin.sendMessage(msg);
                                                        FileStore.Delete(FRAG.getContext().getFilesDir().getAbsolutePath() + "/D_ListSMS" + CodeShow+""+1);


                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                            break;
                                    }
                                }
                            })
                    .setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), null)
                    .create();

            myalert.show();
        }
    }

    /**
     * Written by the radio-button listener and read by the Next button. Both run on the dialog's
     * thread.
     */
    int ChoiceIndex;
    /**
     * On the first reply the loading panel is hidden, and a null reply stops there with an empty
     * list. On later replies a null or empty string hides the end-of-list progress bar and returns
     * without clearing UpdateState, so no further pages are requested. Any exception is dropped.
     */
    Handler myHandlerPic = new Handler() {

        @Override
        public void handleMessage(Message m) {
            try {
                String Data = (String) m.obj;
                if (First) {
                    LinerLoad.setVisibility(View.GONE);
                    if (Data == null) {
                        return;
                    }
                } else {
                    if (Data == null || Data.compareTo("") == 0) {
                        ((ProgressBar) FRAG.findViewById(R.id.ProgressEndList)).setVisibility(View.GONE);
                        return;

                    }
                }
                SetDataPic(Data);
            } catch (Exception e) {

            }

        }
    };

    /**
     * Shows the String in msg.obj as a long toast after passing it through TextFixer.Tashih.
     */
    Handler myHandler1 = new Handler() {

        @Override
        public void handleMessage(Message m) {
            try {
                String Data = (String) m.obj;
                Toast.makeText(FRAG.getContext(), TextFixer.Tashih(Data), Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }

        }
    };

    /**
     * Rows are counted as SP.length / 6, so trailing fields that do not fill a row are ignored.
     * For example, 13 fields give 2 rows. Any exception, such as a malformed number in
     * AppSettings, is swallowed and leaves UpdateState unchanged.
     */
    public void SetDataPic(String response) {
        try {
            // Each row has six fields: ID~Name~Pic~Text~Like~DisLike
            String[] SP = response.split("~");
            int CountRow = SP.length / 6;
            int j = 0;
            for (int i = 0; i != CountRow; i++) {
                j = i * 6;
                ITemTextAndPicSMS item = new ITemTextAndPicSMS();
                item.ID = SP[j];
                item.Name = SP[j + 1];
                item.Text = SP[j + 3];
                item.Like = SP[j + 4];
                item.DisLike = SP[j + 5];
                // A picture field of "0" means no picture. Otherwise both file names built from
                // the field must resolve inside PathSave, or the row is also treated as having no
                // picture.
                if (SP[j + 2].compareTo("0") != 0
                        && isInsideSaveFolder(StoragePaths.PathSave + "/" + SP[j + 2] + ".rar")
                        && isInsideSaveFolder(StoragePaths.PathSave + "/" + SP[j + 2] + "S.rar")) {
                    String path = StoragePaths.PathSave + "/" + SP[j + 2] + "S.rar";
                    // Only the "S.rar" name marks a finished download, since FunectionDownImage
                    // renames to it at the end. Until then the picture is empty, and its list
                    // position (1-based, as TextPicSmsAdapter.SetImage takes it) is queued for an update.
                    if (new File(path).exists()) {
                        item.AddressPic = path;
                    } else {
                        item.AddressPic = "";
                        // The remote file is bdF() + "Uploading/ImageUser/S/" + name + ".rar",
                        // downloaded to PathSave/name.rar. The position is taken before this item
                        // is added.
                        FunectionDownImage(StoragePaths.bdF() + "Uploading/ImageUser/S/" + SP[j + 2] + ".rar", StoragePaths.PathSave + "/" + SP[j + 2] + ".rar", messageItems.size() + 1);
                    }


                } else {
                    item.AddressPic = "0";
                }
                messageItems.add(item);
            }
            // After the loop, j points at the last row. For example, 2 rows leave j = 6, so Last
            // becomes SP[6], the ID of the second row. With no rows, j stays 0 and Last becomes
            // SP[0].
            Last = SP[j];
            if (First) {
                // The footer is added, and loading by scrolling turned on, only when the first
                // page has 10 or more items. For example, a 7-item first page leaves UpdateState
                // true, so no further page is requested.
                vfooter = getLayoutInflater(null).inflate(R.layout.fot, null);
                if (messageItems.size() >= 10) {
                    listView.addFooterView(vfooter, null, false);
                    UpdateState = false;
                }
                ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
                // Size, font and colours come from AppSettings. A value that fails to parse throws
                // into the catch before First is cleared, so the list gets no adapter.
                messageAdapter = new TextPicSmsAdapter(FRAG.getContext(), R.layout.pprs, messageItems, Integer.parseInt(AppSettings.dataString("SizeLists1")),
                        AppSettings.dataString("FontLists1"), Color.parseColor(AppSettings.dataString("ColorLists1")), Color.parseColor(AppSettings.dataString("LineListView")), true);
                listView.setDivider(ColorLine);
                listView.setDividerHeight(AppSettings.DividerHeight);
                listView.setAdapter(messageAdapter);
                First = false;
                // Only the unfiltered type 0 list records its first row's ID in TsettingApp under
                // "LastSMS" plus CodeShow. Single quotes are doubled to fit inside the SQL string
                // literal.
                if (Search.compareTo("0") == 0 && Type == 0) {
                    InfoDatabase.RunQuery("Update TsettingApp set VAL='" + SP[0].replace("'", "''") + "' Where ID='LastSMS" + CodeShow + "'");
                }

            } else {
                // Later pages are already in messageItems, which the adapter shares. Clearing the
                // flag lets the next scroll to the end fetch again.
                messageAdapter.notifyDataSetChanged();
                UpdateState = false;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Both paths are made canonical, which resolves "..", before the prefix test. For example, a
     * picture name of "../x" resolves outside PathSave and returns false. Adding the separator
     * stops a sibling folder whose name starts with the same text from passing. An IOException
     * counts as outside.
     */
    private static boolean isInsideSaveFolder(String path) {
        try {
            String base = new File(StoragePaths.PathSave + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends the current Search, CodeShow, Last and Type. On success it sets
     * StoragePaths.CSMS[CodeShow - 1] to "0" before posting the reply. Any Throwable, including a
     * bad CodeShow index, posts error code 0. The message's what value is random, and the handler
     * reads only obj.
     */
    private void FunectionUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String Data = ServerApi.ListSMSs(Search, CodeShow, Last, Type);
                    StoragePaths.CSMS[CodeShow - 1] = "0";
                    Message msg = myHandlerPic
                            .obtainMessage(1, Data);
                    myHandlerPic.sendMessage(msg);
                } catch (Throwable e) {
                    Message msg = HandleErrorUpdate
                            .obtainMessage(new Random().nextInt(1000000), 0);
                    HandleErrorUpdate.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * msg.obj is "position~path", with the 1-based position that SetDataPic queued. Errors are
     * swallowed.
     */
    Handler myHandlerSetImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                String[] info = Data.split("~");
                int Index = Integer.parseInt(info[0]);
                messageAdapter.SetImage(Index, info[1]);
                messageAdapter.notifyDataSetChanged();
            } catch (Exception ex) {

            }
        }

    };

    /**
     * One download in progress: the source URL, and the row positions (as strings) waiting for it.
     */
    class Data {
        public String URL = "";
        public List<String> LiEvent = new ArrayList<String>();
    }

    /**
     * Shared by every download thread of this fragment and accessed only inside synchronized
     * blocks.
     */
    List<Data> LiImage = new ArrayList<Data>();

    private void FunectionDownImage(String PathSource, String PathSave, int Index) {
        final String finalPathSource = PathSource;
        final String finalPathSave = PathSave;
        final int finalIndex = Index;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Data entry;
                    // The threads of one list share LiImage, so each looks up, adds and removes
                    // its entry while holding it.
                    synchronized (LiImage) {
                        // Already downloading this image: just register the list position to update
                        for (int i = 0; i != LiImage.size(); i++) {
                            if (LiImage.get(i).URL.compareTo(finalPathSource) == 0) {
                                entry = LiImage.get(i);
                                entry.LiEvent.add(String.valueOf(finalIndex));
                                LiImage.set(i, entry);
                                return;
                            }
                        }
                        entry = new Data();
                        entry.URL = finalPathSource;
                        entry.LiEvent.add(String.valueOf(finalIndex));
                        LiImage.add(entry);
                    }
                    // The download runs outside the lock, so other threads can register their rows
                    // meanwhile. If it throws, the entry stays in LiImage, and later calls for the
                    // same URL only add positions and return.
                    Download(finalPathSource, finalPathSave);
                    File file = new File(finalPathSave);
                    // The rename result is not checked. replace changes every ".rar", so
                    // "/p/abc.rar" becomes "/p/abcS.rar".
                    file.renameTo(new File(finalPathSave.replace(".rar", "S.rar")));
                    synchronized (LiImage) {
                        for (int i = 0; i != LiImage.size(); i++) {
                            if (LiImage.get(i).URL.compareTo(finalPathSource) == 0) {
                                entry = LiImage.remove(i);
                                break;
                            }
                        }
                    }
                    // Sends one update per waiting row, each with the same finished path.
                    for (int i = 0; i != entry.LiEvent.size(); i++) {
                        Message msg = myHandlerSetImage
                                .obtainMessage(i, entry.LiEvent.get(i) + "~" + finalPathSave.replace(".rar", "S.rar"));
                        myHandlerSetImage.sendMessage(msg);
                    }

                } catch (Throwable ex) {

                }
            }
        }).start();
    }

    /**
     * Only spaces are encoded in the URL, and all other characters are passed as they are.
     */
    private static void Download(String PathSurce, String PathSave)
            throws IOException {


        URL url = new URL(PathSurce.replace(" ", "%20"));

        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();

        int downloaded = 0;
        int LEN = -1;
        File file = new File(PathSave);

        // A non-empty existing file is first checked against the server's Content-Length. An equal
        // size means it is complete and nothing is fetched; otherwise a new connection asks for
        // the remaining bytes with a Range header. A failure during the check reaches the caller,
        // which then leaves the partial file under its name.
        if (file.exists()) {
            // The existing length is cast to int, so the byte count is limited to int range.
            downloaded = (int) file.length();

            if (file.length() != 0) {

                try {
                    connection.connect();

                    LEN = connection.getContentLength();

                    // getContentLength returns -1 when the length is unknown, which never equals a
                    // non-empty file's length, so the resume path is taken.
                    if (LEN == file.length()) {
                        return;
                    }
                    // Resume the partial download
                    connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setRequestProperty(
                            "Range",
                            "bytes=" + file.length()
                                    + "-");
                } catch (Exception e) {
                    throw e;
                }
            } else {

                // An empty file is fetched from the start with a plain GET.
                connection.setRequestMethod("GET");
                connection.connect();
            }
        } else {
            connection.setRequestMethod("GET");
            connection.connect();
        }
        FileOutputStream fos;
        // Only a resumed download appends to the file. An empty or absent file is written from the
        // start, and so is the whole file that a server ignoring the Range header sends.
        if (downloaded == 0 || connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            fos = new FileOutputStream(PathSave);
        else
            fos = new FileOutputStream(PathSave, true);

        // With a Range request, getResponseCode above has already connected, so this reads the
        // same response.
        BufferedInputStream in = new BufferedInputStream(
                connection.getInputStream());
        fos.flush();
        byte[] data = new byte[1024];
        int current = 0;
        // Copies in 1024-byte chunks, flushing after each write. Streams are closed only when the
        // copy ends normally, and an exception reaches the caller.
        while ((current = in.read(data, 0, data.length)) != -1) {
            fos.write(data, 0, current);
            downloaded += current;
            fos.flush();
        }
        fos.close();
        in.close();

    }


    /**
     * msg.obj is "action~position". "0" calls Mines, "2" calls Remove and any other action calls
     * Plas, and the list is then refreshed. Parse or index errors are swallowed.
     */
    Handler myHandlerSetPlasMin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                String[] info = Data.split("~");
                if ((info[0].compareTo("0") == 0)) {
                    messageAdapter.Mines(Integer.parseInt(info[1]));
                } else if ((info[0].compareTo("2") == 0)){
                    messageAdapter.Remove(Integer.parseInt(info[1]));
                }
                else {
                    messageAdapter.Plas(Integer.parseInt(info[1]));
                }
                messageAdapter.notifyDataSetChanged();
            } catch (Exception ex) {

            }

        }
    };

}
