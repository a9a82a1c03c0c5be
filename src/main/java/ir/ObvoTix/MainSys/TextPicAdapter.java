/*
 * Binds a list of ITemTextAndPic items to rows of the ppr layout. Each row shows coloured text
 * with inline image spans, an optional accept or counter icon, optional like and command counts,
 * and a picture loaded from a file path. getView reuses convertView when one is given, so each
 * call first hides or clears what a recycled row may still show. The view fields are reassigned on
 * every getView call, so they only hold the row being built. SimData splits text on "-" and turns
 * each numeric part from 100 to 279 into a 37x37 image span.
 */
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextPicAdapter extends ArrayAdapter<ITemTextAndPic> {
    /**
     * فهرست اخبار
     */
    private String Font ="";
    /**
     * The constructor replaces this with the caller's own list, which also goes to the base
     * adapter, so deleteRow, Clear and SetImage change the caller's list and the caller must call
     * notifyDataSetChanged.
     */
    private List<ITemTextAndPic> items = new ArrayList<>();
    private int Size =17;

    /**
     * رنگ های نمایشی
     */
    private int textColor =0;
    /**
     * رنگ لایک و کامند
     */
    private String ColorLike="";

    /**
     * کامند ولایک
     */
    private ImageView commandIcon;
    private ImageView likeIcon;
    private TextView likeView;
    private TextView commandView;
    private TextView textView ;
    private ImageView picView ;
    private ImageView acceptIcon ;
    /**
     * When false, getView clears the text gravity unless TextFixer.IDSelect is 6.
     */
    private Boolean Center=true;
    private boolean ShowImage=true;


    /**
     * ایجاد ابتدایی
     * @param context
     * @param textViewResourceId
     * @param objects
     * @param size
     * @param _Font
     * @param Color
     */
    public TextPicAdapter(Context context, int textViewResourceId,
                             List<ITemTextAndPic> objects, int size, String _Font, int Color , Boolean Center) {

        super(context, textViewResourceId, objects);
        this.items = objects;
        this.Font =_Font;
        this.Size =size;
        this.textColor =Color;
        // ShowImage is read once here from ServerApi.HightMemory; when false, getView skips
        // decoding picture files.
        this.ShowImage=ServerApi.HightMemory();
        this.Center=Center;
        // Read once per adapter and parsed with Color.parseColor on every row that has a Like
        // value.
        this.ColorLike=AppSettings.dataString("ColorLikeAndCommand");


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
    public ITemTextAndPic getItem(int index) {
        return this.items.get(index);
    }


    public void deleteRow(int index) {
        this.items.remove(index);
    }

    public void Clear() {
        this.items.clear();
    }


    public void SetImage(int index , String Address){
        // index is 1-based: SetImage(1, path) changes items.get(0), and SetImage(0, path) throws
        // IndexOutOfBoundsException.
        ITemTextAndPic item = this.items.get(index-1);
        item.AddressPic=Address;
        this.items.set(index-1, item);
    }
    public void SetText(int index , String Data){
    }
    /**
     * رسم هر ردیف
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.ppr  , parent, false);
        }
      // Clears any background, such as the toppost drawable left on a recycled row that was marked
      // Top.
      row.setBackgroundColor(0);

        ITemTextAndPic   Data= getItem(position);
        textView = (TextView) row.findViewById(R.id.text1);
        picView = (ImageView) row.findViewById(R.id.ImgUser1);
        acceptIcon = (ImageView) row.findViewById(R.id.ImgAcceptUser1);
        // Data.Color must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // IllegalArgumentException leaves getView.
        textView.setTextColor(Color.parseColor(Data.Color));
        // Left alignment applies only when centring is off and TextFixer.IDSelect is not 6.
        if(this.Center==false && TextFixer.IDSelect!=6)
        {
            textView.setGravity(Gravity.NO_GRAVITY);
        }
        Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(), "font/" + this.Font + ".ttf");

        // Hidden first so the icon shows only when one of the branches below sets it again.
        acceptIcon.setVisibility(View.GONE);
        if(Data.ImgAccept.compareTo("")!=0) {
            //اکسس به عکس های تیک دار


               try {
                   acceptIcon.setVisibility(View.GONE);
                   // A "\n@@" marker means accepted: the yes icon is shown and the marker is
                   // removed from the text.
                   if(Data.Text.indexOf("\n@@", 0) >=0) {
                       acceptIcon.setVisibility(View.VISIBLE);
                       acceptIcon.setImageDrawable(AppSettings.data("yes"));
                       textView.setText(SimData(TextFixer.Tashih(Data.Text.replace("\n@@", ""))), TextView.BufferType.SPANNABLE);
                   }
                   else if(Data.Text.indexOf("\n##", 0) >=0 || Data.Text.indexOf("\n**", 0) >=0) {
                       acceptIcon.setVisibility(View.VISIBLE);
                       acceptIcon.setImageDrawable(AppSettings.data("no"));
                       // With three lines, for example "title\nbody\n##", the parts are "title",
                       // "body" and "##", and only the first two are shown; any other count shows
                       // only the first line.
                       String[] SP=Data.Text .split("\n");
                       if(SP.length==3)
                       {
                          textView.setText(SimData( SP[0] + "\n" +SP[1].replace("\n**","").replace("\n##","")), TextView.BufferType.SPANNABLE);
                       }
                       else
                       {
                           textView.setText(SimData( SP[0]), TextView.BufferType.SPANNABLE);
                       }
                   } else
                   {
                       // ImgAccept "C" shows the full text with no icon. Any other value is an
                       // AppSettings.data key for a counter icon, and with three lines the last one is
                       // dropped.
                       if(Data.ImgAccept.compareTo("C")!=0) {
                           acceptIcon = (ImageView) row.findViewById(R.id.ImgAcceptUser1);
                           // عکس شمارنده
                           acceptIcon.setImageDrawable(AppSettings.data(Data.ImgAccept));
                           acceptIcon.setVisibility(View.VISIBLE);
                           // Same trimming as the rejected case: the third line is dropped, and
                           // other line counts keep only the first line.
                           String[] SP = Data.Text.split("\n");
                           if (SP.length == 3)
                               textView.setText(SimData(TextFixer.Tashih(SP[0] + "\n" + SP[1])), TextView.BufferType.SPANNABLE);
                           else
                               textView.setText(SimData(TextFixer.Tashih(SP[0])), TextView.BufferType.SPANNABLE);
                       }
                       else
                       {
                         textView.setText(SimData(TextFixer.Tashih(Data.Text)), TextView.BufferType.SPANNABLE);

                       }
                   }
                } catch (Exception e) {

                }

        }
        else {
            textView.setText(SimData(TextFixer.Tashih(Data.Text)), TextView.BufferType.SPANNABLE);
        }




        // An empty Like hides the like and command views.
        if(Data.Like.compareTo("")!=0) {
              //کامند ولایک ها
            try {

            likeView = (TextView) row.findViewById(R.id.txtLikeCount);
            commandView = (TextView) row.findViewById(R.id.txtCommandCount);
             commandIcon = (ImageView) row.findViewById(R.id.ImgLikeQuestion) ;
             likeIcon = (ImageView) row.findViewById(R.id.ImgCommandQuestion);


                try {

                    commandIcon.setImageDrawable(AppSettings.data("command"));
                    likeIcon.setImageDrawable(AppSettings.data("like"));

                }
                catch (Exception e)
                {

                }
                commandIcon.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(View.VISIBLE);

                if(Data.Top) {
                    row.setBackgroundDrawable(AppSettings.data("toppost"));


                }

                likeView.setVisibility(View.VISIBLE);
            commandView.setVisibility(View.VISIBLE);

            // ColorLike must parse as a colour; if it doesn't, the catch below leaves the count
            // texts unset.
            likeView.setTextColor( Color.parseColor(this.ColorLike) );
            commandView.setTextColor(Color.parseColor(this.ColorLike) );

            likeView.setText(Data.Like);
            commandView.setText(Data.Command );
        } catch (Exception e) {

        }
        }
        else
        {
            // Hidden so rows without Like do not show a recycled row's counts.
            row.findViewById(R.id.txtLikeCount).setVisibility(View.GONE);
            row.findViewById(R.id.txtCommandCount).setVisibility(View.GONE);
            row.findViewById(R.id.ImgLikeQuestion).setVisibility(View.GONE);
            row.findViewById(R.id.ImgCommandQuestion).setVisibility(View.GONE);
        }

        textView.setTypeface(tf);
        // An AddressPic of "0" means the item has no picture, so the noimage drawable is shown.
        try {
            if(Data.AddressPic.compareTo("0")==0)
            {
                picView.setImageDrawable(AppSettings.data("noimage"));

            }
            else
            {
                File I=new File(Data.AddressPic);
                if (I.exists()) {
                    // When ShowImage is false and the file exists, picView keeps the image it
                    // already had, from the layout or from a recycled row.
                    if (ShowImage) {
                        Bitmap bmp = BitmapFactory.decodeFile(Data.AddressPic);
                        picView.setImageBitmap(bmp);
                    }
                }
                else
                {
                    picView.setImageDrawable(AppSettings.data("noimage"));
                }
            }
        } catch (Exception e) {
            // On any failure the path goes to FileStore.Delete and noimage is shown.
            FileStore.Delete(Data.AddressPic);
            picView.setImageDrawable(AppSettings.data("noimage"));

        }
        // The size is set last, after every text branch above has run.
        textView.setTextSize(this.Size);
        return row;
    }

    /**
     * ایجاد متن با امکان عکس دارکردن
     * @param Text
     * @return
     */
    public SpannableStringBuilder SimData(String Text) {

        // Worked example, assuming TextFixer.Tashih leaves the text unchanged: "hi-105-there"
        // splits into "hi", "105" and "there". "hi" is appended, 105 becomes a span showing
        // drawable e105, and "there" follows with no dash. For "a-5", 5 is out of range, so "-5"
        // is appended back and the text is unchanged.
        SpannableStringBuilder builder = new SpannableStringBuilder();


        try {
            String[] Data = TextFixer.Tashih(Text).split("-");
            // The first part is always plain text, even when it is a number from 100 to 279.
            builder = builder.append(Data[0]);
            Boolean Add = true;

            //درصورت وجود – در ان عکس می گذارد
            for (int i = 1; i < Data.length; i++) {

                // x stays 0 when the part is not an integer, and 0 falls outside 100..279, so that
                // part is kept as text.
                int x = 0;
                try {
                    x = Integer.parseInt(Data[i]);
                } catch (Exception e) {

                }
                if (x >= 100 && x <= 279) {

                    // "TER" is a three-character placeholder; the span set below covers exactly
                    // those last three characters, so the image is drawn in their place.
                    builder = builder.append("TER");
                    // عکس های بین 100 تا 279
                    Drawable d = getContext().getResources().getDrawable(AppSettings.DATANew("e" + x));
                    // Fixed 37x37 pixel bounds, whatever the drawable's own size.
                    d.setBounds(0, 0, 37, 37);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    builder.setSpan(span, builder.length() - "TER".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Add false makes the next text part join the image directly, dropping the "-"
                    // the split removed between them; after that part, Add is true again so later
                    // dashes return.
                    Add = false;


                } else {
                    // جمع کردن متن بعد از علامت –
                    if (Add) {
                        builder = builder.append("-" + Data[i]);
                    } else {
                        builder = builder.append(Data[i]);
                        Add = true;
                    }
                }


            }

        }
        catch (Exception ee)
        {
            // Any failure drops the partial result and shows the raw text without TextFixer.Tashih.
            builder.clear();
            // Any failure drops the partial result and returns the raw text, without
            // TextFixer.Tashih or image spans.
            builder = builder.append(Text);
        }


        return builder;
    }


}
