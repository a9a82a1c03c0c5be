package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.BitmapFactory;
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
public class FileListAdapter extends  ArrayAdapter<RecordMenuFile> {

    /**
     * فهرست داده ها
     */
    private List<RecordMenuFile> items = new ArrayList<>();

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
    public FileListAdapter(Context context, int textViewResourceId,
                           List<RecordMenuFile> objects, String _Font, int Size, int Color, int ColorCountU) {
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
    public RecordMenuFile getItem(int index) {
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
    public void SetText(int index , RecordMenuFile Data){
        this.items.set(index, Data);
    }
    /**
     * تنظیم تصویر در متن
     * @param index
     * @param ImageName
     */
    public void SetImage(int index , String ImageName){
        RecordMenuFile  Data= this.items.get(index);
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
        // One layout (pn2) serves all rows, so a recycled row is reused and every view it shows
        // has to be set again below.
        View row = convertView;
        if (row == null) {

            //  تنظیم نمایش طرح  ردیف
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.pn2, parent, false);
        }

        RecordMenuFile Data = getItem(position);
        titleView = (TextView) row.findViewById(R.id.text1);
        imageRecord = (ImageView) row.findViewById(R.id.ImgRecord);
        backIcon = (ImageView) row.findViewById(R.id.main_go_icon);
        countView = (TextView) row.findViewById(R.id.txtCountUpdateRow);

        titleView.setTextColor(this.textColor);
      // Any exception silently ends this block; the text size below is still applied.
      try {


          // نمایش فایل فولدرها
          titleView.setText(Data.F.getName());


          // Directories get the nextpage2 arrow. Files clear it with a null bitmap, so a recycled
          // row does not keep an arrow.
          if(Data.F.isDirectory())
          {
              backIcon.setImageDrawable(AppSettings.data("nextpage2"));
          }
          else
          {
              backIcon.setImageBitmap(null);
          }
          //تصویر آگهی
          if(this.ShowImage) {
              // An ImageName without "." is a key for AppSettings.data; one with "." is decoded as a file
              // path, e.g. "pic.png". A null ImageName throws and is caught below.
              if (Data.ImageName.indexOf(".") == -1) {
                  imageRecord.setImageDrawable(AppSettings.data(Data.ImageName));
              } else {
                  imageRecord.setImageBitmap(   BitmapFactory.decodeFile(Data.ImageName));
              }
          }
          // The count view is always hidden and emptied in this adapter.
          countView.setVisibility(View.GONE);
          countView.setText("");


      }
      catch (Exception e)
      {

      }
        titleView.setTextSize(this.Size);

        return row;
    }



}
