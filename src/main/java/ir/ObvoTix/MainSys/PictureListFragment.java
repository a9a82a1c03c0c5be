/*
 * Shows a server-driven list of picture entries, loading pages on worker threads and appending
 * them as the user scrolls to the bottom. Worker threads never touch views; they post replies to
 * Handler fields created with the fragment, and those handlers update the list, open dialogs or
 * start activities. The paging state (LastRow, UpdateState, LoadFirst) is shared between the
 * scroll listener, FunectionUpdate and SetData. Header thumbnails are fetched with a resumable
 * download into StoragePaths.PathSave and then shown in five header buttons. Row taps and long
 * presses open choice dialogs whose selection is held in shared int fields until the positive
 * button reads it.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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

public class PictureListFragment extends Fragment {

    /**
     * Root view from onCreateView; every dialog, toast and intent in this class takes its context
     * from it, so none of them may run before the view is created.
     */
    View FRAG;
    /**
     * Static, so the value set in SetDataTypeApp is seen by every instance and by any other class
     * that reads it.
     */
    static Boolean ShowMenu = false;
    /**
     * True until SetData applies the first page; it chooses between building the adapter and just
     * notifying it.
     */
    boolean LoadFirst;
    /**
     * Paging cursor sent to ServerApi.ListPicture: "0" for the first page, then the first field of
     * the last row SetData parsed.
     */
    String LastRow;
    /**
     * Set before a page request starts and cleared at the end of SetData, so at most one page
     * request runs at a time.
     */
    boolean UpdateState;
    int TypePic;
    /**
     * "0" stands for no search term; onCreateView maps null and empty arguments to it.
     */
    String Search;
    View vfooter = null;

    /**
     * One "id~text~count~" key per parsed row, in the same order as records; the click handlers
     * split it by '~' to get the id and the image count.
     */
    List<String> itemKeys;
    List<RecordMenu> records;
    ListView listView;
    View vheader = null;

    MenuAdapter listAdapter = null;
    /**
     * Five header slots, one per header button; PicArray holds the value passed to
     * ImageDetailActivity, and AddressSave holds the base file name of that slot's thumbnail.
     */
    String[] PicArray = {"0", "0", "0", "0", "0"};
    String[] AddressSave = {"0", "0", "0", "0", "0"};
    /**
     * Loading panel shown during the first page request; it is hidden once that page arrives or
     * the user cancels the error dialog.
     */
    LinearLayout LinerLoad;


    ImageButton topPicButton1;
    ImageButton topPicButton2;
    ImageButton topPicButton3;
    ImageButton topPicButton4;
    ImageButton topPicButton5;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The paging state is reset here, so each new view starts again from the first page.
        FRAG = inflater.inflate(R.layout.fr, container, false);
        LoadFirst = true;
        LastRow = "0";
        UpdateState = false;
        Search = "0";
        itemKeys = new ArrayList<>();
        records = new ArrayList<>();
        listView = (ListView) FRAG.findViewById(R.id.listallFRAG);
        listView.setOnItemClickListener(new HandleClick());

        //Background of RelativeLayout
        try {
            // setBackground needs API 16; older releases use the deprecated setBackgroundDrawable.
            // Any exception from the settings lookup is swallowed, and the layout keeps its own
            // background.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ((RelativeLayout) FRAG.findViewById(R.id.fr)).setBackgroundDrawable(AppSettings.data("backgroundother"));
            } else {
                ((RelativeLayout) FRAG.findViewById(R.id.fr)).setBackground(AppSettings.data("backgroundother"));
            }

        } catch (Exception e) {
        }

        // Endless scrolling: when the last adapter position is on screen and no request is
        // running, the next page is requested.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0) return;

                if (visibleItemCount == 0) return;

                // At position 0 the list has not been scrolled, so a first page short enough to
                // fit on screen does not chain into further requests.
                if (firstVisibleItem == 0) return;

                // Example: firstVisibleItem 5 and visibleItemCount 6 give 11; with totalItemCount
                // 11 the bottom is reached and a page is requested.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && (!(UpdateState))) {
                    // Set before the call so that scroll callbacks arriving while the worker runs
                    // do not start a second request.
                    UpdateState = true;
                    FunectionUpdate();
                }

            }
        });

        LinerLoad = (LinearLayout) FRAG.findViewById(R.id.panelupdatelist);

        TextView TEXT = (TextView) FRAG.findViewById(R.id.txtprogressupdate);
        TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
        // The font file is looked up in assets as "font/<name>.ttf", with the name taken from the
        // FontUpdates setting.
        Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        TEXT.setTypeface(tf);

        // The fragment must be created with an arguments Bundle; without one, the getInt call
        // throws.
        Bundle data = getArguments();
        TypePic = data.getInt("TYPE", 0);
        Search = data.getString("SEARCH");

        if ((Search == null) || (Search.equals(""))) Search = "0";

        // LoadFirst was set true at the top of this method, so the first page request starts on
        // every view creation.
        if (LoadFirst) {
            UpdateState = true;
            FunectionUpdate();
        }
        return FRAG;
    }

    /**
     * Expects "pic~address~pic~address…" pairs. It adds a non-selectable header, caches each
     * thumbnail and wires the five header buttons. A trailing unpaired field is ignored by the
     * length / 2 count; for example, "a~b~c~d~e" gives two pairs.
     */
    Handler myHandlerTopPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Data = (String) msg.obj;
            String Data2[] = Data.split("~");

            vheader = getLayoutInflater(null).inflate(R.layout.vv, null);
            listView.addHeaderView(vheader, null, false);
            int j = 0;
            for (int i = 0; i != Data2.length / 2; i++) {
                PicArray[i] = Data2[j++];
                AddressSave[i] = Data2[j++];

                // Only a bare file name is accepted, so an address with a directory part never
                // builds a path outside PathSave; that slot keeps its PicArray value but gets no
                // image.
                if (!isPlainFileName(AddressSave[i] + ".zip")) continue;

                // The "S.zip" name marks a finished thumbnail, because FunectionDownImage
                // downloads into "<address>.zip" and renames the file only after the download
                // completes.
                String Path = StoragePaths.PathSave + "/" + AddressSave[i] + "S.zip";
                if (!(new File(Path).exists())) {
                    // The remote URL is StoragePaths.bdF() and a fixed sequence of
                    // ResourceStrings.tv pieces, followed by the address and ".zip". The local
                    // target is the unfinished ".zip" name, which Download can resume.
                    FunectionDownImage(StoragePaths.bdF() + ResourceStrings.tv(9) + ResourceStrings.tv(20) + ResourceStrings.tv(28) + ResourceStrings.tv(13)
                            + ResourceStrings.tv(21) + ResourceStrings.tv(19) + ResourceStrings.tv(9) + ResourceStrings.tv(3) + ResourceStrings.tv(28) + AddressSave[i] + ".zip", StoragePaths.PathSave + "/" + AddressSave[i] + ".zip", i);
                } else {
                    // The message is posted, not handled directly. Both handlers share this
                    // looper, so it runs only after this method returns and has assigned the
                    // button fields below.
                    Message msg2 = myHandlerSetImage.obtainMessage(1, String.valueOf(i));
                    myHandlerSetImage.sendMessage(msg2);
                }


            }
            try {

                // Each listener reads its PicArray slot at click time, not when the listener is
                // created.
                topPicButton1 = (ImageButton) vheader.findViewById(R.id.IMA1);
                topPicButton1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent I = new Intent(FRAG.getContext(), ImageDetailActivity.class);
                        I.putExtra("DATA", PicArray[0]);
                        startActivity(I);
                    }
                });
                topPicButton2 = (ImageButton) vheader.findViewById(R.id.IMA2);
                topPicButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent I = new Intent(FRAG.getContext(), ImageDetailActivity.class);
                        I.putExtra("DATA", PicArray[1]);
                        startActivity(I);
                    }
                });
                topPicButton3 = (ImageButton) vheader.findViewById(R.id.IMA3);
                topPicButton3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent I = new Intent(FRAG.getContext(), ImageDetailActivity.class);
                        I.putExtra("DATA", PicArray[2]);
                        startActivity(I);
                    }
                });
                topPicButton4 = (ImageButton) vheader.findViewById(R.id.IMA4);
                topPicButton4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent I = new Intent(FRAG.getContext(), ImageDetailActivity.class);
                        I.putExtra("DATA", PicArray[3]);
                        startActivity(I);
                    }
                });
                topPicButton5 = (ImageButton) vheader.findViewById(R.id.IMA5);
                topPicButton5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent I = new Intent(FRAG.getContext(), ImageDetailActivity.class);
                        I.putExtra("DATA", PicArray[4]);
                        startActivity(I);
                    }
                });


            } catch (Exception e) {
            }

        }

    };
    /**
     * obj is the slot index as a string (0 to 4). A decoded bitmap is set on the matching header
     * button; other indexes fall to the default case.
     */
    Handler myHandlerSetImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Data2 = (String) msg.obj;
            int Data = Integer.parseInt(Data2);
            try {
                String Path = StoragePaths.PathSave + "/" + AddressSave[Data] + "S.zip";
                if (new File(Path).exists()) {
                    // decodeFile returns null for a file it cannot decode, which clears the button
                    // image. Catching Throwable also covers OutOfMemoryError from a large bitmap.
                    Bitmap bmp = BitmapFactory.decodeFile(Path);
                    switch (Data) {
                        case 0:
                            topPicButton1.setImageBitmap(bmp);
                            break;
                        case 1:
                            topPicButton2.setImageBitmap(bmp);
                            break;
                        case 2:
                            topPicButton3.setImageBitmap(bmp);
                            break;
                        case 3:
                            topPicButton4.setImageBitmap(bmp);
                            break;
                        case 4:
                            topPicButton5.setImageBitmap(bmp);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable ignored) {
            }

        }
    };
    /**
     * Receives the page reply from FunectionUpdate. A null reply means there are no more rows: the
     * end-of-list spinner is hidden, and UpdateState stays true, so scrolling requests nothing
     * further.
     */
    Handler myHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only the first page hides the full loading panel; later pages show progress
                // through the list footer instead.
                if (LoadFirst) LinerLoad.setVisibility(View.GONE);
                String Data = (String) msg.obj;
                if (Data == null) {
                    ((ProgressBar) FRAG.findViewById(R.id.ProgressEndList)).setVisibility(View.GONE);
                } else {
                    SetData(Data);
                }
            } catch (Throwable e) {
            }
        }
    };
    /**
     * Receives the category reply from FunectionListTypeApp and builds the sort dialog from it.
     */
    Handler myHandlerListApp = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                SetDataTypeApp(Data);
            } catch (Throwable e) {
            }
        }
    };
    /**
     * Stores a list received from a worker into the shared StoragePaths.applist field on the main
     * thread.
     */
    Handler myHandelList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                StoragePaths.applist = (List) msg.obj;
            } catch (Exception e) {
            }
        }
    };
    /**
     * Joined ahead of the reply with '~' in FunectionCreateLink. While it holds no '~', reply
     * field k (counting from 0) lands at Data[k + 1] in myHandler3.
     */
    String StateSelect = "";
    /**
     * Opens the link returned by FunectionCreateLink. The reply must have at least five
     * '~'-separated fields for Data[5] to exist; a shorter one throws inside the outer try and is
     * dropped without feedback.
     */
    Handler myHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                String Data2 = (String) msg.obj;
                String[] Data = Data2.split("~");


                // ChoiceIndex holds the choice from the second dialog in myHandlerView. A value of 1
                // hands the link to the phone's download manager; any other value uses
                // FileDownloader.
                if (ChoiceIndex == 1) {

                    Intent I = IntentHelper.OpenURL(Data[3], "دانلود منیجر را انتخاب نمایید");
                    // NEW_TASK lets the external app start in its own task, and
                    // EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
                    I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(I);
                } else {
                    try {
                        FileDownloader.DownloadFromUrl(Data[1], Data[3], FileDownloader.PathFile.OtherDownload, true, true, false, FRAG.getContext(), Data[5]);
                        // The download is queued first; the progress screen opens only if
                        // DownloadFromUrl did not throw.
                        Intent I = new Intent(FRAG.getContext(), DownloadProgressActivity.class);
                        startActivity(I);
                        getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Shows a retry dialog for a failed page request; obj is an Integer error code, where 0 and 1
     * pick the text and other values keep the layout's text.
     */
    Handler HandleErrorUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Integer Data = (Integer) msg.obj;

            LayoutInflater li = LayoutInflater.from(FRAG.getContext());
            View textEntryView = li.inflate(R.layout.lo, null);

            TextView TEXT = (TextView) textEntryView.findViewById(R.id.txtprogressupdate);
            Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
            TEXT.setTypeface(tf);

            AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
            builder.setView(textEntryView);
            final AlertDialog AL = builder.create();

            // With cancel disabled, the dialog can only close through one of its two buttons.
            AL.setCancelable(false);

            AL.setButton(DialogInterface.BUTTON_POSITIVE, TextFixer.Tashih(getString(R.string.RefUpdate)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Retries with the unchanged LastRow. UpdateState is still true from the
                    // failed attempt, so scrolling cannot start a parallel request meanwhile.
                    FunectionUpdate();
                }
            });
            AL.setButton(DialogInterface.BUTTON_NEGATIVE, TextFixer.Tashih(getString(R.string.Laghve)), new DialogInterface.OnClickListener() {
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
     * Choice from the long-press dialog: 0 leads to the edit path and 1 to the delete
     * confirmation.
     */
    int ItemSelectHandelLong = -1;

    /**
     * Numeric id (first key field) of the row last long-pressed; edit, delete and link creation
     * all send this id.
     */
    int ItemSelectListUpload = -1;
    /**
     * Handles the reply from FunectionCommand with SendHandel 1: the literal "NULL" shows a
     * refusal toast; any other text, null included, opens SendMessageActivity prefilled with it.
     */
    Handler myHandlerEdit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                String Data = (String) msg.obj;
                if ((Data != null) && (Data.compareTo("NULL") == 0)) {
                    Toast.makeText(FRAG.getContext(), "شما مجاز به ویرایش نیستید", Toast.LENGTH_LONG).show();

                } else {

                    Intent I = new Intent(FRAG.getContext(), SendMessageActivity.class);
                    I.putExtra("StringTitleAdminShowUSer", TextFixer.Tashih("توضیحات برای فایل آپلود شده"));
                    I.putExtra("Message", Data);
                    I.putExtra("Folder", 100);
                    // The title extra carries the row id after the "UP~`" prefix, so the receiving
                    // screen can tell which upload it edits.
                    I.putExtra("StringTitle", "UP~`" + ItemSelectListUpload);
                    startActivity(I);
                    getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Shared by the row-action dialog and both download dialogs; each dialog resets it before
     * showing and reads it only in its positive-button listener.
     */
    int ChoiceIndex = 0;
    /**
     * Handles the reply from FunectionCommand with SendHandel 2: it shows the file's description,
     * or a fixed prompt when the reply is null or empty, then offers two download routes.
     */
    Handler myHandlerView = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            try {

                String Data = (String) msg.obj;
                if ((Data == null) || (Data.compareTo("") == 0)) {
                    Data = TextFixer.Tashih("توضیحاتی در مورد فایل موجود نیست آیا شما میخواهید این فایل را دانلود نمایید ؟");

                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
                builder.setCancelable(false);
                builder.setTitle("توضیحات در مورد این فایل");
                builder.setMessage(TextFixer.Tashih(Data)).setPositiveButton(TextFixer.Tashih("دانلود"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        String[] pm = {TextFixer.Tashih("دانلود از طریق زیب اینفو"), TextFixer.Tashih("دانلود از طریق دانلود منیجر گوشی")};

                        // ChoiceIndex is reset to 0 to match the item checked by default. The choice
                        // listener changes it only when the user picks a different item.
                        ChoiceIndex = 0;
                        new AlertDialog.Builder(FRAG.getContext()).setSingleChoiceItems(pm, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ChoiceIndex = whichButton;
                            }
                        }).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {


                                // The choice is sent to the server as linkType. myHandler3 reads
                                // ChoiceIndex again when the reply arrives, to decide between the
                                // download manager and FileDownloader.
                                switch (ChoiceIndex) {
                                    case 0:
                                        FunectionCreateLink(ItemSelectListUpload, 0);
                                        break;
                                    case 1:
                                        FunectionCreateLink(ItemSelectListUpload, 1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), null).create().show();

                    }

                }).setNegativeButton(TextFixer.Tashih("انصراف"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                    }

                }).show();


            } catch (Exception e) {
            }
        }
    };
    /**
     * Shows a worker's reply text as a long toast, since a worker thread may not touch views.
     */
    Handler myHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String Data = (String) msg.obj;
                Toast.makeText(FRAG.getContext(), Data, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Parses "id~text~count" triples into rows and keys, then sets up or refreshes the list.
     * Fields beyond the last full triple are ignored. Example: "12~A~4~15~B~2" adds two rows and
     * sets LastRow to "15".
     */
    public void SetData(String Data) {
        try {
            String DataResult[] = Data.split("~");
            // With fewer than three fields no row is added, j stays 0, and LastRow takes
            // DataResult[0].
            int CountRow = DataResult.length / 3;
            int j = 0;
            for (int i = 0; i != CountRow; i++) {
                j = i * 3;
                RecordMenu a = new RecordMenu();
                a.ImageName = "tmampr";
                a.Text = DataResult[j + 1];
                a.CountUpdate = DataResult[j + 2];

                itemKeys.add(DataResult[j + 0] + "~" + DataResult[j + 1] + "~" + DataResult[j + 2] + "~");

                records.add(a);
            }
            // j still indexes the first field of the last triple, so the next request continues
            // after the last parsed row.
            LastRow = DataResult[j];
            if (LoadFirst) {
                // Font, size and colours come from settings. A parse failure here is caught below,
                // leaving the list without an adapter and UpdateState still true.
                listAdapter = new MenuAdapter(FRAG.getContext(), R.layout.pn, records, AppSettings.dataString("FontLists1"), Integer.parseInt(AppSettings.dataString("SizeLists1")), Color.parseColor(AppSettings.dataString("ColorLists1")), Color.parseColor(AppSettings.dataString("ColorListsUpdate")));

                vfooter = getLayoutInflater(null).inflate(R.layout.fot, null);
                // The footer is added only when the first page has at least 10 rows, since a
                // shorter page fits on screen and no more loading is expected.
                if (records.size() >= 10)
                    listView.addFooterView(vfooter, null, false);

                ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
                listView.setDivider(ColorLine);
                listView.setDividerHeight(AppSettings.DividerHeight);
                listView.setAdapter(listAdapter);
            } else {
                listAdapter.notifyDataSetChanged(); // update rows
            }

            // Only the first page of the unfiltered default list (type 0, no search) stores its
            // first id as LastPicArtist; doubling single quotes keeps the value a valid SQL string
            // literal.
            if ((LoadFirst) && (TypePic == 0) && (Search.compareTo("0") == 0)) {
                //Set Last Pic Artist
                InfoDatabase.RunQuery("Update TSettingApp set VAL='" + DataResult[0].replace("'", "''") + "' where ID='LastPicArtist'");
                LoadFirst = false;
            }
            // Every list builds its adapter and footer once; later pages only append.
            LoadFirst = false;
            // Cleared last, so an exception anywhere above leaves it true and blocks further
            // scroll loading.
            UpdateState = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * File.getName returns the last path segment, so the name matches only when it has no
     * directory part. Example: "a/b.zip" gives "b.zip" and fails; null also fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && new File(name).getName().equals(name);
    }

    /**
     * Runs Download on a new thread, renames the result to the "S.zip" name, then posts the slot
     * index to myHandlerSetImage. Any failure is swallowed and leaves the partial ".zip" in place,
     * for Download to resume on a later attempt.
     */
    private void FunectionDownImage(final String PathSource, final String PathSave, final int Index) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Download(PathSource, PathSave);
                    File F = new File(PathSave);

                    // renameTo's result is not checked; if it fails, the image handler finds no
                    // "S.zip" file and leaves the button unchanged.
                    F.renameTo(new File(PathSave.replace(".zip", "S.zip")));

                    Message msg = myHandlerSetImage.obtainMessage(1, String.valueOf(Index));
                    myHandlerSetImage.sendMessage(msg);
                } catch (Throwable ignored) {
                }
            }
        });
        thread.start();
    }

    /**
     * Downloads to PathSave and resumes a partial file. Only spaces in the URL are encoded.
     * Example: with 4000 bytes on disk and a server length of 10000, it asks for "bytes=4000-"
     * and, on a 206 reply, appends the remaining 6000 bytes.
     */
    public static void Download(String PathSurce, String PathSave) throws IOException {
        URL u = new URL(PathSurce.replace(" ", "%20"));
        // Starts at the size already on disk, 0 when the file is missing.
        int downloaded = 0;

        HttpURLConnection connection = (HttpURLConnection) u.openConnection();

        File F = new File(PathSave);
        if (F.exists()) {
            downloaded = (int) F.length();
            if (F.length() != 0) {
                try {
                    // The first connection only reads the full length. A file already as long as
                    // that is treated as complete, and the method returns without downloading.
                    connection.connect();
                    // getContentLength returns -1 when the length is unknown, so that case never
                    // matches and the download resumes.
                    int LEN = connection.getContentLength();
                    if (LEN == F.length()) return;
                    // A connected HttpURLConnection can no longer take request headers, so a fresh
                    // connection carries the Range header.
                    connection = (HttpURLConnection) u.openConnection();
                    connection.setRequestProperty("Range",
                            "bytes=" + F.length() + "-");
                } catch (Exception ex) {
                    throw ex;
                }
            } else {
                connection.setRequestMethod("GET");
                connection.connect();
            }
        } else {
            connection.setRequestMethod("GET");
            connection.connect();
        }

        FileOutputStream fos;
        // downloaded holds the existing file length here. Zero, meaning a missing or empty file,
        // truncates; any other value appends, unless a server ignoring the Range header sends the
        // whole file.
        if (downloaded == 0 || connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            fos = new FileOutputStream(PathSave);
        } else {
            fos = new FileOutputStream(PathSave, true);
        }

        // For an HTTP error status getInputStream throws, and the IOException reaches the caller.
        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

        fos.flush();

        byte[] data = new byte[1024];
        int x = 0;
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        while ((x = in.read(data, 0, 1024)) != -1) {
            fos.write(data, 0, x);
            downloaded += x;
            fos.flush();
        }
        fos.close();
        in.close();
    }

    /**
     * Offers three actions for a tapped row: view as images, view as a list, or download every
     * image. arg2 is the adapter position, which is used directly as the index into itemKeys.
     */
    public class HandleClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            String[] pms = {TextFixer.Tashih("مشاهده در حالت پنجره"), TextFixer.Tashih("مشاهده در حالت لیست"), TextFixer.Tashih("دانلود کامل تصاویر")};
            // ChoiceIndex is reset to 0 to match the item checked by default, because the field is
            // shared with the download dialogs.
            ChoiceIndex = 0;
            new AlertDialog.Builder(FRAG.getContext()).setSingleChoiceItems(pms, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ChoiceIndex = whichButton;
                }
            }).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    switch (ChoiceIndex) {
                        case 0: {
                            // Builds one URL per image from the row id and count, each with a
                            // 1-based index and a fixed suffix. Example: key "12~A~3~" yields URLs
                            // for "12-1", "12-2" and "12-3".
                            String[] X = itemKeys.get(arg2).split("~");
                            int x = Integer.parseInt(X[2]);
                            String URLS[] = new String[x];
                            for (int i = 0; i != x; i++) {
                                URLS[i] = StoragePaths.bd() + "ImageArtist/" + X[0] + "-" + (i + 1) + ResourceStrings.tv(29) + ResourceStrings.tv(10) + ResourceStrings.tv(16) + ResourceStrings.tv(7);
                            }

                            Intent I = new Intent(FRAG.getContext(), ImageViewerActivity.class);
                            I.putExtra("LIST", URLS);
                            startActivity(I);
                        }

                        break;
                        // Passes the row id, title and image count to ArticleActivity as ID, TITLE
                        // and CP.
                        case 1: {
                            String[] X3 = itemKeys.get(arg2).split("~");
                            int x3 = Integer.parseInt(X3[2]);

                            Intent I3 = new Intent(FRAG.getContext(), ArticleActivity.class);
                            I3.putExtra("ID", X3[0]);
                            I3.putExtra("TITLE", X3[1]);
                            I3.putExtra("CP", x3);
                            startActivity(I3);
                        }
                        break;
                        // Queues one FileDownloader download per image, each labelled with its
                        // 1-based number, then opens the progress screen.
                        case 2: {
                            String[] X2 = itemKeys.get(arg2).split("~");
                            int x2 = Integer.parseInt(X2[2]);
                            for (int i = 0; i != x2; i++) {
                                FileDownloader.DownloadFromUrl(TextFixer.Tashih("عکس ") + (i + 1) + " ", StoragePaths.bd() + "ImageArtist/" + X2[0] + "-" + (i + 1) + ResourceStrings.tv(29) + ResourceStrings.tv(10) + ResourceStrings.tv(16) + ResourceStrings.tv(7), FileDownloader.PathFile.Picture, true, false, false, FRAG.getContext(), "");
                            }

                            Intent I44 = new Intent(FRAG.getContext(), DownloadProgressActivity.class);
                            startActivity(I44);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), null).create().show();

        }
    }

    /**
     * Requests a download link for an uploaded file on a worker thread behind a progress dialog. A
     * null reply just closes the dialog; a reply goes to myHandler3 with StateSelect in front; an
     * exception closes the dialog and shows the error toast.
     */
    private void FunectionCreateLink(final int Code, final int linkType) {
        final ProgressDialog D2 = ProgressDialog.show(FRAG.getContext(), "", TextFixer.Tashih(getString(R.string.MUpdate)));
        // ProgressDialog shows its text in the platform view android.R.id.message, which is how
        // the custom font reaches it.
        TextView text = (TextView) D2.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(D2.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
        text.setTypeface(tf);

        final Toast T3 = Toast.makeText(FRAG.getContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {
                    String Reply = ServerApi.DownloadUploaded(Code, linkType);
                    if (Reply == null) {
                        D2.dismiss();
                        return;
                    }
                    Message msg = myHandler3.obtainMessage(1, StateSelect + "~" + Reply);
                    myHandler3.sendMessage(msg);
                    D2.dismiss();
                } catch (Throwable e) {
                    D2.dismiss();
                    T3.show();
                }
            }
        });
        thread.start();
    }

    /**
     * Asks for a search term; a non-empty term is stored in Search and F1Pi is started. The stored
     * term affects only later page requests of this instance.
     */
    private void SearchS() {
        LayoutInflater li = LayoutInflater.from(FRAG.getContext());
        View textEntryView = li.inflate(R.layout.q, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
        builder.setView(textEntryView);
        final TextView T = (TextView) textEntryView.findViewById(R.id.txttxt);
        builder.setIcon(android.R.drawable.ic_menu_set_as).setTitle(TextFixer.Tashih(getString(R.string.TitleSearch))).setPositiveButton(TextFixer.Tashih(getString(R.string.TitleSearch)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                String Data = T.getText().toString();
                if (Data.compareTo("") != 0) {

                    Search = Data;
                    Intent I = new Intent(FRAG.getContext(), F1Pi.class);
                    startActivity(I);
                    getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }
        }).show();
    }


    /**
     * Requests the next page with the current Search, TypePic and LastRow on a worker thread. Any
     * result, null included, goes to myHandler2; any throwable goes to HandleErrorUpdate with code
     * 0.
     */
    private void FunectionUpdate() {
        Toast.makeText(FRAG.getContext(), "", Toast.LENGTH_LONG);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi.ListPicture(Search, TypePic, LastRow);
                    StoragePaths.PicArtist = "0";
                    // The random what value has no effect on routing, since neither receiving
                    // handler reads msg.what.
                    Message msg = myHandler2.obtainMessage(new Random().nextInt(1000000), Data);
                    myHandler2.sendMessage(msg);
                } catch (Throwable ignored) {
                    Message msg = HandleErrorUpdate.obtainMessage(new Random().nextInt(1000000), 0);
                    HandleErrorUpdate.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the category list on a worker thread behind a progress dialog; a null reply only
     * closes the dialog, and an exception also shows the error toast.
     */
    private void FunectionListTypeApp() {
        final ProgressDialog D2 = ProgressDialog.show(FRAG.getContext(), TextFixer.Tashih(getString(R.string.TUpdate)), TextFixer.Tashih(getString(R.string.MUpdate)));
        final Toast T3 = Toast.makeText(FRAG.getContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String Data = ServerApi.ListTypeUp();
                    if (Data == null) {
                        D2.dismiss();
                        return;
                    }
                    Message msg = myHandlerListApp.obtainMessage(1, Data);
                    myHandlerListApp.sendMessage(msg);
                    D2.dismiss();
                } catch (Throwable ignored) {
                    D2.dismiss();
                    T3.show();
                }
            }
        });
        thread.start();
    }

    /**
     * Parses "id~name" pairs into a sort dialog, with a fixed first entry whose id is "0".
     * Example: "3~A~7~B" gives ids ["0", "3", "7"] and three entries.
     */
    private void SetDataTypeApp(String Data) {
        String Sp[] = Data.split("~");
        int CountRow = Sp.length / 2;
        List<String> Li = new ArrayList<>();
        List<String> LiID = new ArrayList<>();
        Li.add(TextFixer.Tashih("جدیدترین ها"));
        LiID.add("0");
        for (int i = 0; i != CountRow; i++) {
            int j = i * 2;
            LiID.add(Sp[j]);
            Li.add(TextFixer.Tashih(Sp[j + 1]));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(FRAG.getContext(), R.layout.simple_list_item_1, Li);
        builder.setAdapter(modeAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Set before F1Pi starts; the field is static, so the new activity can see it.
                ShowMenu = true;
                Intent I = new Intent(FRAG.getContext(), F1Pi.class);
                startActivity(I);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(TextFixer.Tashih("مرتب سازی"));
        dialog.show();

    }

    /**
     * Holds the long-pressed row's id for the follow-up actions and returns true, which consumes
     * the long press so no ordinary click follows it.
     */
    public class HandleLong implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
            // Reset to 0 to match the pre-checked item; the choice listener changes it only when
            // the user picks another item.
            ItemSelectHandelLong = 0;
            ItemSelectListUpload = Integer.parseInt(itemKeys.get(arg2).split("~")[0]);

            String[] x = {TextFixer.Tashih("اضافه کردن توضیحات"), TextFixer.Tashih("حذف این فایل")};
            new AlertDialog.Builder(FRAG.getContext()).setSingleChoiceItems(x, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ItemSelectHandelLong = whichButton;
                }
            }).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    FunectionHandellongClick();

                }
            }).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).create().show();
            return true;

        }
    }

    /**
     * Dispatches on the long-press choice: 0 requests edit text through FunectionCommand with mode
     * 1, and 1 asks for confirmation before FunectionRemove. Other values do nothing.
     */
    private void FunectionHandellongClick() {
        if (ItemSelectHandelLong == 0) {
            FunectionCommand(ItemSelectListUpload, 1);
        } else if (ItemSelectHandelLong == 1) {
            new AlertDialog.Builder(FRAG.getContext()).setTitle(TextFixer.Tashih(getString(R.string.Q))).setPositiveButton(TextFixer.Tashih(getString(R.string.YES)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    FunectionRemove(ItemSelectListUpload);

                }
            }).setNegativeButton(TextFixer.Tashih(getString(R.string.NO)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {

                }
            }).setMessage(TextFixer.Tashih(getString(R.string.QDOneRecord))).show();
            return;
        }
    }

    /**
     * Sends a command for an upload id on a worker thread. SendHandel 1 routes the reply to
     * myHandlerEdit and 2 to myHandlerView; any other value only closes the progress dialog.
     */
    private void FunectionCommand(final int Code, final int SendHandel) {
        final ProgressDialog D2 = ProgressDialog.show(FRAG.getContext(), TextFixer.Tashih(getString(R.string.TUpdate)), TextFixer.Tashih(getString(R.string.MUpdate)));
        final Toast T3 = Toast.makeText(FRAG.getContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);

        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {
                    String Data = ServerApi.ViewUploadComand(Code, SendHandel);

                    // The progress dialog is closed before the reply is posted, so the next dialog
                    // does not appear on top of it.
                    D2.dismiss();

                    if (SendHandel == 1) {
                        Message msg = myHandlerEdit.obtainMessage(1, Data);
                        myHandlerEdit.sendMessage(msg);
                    } else if (SendHandel == 2) {
                        Message msg = myHandlerView.obtainMessage(1, Data);
                        myHandlerView.sendMessage(msg);
                    }

                } catch (Throwable e) {
                    D2.dismiss();
                    T3.show();
                }
            }
        });
        thread.start();

    }

    /**
     * Deletes an upload by id on a worker thread and shows the server's reply as a toast through
     * myHandler1; a null reply only closes the progress dialog.
     */
    private void FunectionRemove(final int Code) {
        final ProgressDialog D2 = ProgressDialog.show(FRAG.getContext(), TextFixer.Tashih(getString(R.string.TUpdate)), TextFixer.Tashih(getString(R.string.MUpdate)));
        final Toast T3 = Toast.makeText(FRAG.getContext(), TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG);
        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {
                    String Data = ServerApi.DeleteUploadbyID(Code);
                    if (Data == null) {
                        D2.dismiss();
                        return;
                    }

                    D2.dismiss();
                    Message msg = myHandler1.obtainMessage(1, Data);
                    myHandler1.sendMessage(msg);

                } catch (Throwable e) {
                    D2.dismiss();
                    T3.show();
                }
            }
        });
        thread.start();
    }
}
