package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * کار این کلاس ارتباط گرفتن آرایه از ارسال داده های اساسی ، نشان دادن تصاویر و یا پخش فولدردیتا در هر ردیف می باشد
 */
public class MenuFragmentAdapter  extends  ArrayAdapter<RecordMenuFRAG> {

    /**
     * فهرست داده ها
     */
    private List<RecordMenuFRAG> items = new ArrayList<>();

    /**
     * فونت و رنگ های اندازه های متون
     */
    private int Size = 17;
    private String Font = "";
    private int textColor = 0;
    private int countColor = 0;
    private boolean ShowImage = true;
    private TextView titleView;
    private ImageView imageRecord;
    private ImageView backIcon;
    private TextView countView;


    /**
     * فرآخوانی اصلی
     * @param context
     * @param textViewResourceId
     * @param objects
     * @param _Font
     * @param Size
     * @param Color
     * @param ColorCountU
     */
    public MenuFragmentAdapter(Context context, int textViewResourceId,
                               List<RecordMenuFRAG> objects, String _Font,int Size ,int Color ,int ColorCountU) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.Size=Size;
        this.Font=_Font;
        this.textColor=Color;
        this.countColor=ColorCountU;
        this.ShowImage=ServerApi.HightMemory();
    }




    /**
     * ارائه تعداد آرایه
     * @return
     */
    public int getCount() {
        return this.items.size();
    }

    /**
     * ارائه هر آرایه
     * @param index
     * @return
     */
    public RecordMenuFRAG getItem(int index) {
        return this.items.get(index);
    }


    public void deleteRow(int index) {
        this.items.remove(index);
    }
    public void Clear() {
        this.items.clear();
    }



    /**
     * ویرایش آرایه
     * @param index
     * @param Data
     */
    public void SetText(int index , RecordMenuFRAG Data){
        this.items.set(index, Data);
    }
    /**
     * تنظیم تصویر در متن
     * @param index
     * @param ImageName
     */
    public void SetImage(int index , String ImageName){
        RecordMenuFRAG  Data= this.items.get(index);
        Data.ImageName=ImageName;
        this.items.set(index, Data);
    }



    /**
     * فرآخوانی هر ردیف در لیست ویو
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One layout (pn) serves all rows, so recycled rows are reused as they are.
        View row = convertView;
        if (row == null) {

            //  تنظیم نمایش طرح  ردیف
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.pn , parent, false);
        }
        RecordMenuFRAG   Data= getItem(position);
        titleView = (TextView) row.findViewById(R.id.text1);
        imageRecord = (ImageView) row.findViewById(R.id.ImgRecord);
        backIcon = (ImageView) row.findViewById(R.id.main_go_icon);
        countView = (TextView) row.findViewById(R.id.txtCountUpdateRow);
        // The typeface is loaded from assets for every row drawn.
        Typeface tf1 = Typeface.createFromAsset(titleView.getContext().getAssets(), "font/" + this.Font + ".ttf");
        titleView.setTypeface(tf1);
        titleView.setTextColor(this.textColor);
        //  اجرا
        titleView.setText(TextFixer.Tashih(Data.Text));
        // Every row shows the same nextpage arrow.
        backIcon.setImageDrawable(AppSettings.data("nextpage"));
        //تصویر آگهی
        if(this.ShowImage) {
            // A failed lookup is ignored and the image view is left unchanged.
            try {
                imageRecord.setImageDrawable(AppSettings.data(Data.ImageName));
            } catch (Exception e) {

            }
        }
        // The count view is always hidden and emptied.
        countView.setVisibility(View.GONE);
        countView.setText("");

        // Text size is applied on every bind, after the text is set.
        titleView.setTextSize(this.Size);

        return row;
    }


}
