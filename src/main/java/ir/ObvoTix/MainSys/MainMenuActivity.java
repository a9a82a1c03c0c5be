/*
 * Builds the app's top-level menu, a list of seven entries, each with a label, an icon name and a
 * count string, shown through MenuAdapter. The list is rebuilt in onCreate and again on every
 * onResume. While building, any section whose count in StoragePaths is not "0" has its cached list
 * files in the app's files directory deleted. Taps are routed by list position in HandleClick:
 * some positions open another activity directly, while positions 2 and 6 read a saved choice from
 * the TSettingApp table, show a single-choice dialog, save the choice back and then open the next
 * screen.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends Activity {

    /**
     * Bound once in onCreate; each RefList call gives it a new adapter.
     */
    ListView menuList;

    /**
     * Shared by the click handlers and their dialog callbacks: the single-choice listener writes
     * the ticked index here and the positive button reads it when saving. RefList uses its own
     * local variable of the same name, so it never changes this field.
     */
    int Select = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After finish, the key event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onLowMemory();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed first, before any other setup, so an uncaught exception thrown later in
        // onCreate already reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f);
        // These static fields let other classes reach the package manager, this activity and the
        // files path; they are set before setTitle and RefList run.
        AppSettings.manager = getPackageManager();
        ServerApi.activeContext = this;
        StoragePaths.PathSave = getFilesDir().getAbsolutePath();

        menuList = (ListView) findViewById(R.id.listallsms);
        // Goes through the setTitle override below, which also styles the header, so it must run
        // after setContentView.
        setTitle(TextFixer.Tashih(getString(R.string.TitleMenuMusic)));
        // Because onResume also calls RefList, the list is built twice on first launch.
        RefList();
        menuList.setOnItemClickListener(new HandleClick());
    }

    /**
     * Creates one RecordMenu per entry in a fixed order. That order must match the positions
     * tested in HandleClick, for example 0 for the first entry and 6 for the last. Entries with no
     * counter get "0".
     */
    public void RefList() {
        List<RecordMenu> ListText = new ArrayList<RecordMenu>();

        RecordMenu Tmp = new RecordMenu();
        Tmp.Text = this.getString(R.string.M1);
        // "0" marks "nothing new"; the same string is what the cache checks below compare against.
        Tmp.CountUpdate = "0";
        Tmp.ImageName = "tmatv";
        ListText.add(Tmp);

        RecordMenu Tmp2 = new RecordMenu();
        Tmp2.Text = this.getString(R.string.M21);
        Tmp2.CountUpdate = StoragePaths.CMusic;
        Tmp2.ImageName = "tmamusic";
        ListText.add(Tmp2);

        // New items are available: drop the cached lists so they are loaded again
        if (StoragePaths.CMusic.compareTo("0") != 0) {
            // This block runs on every RefList call while CMusic is not exactly "0", so the caches
            // are deleted again on each resume until the count changes.
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMusic000");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMusic001");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMusic010");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMusic100");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMusic200");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMusic300");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMusic400");
        }

        // Reads the choice saved under the key SelectMusicSelect; column 1 holds its value as
        // text. The dialog for position 2 writes this key, so the count shown here follows the
        // last confirmed choice.
        Cursor C = InfoDatabase.RunQueryWithResult("Select * from TSettingApp Where ID=" + "'SelectMusicSelect'");

        // Defaults to 0 when no row exists.
        int Select = 0;

        if (C.getCount() != 0) {

            // Moves from before-first to the first row; only that row is read.
            C.moveToNext();
            // parseInt throws NumberFormatException if the stored text is not an integer; the
            // dialogs only store integers.
            Select = Integer.parseInt(C.getString(1));

        }
        C.close();

        RecordMenu Tmp22 = new RecordMenu();
        Tmp22.Text = ("آهنگ های پیشواز");

        // A value of 0 picks P1 and any other value picks P2; for example, a stored "1" shows P2's
        // count.
        if (Select == 0)
            Tmp22.CountUpdate = StoragePaths.P1;
        else
            Tmp22.CountUpdate = StoragePaths.P2;

        Tmp22.ImageName = "tmapishvaz";
        ListText.add(Tmp22);

        RecordMenu Tmp3 = new RecordMenu();
        Tmp3.Text = getString(R.string.Clip);
        Tmp3.CountUpdate = StoragePaths.CClip;
        Tmp3.ImageName = "tmaclip";
        ListText.add(Tmp3);
        // Same cache rule as the music lists: a nonzero CClip deletes the five movie list files.
        if (StoragePaths.CClip.compareTo("0") != 0) {
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMovi0");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMovi1");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMovi2");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMovi3");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListMovi4");
        }

        RecordMenu Tmp4 = new RecordMenu();
        Tmp4.Text = "گالری های منتخب";
        Tmp4.CountUpdate = StoragePaths.PicArtist;
        Tmp4.ImageName = "tmapic";
        ListText.add(Tmp4);

        // A nonzero PicArtist deletes the six picture list files.
        if (StoragePaths.PicArtist.compareTo("0") != 0) {
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListPicture0");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListPicture1");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListPicture2");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListPicture3");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListPicture4");
            FileStore.Delete(this.getFilesDir().getAbsolutePath() + "/D_ListPicture5");

        }

        RecordMenu Tmp5 = new RecordMenu();
        Tmp5.Text = "فال حافظ";
        Tmp5.CountUpdate = "0";
        Tmp5.ImageName = "tmahafez";
        ListText.add(Tmp5);

        RecordMenu Tmp6 = new RecordMenu();
        Tmp6.Text = "فال روزانه";
        Tmp6.CountUpdate = "0";
        Tmp6.ImageName = "tmadayfale";
        ListText.add(Tmp6);

        // Font, size and both colours come from AppSettings. The size must parse as an int, and
        // Color.parseColor throws IllegalArgumentException on a colour string it does not
        // recognise.
        MenuAdapter adapter = new MenuAdapter(this.getApplicationContext(), R.layout.pn, ListText,
                AppSettings.dataString("FontLists1"), Integer.parseInt(AppSettings.dataString("SizeLists1")),
                Color.parseColor(AppSettings.dataString("ColorLists1")),
                Color.parseColor(AppSettings.dataString("ColorListsUpdate")));

        // The divider colour and height are applied again on each rebuild.
        ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
        menuList.setDivider(ColorLine);
        menuList.setDividerHeight(AppSettings.DividerHeight);

        // Setting a new adapter replaces the previous list contents completely.
        menuList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // Rebuilding before super.onResume makes the list pick up the current StoragePaths counts
        // each time the screen returns to the front.
        RefList();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Styles the header TextView, which must already exist in the content view. The font is loaded
     * from assets as "font/<FontHeader>.ttf", and the size and colour are also read from
     * AppSettings.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView Name = (TextView) findViewById(R.id.Title);
        Name.setText(title);
        Typeface tf = Typeface.createFromAsset(Name.getContext().getAssets(),
                "font/" + AppSettings.dataString("FontHeader") + ".ttf");
        Name.setTypeface(tf);

        // setTextSize(float) takes the value in sp.
        Name.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
        Name.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));

        Button UpdateIcon = (Button) findViewById(R.id.TitleUpdate);
        UpdateIcon.setBackgroundResource(R.layout.c);

        try {
            // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable. Any exception is swallowed, so the title and styling above
            // remain applied even if the backgrounds fail.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
                ((LinearLayout) findViewById(R.id.f)).setBackgroundDrawable(AppSettings.data("backgroundother"));
            } else {
                ((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
                ((LinearLayout) findViewById(R.id.f)).setBackground(AppSettings.data("backgroundother"));
            }

        } catch (Exception ex) {
        }

        // Also sets the window's own title.
        super.setTitle(title);
    }

    /**
     * Dispatches on the tapped position. 0 opens TvActivity, 1 opens F1Mu, 2 opens a choice dialog
     * and then MusicSelectActivity, 3 opens ClipListActivity, 4 opens F1Pi, 5 shows a message
     * dialog and then HafezActivity, and 6 opens a month dialog and then FalDaySelectActivity.
     */
    public class HandleClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (arg2 == 0) {
                Intent I = new Intent(MainMenuActivity.this, TvActivity.class);
                startActivity(I);
                // Only this entry uses the zoom transition; the others fade.
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else if (arg2 == 1) {
                Intent I = new Intent(MainMenuActivity.this,

                F1Mu.class);
                startActivity(I);
                overridePendingTransition(R.anim.fade, R.anim.hold);

            } else if (arg2 == 3) {
                Intent I = new Intent(MainMenuActivity.this,

                ClipListActivity.class);
                startActivity(I);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            } else if (arg2 == 2) {

                // Reset so that the first option is ticked when no saved row exists.
                Select = 0;

                Cursor C = InfoDatabase.RunQueryWithResult("Select * from TSettingApp Where ID=" + "'SelectMusicSelect'");

                if (C.getCount() != 0) {

                    C.moveToNext();
                    Select = Integer.parseInt(C.getString(1));

                }
                C.close();

                final String[] LS = new String[2];

                // Each option is a fixed label, followed by its count in parentheses when P1 or P2
                // is not "0"; for example, P1 = "3" appends " (3" and fixed text.
                LS[0] = (TextFixer.Tashih("ایرانسل") + (StoragePaths.P1.compareTo("0") == 0 ? "" : (" (" + StoragePaths.P1 + TextFixer.Tashih(" پیشواز جدید)"))));
                LS[1] = (TextFixer.Tashih("همراه اول") + (StoragePaths.P2.compareTo("0") == 0 ? "" : (" (" + StoragePaths.P2 + TextFixer.Tashih(" پیشواز جدید)"))));

                // The ticked item starts at Select. Ticking only updates the field, and nothing is
                // saved until the positive button is pressed; Cancel saves nothing.
                AlertDialog A = new AlertDialog.Builder(MainMenuActivity.this).setSingleChoiceItems(LS, Select,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Select = whichButton;
                            }
                        }).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Updates the row if the key exists and inserts it otherwise. The
                                // value is stored as quoted text and read back with parseInt.
                                Cursor C = InfoDatabase
                                        .RunQueryWithResult("Select * from TSettingApp Where ID=" + "'SelectMusicSelect'");

                                if (C.getCount() != 0) {

                                    InfoDatabase.RunQuery("update TSettingApp set VAL=" + "'" + Select
                                            + "' Where ID='SelectMusicSelect'");

                                } else {
                                    InfoDatabase.RunQuery(
                                            "insert into TSettingApp values" + "('SelectMusicSelect'," + "'" + Select + "')");
                                }
                                C.close();

                                // The static field is set before the activity starts, so the new
                                // screen can read the choice.
                                MusicSelectActivity.My = Select;

                                Intent I = new Intent(MainMenuActivity.this,

                                MusicSelectActivity.class);
                                startActivity(I);
                                overridePendingTransition(R.anim.fade, R.anim.hold);

                            }

                        }).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();

                A.show();

            } else if (arg2 == 4) {
                Intent I = new Intent(MainMenuActivity.this, F1Pi.class);
                startActivity(I);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            } else if (arg2 == 5) {

                // The dialog has a single button, and it can still be dismissed without choosing
                // because AlertDialog is cancelable by default.
                new AlertDialog.Builder(MainMenuActivity.this).setTitle("فال حافظ")
                        .setPositiveButton((TextFixer.Tashih("فال")), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent I = new Intent(MainMenuActivity.this, HafezActivity.class);

                                startActivity(I);
                                overridePendingTransition(R.anim.fade, R.anim.hold);
                            }

                        }).setMessage("برای شادی روح حافظ سه صلوات بفرستید سپس نیت نمایید").show();

            } else if (arg2 == 6) {

                // Unlike position 2, Select is not reset first, so with no saved row the dialog
                // opens on the field's current value.
                Cursor C = InfoDatabase.RunQueryWithResult("Select * from TSettingApp Where ID=" + "'SelectFalDay'");

                if (C.getCount() != 0) {

                    C.moveToNext();
                    Select = Integer.parseInt(C.getString(1));

                }
                C.close();

                // Twelve fixed labels; the saved choice is the index, 0 to 11.
                final String[] LS = new String[12];

                LS[0] = (TextFixer.Tashih("فروردین"));
                LS[1] = (TextFixer.Tashih("اردیبهشت"));
                LS[2] = (TextFixer.Tashih("خرداد"));
                LS[3] = (TextFixer.Tashih("تیر"));
                LS[4] = (TextFixer.Tashih("مرداد"));
                LS[5] = (TextFixer.Tashih("شهریور"));
                LS[6] = (TextFixer.Tashih("مهر"));
                LS[7] = (TextFixer.Tashih("آبان"));
                LS[8] = (TextFixer.Tashih("آذر"));
                LS[9] = (TextFixer.Tashih("دی"));
                LS[10] = (TextFixer.Tashih("بهمن"));
                LS[11] = (TextFixer.Tashih("اسفند"));

                AlertDialog A = new AlertDialog.Builder(MainMenuActivity.this).setSingleChoiceItems(LS, Select,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Select = whichButton;
                            }
                        }).setPositiveButton(TextFixer.Tashih(getString(R.string.Next)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Set before saving and starting the activity, so
                                // FalDaySelectActivity receives the ticked index.
                                FalDaySelectActivity.IDSeter = Select;

                                Cursor C = InfoDatabase
                                        .RunQueryWithResult("Select * from TSettingApp Where ID=" + "'SelectFalDay'");

                                // Uses the same update-or-insert pattern as position 2, under the
                                // key SelectFalDay.
                                if (C.getCount() != 0) {

                                    InfoDatabase.RunQuery("update TSettingApp set VAL=" + "'" + Select
                                            + "' Where ID='SelectFalDay'");

                                } else {
                                    InfoDatabase.RunQuery("insert into TSettingApp values" + "('SelectFalDay'," + "'" + Select
                                            + "')");
                                }
                                C.close();

                                Intent I = new Intent(MainMenuActivity.this, FalDaySelectActivity.class);
                                startActivity(I);
                                overridePendingTransition(R.anim.fade, R.anim.hold);

                            }

                        }).setNegativeButton(TextFixer.Tashih(getString(R.string.Cancell)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();

                A.show();

            }
        }

    }

}
