package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * کار این کلاس ارتباط گرفتن آرایه از ارسال داده های اساسی ، نشان دادن تصاویر و یا پخش فولدردیتا در هر ردیف می باشد
 */
public class ChatMessageAdapter extends ArrayAdapter<RecordMenuMessage> {

    /**
     * فهرست داده ها
     */
    private List<RecordMenuMessage> items = new ArrayList<>();

    /**
     * فونت و رنگ های اندازه های متون
     */
    private int Size = 17;
    private String Font = "";
    private int textColor = 0;
    private int countColor = 0;
    private boolean ShowImage = true;
    private TextView titleView;
    private ImageView userImage;


    ImageView imageReading;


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
    public ChatMessageAdapter(Context context, int textViewResourceId,
                              List<RecordMenuMessage> objects, String _Font,int Size ,int Color ,int ColorCountU) {
        // The same list goes to the base adapter and is kept in items. deleteRow, Clear,
        // SetText and SetImage therefore change the caller's list directly, and the caller has to
        // call notifyDataSetChanged for the list view to follow.
        super(context, textViewResourceId, objects);
        items = objects;
        this.Size=Size;
        this.Font=_Font;
        this.textColor=Color;
        this.countColor=ColorCountU;
        // Read once here, so the image setting stays fixed for the life of this adapter.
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
    public RecordMenuMessage getItem(int index) {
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
    public void SetText(int index , RecordMenuMessage Data){
        this.items.set(index, Data);
    }
    /**
     * تنظیم تصویر در متن
     * @param index
     * @param ImageName
     */
    public void SetImage(int index , String ImageName){
        RecordMenuMessage  Data= this.items.get(index);
        Data.AddressImage=ImageName;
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

        //  تنظیم نمایش طرح  ردیف
        RecordMenuMessage Data = getItem(position);
        if(Data.Me)
        {
            // convertView is never reused. Rows switch between the lef and rig layouts by Data.Me,
            // so a recycled view could carry the wrong layout.
            convertView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.lef, parent, false);
        }
        else
        {
            convertView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.rig, parent, false);

        }

        titleView = (TextView) convertView.findViewById(R.id.imgText);
        imageReading = (ImageView) convertView.findViewById(R.id.imageReading);

        // Loads "font/" + Font + ".ttf" from assets on every row; for Font "A" that is
        // "font/A.ttf".
        Typeface tf1 = Typeface.createFromAsset(titleView.getContext().getAssets(), "font/" + this.Font + ".ttf");
        titleView.setTypeface(tf1);
        titleView.setTextColor(this.textColor);
        titleView.setTextSize(this.Size);
        // Replaces the colour set just above. Data.Color must be a string Color.parseColor
        // accepts, or getView throws IllegalArgumentException.
        titleView.setTextColor(Color.parseColor(Data.Color));


        // Unread rows get a marker: newdata for Me rows, no for the rest. The field already points
        // at this same view, so both branches change one view.
        if(!Data.Reading) {
            if (Data.Me) {
                ImageView imageReading = (ImageView) convertView.findViewById(R.id.imageReading);
                imageReading.setImageResource(R.drawable.newdata);
            }
            else
            {
                imageReading = (ImageView) convertView.findViewById(R.id.imageReading);
                imageReading.setImageResource(R.drawable.no);
            }
        }

        if (Data.Image)
        {
            //تشخیص کاربر آگهی دهنده
            userImage = (ImageView) convertView.findViewById(R.id.imageUsers);

            // Image rows never show the read marker.
            imageReading.setVisibility(View.GONE);



            //اقدام اسکرول انیمیشن برای دریافت پیام

            if (!Data.Reading) {
                // The slide-in runs only on first display. Reading is then set and written back,
                // so later redraws of this row skip the animation.
                if(Data.Me)
                {
                    convertView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_to_right));
                 }
                else
                {
                    convertView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_to_left));
                }
                  Data.Reading = true;
                this.items.set(position, Data);

            }


            if(Data.Me)
            {

                TextView Username=(TextView)   convertView.findViewById(R.id.NameUser);
                Username.setVisibility(View.VISIBLE);
                userImage.setVisibility(View.VISIBLE);

                // A name containing "-SJTXR-" is drawn in red. In both branches SimData turns the
                // SJTXR piece into an inline image.
                if(Data.Name.indexOf("-SJTXR-") >=0) {
                    Username.setText(SimData(Data.Name), TextView.BufferType.SPANNABLE);
                    Username.setTextColor(Color.RED);
                }
                else
                {
                    Username.setText(SimData(Data.Name), TextView.BufferType.SPANNABLE);
                }
                Username.setTypeface(tf1);


                // When ShowImage is false, the layout's own image stays. On any failure the path
                // goes to FileStore.Delete and noimage is shown.
                try {
                    //تصویر آگهی
                    if (ShowImage) {
                        if (Data.AddressImage != null) {
                            Bitmap bmp = BitmapFactory.decodeFile(Data.AddressImage);
                            userImage.setImageBitmap(bmp);
                        } else {
                            userImage.setImageDrawable(AppSettings.data("noimage"));
                        }
                    }
                } catch (Exception e) {
                    FileStore.Delete(Data.AddressImage);
                    userImage.setImageDrawable(AppSettings.data("noimage"));
                }
            }

                // Any "~" in the text swaps the text for the download icon.
                if (Data.Text.indexOf("~", 0) >= 0) {
                    ImageView imageDownload = (ImageView) convertView.findViewById(R.id.imageDownload);
                    imageDownload.setVisibility(View.VISIBLE);

                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(SimData(Data.Text), TextView.BufferType.SPANNABLE);

                }
        }
        else if(Data.Image==false)
        {
            if (Data.Text.indexOf("~", 0) >=0) {
                ImageView imageDownload = (ImageView) convertView.findViewById(R.id.imageDownload);
                imageDownload.setVisibility(View.VISIBLE);

                titleView.setVisibility(View.GONE);
            } else {
                // Newlines pad the message above and below.
                titleView.setText(SimData("\n" + Data.Text + "\n"), TextView.BufferType.SPANNABLE);
            }

        }
        return convertView;
    }

    /**
     * جایگزنی داده ها و عکس مربوطه به آن
     * @param Text
     * @return
     */
    public SpannableStringBuilder SimData(String Text) {

        // Splits the text on "-" and rebuilds it. The pieces SJTXR, SXTXV and whole numbers 100 to
        // 279 become 37x37 inline images. Other pieces are rejoined with their dash, except the
        // first piece and the one right after an image. Example: "hi-120-you" gives "hi", image
        // e120, "you"; "a-b" stays "a-b".
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // تصحیح فارسی
        String[] Data = TextFixer.Tashih(Text).split("-");

        // اگر آرایه خالی بود متن اصلی نمایش داده شود
        if (Data.length == 0)
        {
            // Happens only when the text is nothing but dashes, e.g. "--", since split drops
            // trailing empty pieces; the original text is then shown unchanged.
            builder = builder.append(Text);
        }
        else
        {
            // نمایش آرایه
            Boolean Add = false;
            for (int i = 0; i < Data.length; i++)
            {
                // برسی ارایه برای عکس دار کردن
                if(Data[i].compareTo("SJTXR")==0)
                {
                    // "TER" is a three-character placeholder the ImageSpan covers, so the span
                    // runs from length-3 to length.
                    builder = builder.append("TER");
                    Drawable d = getContext().getResources().getDrawable(AppSettings.DATANew("arshad"));
                    d.setBounds(0, 0, 37, 37);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    builder.setSpan(span, builder.length() - "TER".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Add = false;
                }
                else if(Data[i].compareTo("SXTXV")==0)
                {
                    builder = builder.append("TER");
                    Drawable d = getContext().getResources().getDrawable(AppSettings.DATANew("tmape"));
                    d.setBounds(0, 0, 37, 37);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    builder.setSpan(span, builder.length() - "TER".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Add = false;
                }
                else {


                    // برسی ارایه برای عکس دار کردن
                    int x =0;
                    try {
                        // A non-numeric piece leaves x at 0, outside the range, so it stays text.
                        x = Integer.parseInt(Data[i]);
                    } catch (Exception e) {

                    }
                    if (x >= 100 && x <= 279) {
                        builder = builder.append("TER");
                        Drawable d = getContext().getResources().getDrawable(AppSettings.DATANew("e" + String.valueOf(x)));
                        d.setBounds(0, 0, 37, 37);
                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                        builder.setSpan(span, builder.length() - "TER".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Add = false;


                    } else {
                        // جمع کردن مقدار ارایه
                        if (Add)
                        {
                            builder = builder.append("-" + Data[i]);
                        }
                        else
                        {
                            builder = builder.append(Data[i]);
                            // No leading dash here, because the dash before this piece served as
                            // the separator.
                            Add = true;
                        }

                    }
                }




            }

        }

        return builder;
    }


}
