/*
 * Binds ITemTextAndPic entries to rows of layout pppr. Each row has a main text with inline
 * images, "+" and "-" counters, an attachment notice and a picture loaded from a file path.
 * SetPlas and SetMuines rewrite the counter line at the end of an item's text, and getView parses
 * that same line back into textPlas and textMines. Because both sides rely on the last-line layout
 * "+N    -M", with four spaces, a change to one must be matched in the other. Row 0 gets the
 * "toppost" background while MessageListActivity.TopPost is set.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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

public class PlasMinesAdapter extends ArrayAdapter<ITemTextAndPic> {
    private TextView textMain,textPlas,textMines,textZamimeh;
    private String Font="BHoma";
    private int Co=0;
    public static Boolean ReadDataBig=true;
    private ImageView imageView;
    private boolean ShowImage=true;
    private  List<ITemTextAndPic> items=new ArrayList();
    private int Size=17;
    private Boolean Center=true;
    public PlasMinesAdapter(Context context, int textViewResourceId, List<ITemTextAndPic>  objects,String font,int size,int Color,Boolean center) {
        super(context, textViewResourceId,  objects);
        this.items=  objects ;
        this.Font=font;
        this.Size=size;
        Co=Color;
        this.ShowImage=ServerApi.HightMemory();
        this.Center=center;
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ITemTextAndPic getItem(int index) {
        return this.items.get(index);
    }
    /**
     * The index here is one-based: SetImage(1, path) updates the item at list position 0.
     */
    public void SetImage(int index,String Address)
    {  ITemTextAndPic item =this.items.get((index-1));
        item.AddressPic=Address;
        this.items.set((index - 1), item);
    }
    public void deleteRow(int index)
    {
        items.remove(index);
    }
    public void Clear()
    {   items.clear();
        
    }
    // Increments the "+" counter on the last line of the item text
    public void SetPlas(int index)
    {
        ITemTextAndPic item =this.items.get(index);
        String[] Row=  item.Text.split("\n");
        item.Text=String.valueOf(Integer.parseInt(  Row[Row.length-1].replace("+","").split(" ")[0])+1);
        String R="";
        // Every line except the last is copied back with its "\n"; only the counter line is
        // rebuilt.
        for(int i=0;i!=Row.length-1;i++)
            R+=Row[i]+"\n";
        R+="+"+item.Text+"    -"+Row[Row.length-1].split("-")[1];
        item.Text=R;
        this.items.set(index,item);

    }
    // Increments the "-" counter on the last line of the item text
    public void SetMuines(int index)
    {
        ITemTextAndPic item =this.items.get(index);
        String[] Row=  item.Text.split("\n");
        item.Text=String.valueOf(Integer.parseInt(  Row[Row.length-1].replace("-","").split(" ")[4])+1);
        String R="";
        for(int i=0;i!=Row.length-1;i++)
            R+=Row[i]+"\n";
        R+=Row[Row.length-1].split("-")[0]+"-"+item.Text;
        item.Text=R;
        this.items.set(index,item);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.pppr, parent, false);
        }
        ITemTextAndPic Data = getItem(position);
        textMain = row.findViewById(R.id.text1);
        textPlas = row.findViewById(R.id.textPlasQ);
        textMines = row.findViewById(R.id.textMinesQ);
        textZamimeh = row.findViewById(R.id.textZamimehQ);
        // The colour given to the constructor (the theme's list colour).
        textMain.setTextColor(Co);
        imageView = row.findViewById(R.id.ImgUser2);
        // Gravity is changed only in this case. A recycled row keeps NO_GRAVITY even if a later
        // bind would take the layout's default.
        if (!Center && TextFixer.IDSelect!=6)
            textMain.setGravity(Gravity.NO_GRAVITY);
        if(position==0&& MessageListActivity.TopPost)
            row .setBackgroundDrawable(AppSettings.data("toppost"));
        else
            row.setBackgroundDrawable(new ColorDrawable(0x00000000));

        Typeface tf = Typeface.createFromAsset(textMain.getContext().getAssets(), "font/"+Font+".ttf");
        textMain.setTypeface(tf);
        // The counters are parsed only for items after position 0 whose text contains "+"; the
        // header row always shows the plain text.
        if(Data.Text.indexOf("+")>=0&&position!=0)
           try
            {
            String[] p=Data.Text.split("\n");
            // The text is split on backticks. When there is more than one piece, the notice is
            // shown and the piece between the first two backticks is dropped. If there are exactly
            // two pieces, Down[2] throws and the catch shows the raw text instead.
            String[] Down=Data.Text.split("`");
            // Token 0 of "+3    -5" is "+3" and token 4 is "-5", so textPlas shows "+3" and
            // textMines shows "    -5".
            textPlas.setText((p[p.length-1].split(" ")[0]));
            textMines.setText("    "+(p[p.length-1].split(" ")[4]));
            String TextShow="";
            if(Down.length>1)
            {
                textZamimeh.setText(TextFixer.Tashih("فایل ضمیمه وجود دارد- کلیک کنید"));
                TextShow=Down[0]+Down[2];
            }
            else
            {
                textZamimeh.setText("");
                TextShow=Down[0];
            }
            // The search for "+" starts two characters before the counter line, so the counter
            // line is cut off. Example: with "hello\n+3    -5", the length is 14 and the last line
            // is 8, so the search starts at 4, finds "+" at 6, and keeps "hello\n".
            TextShow=TextShow.substring(0,TextShow .indexOf("+", (TextShow.length()-
                    p[p.length-1].length()-2)));
            textMain.setText( (SimData(TextFixer.Tashih(TextShow))) , TextView.BufferType.SPANNABLE);
            }
            catch (Exception ex)
            {
                textMain.setText(SimData(TextFixer.Tashih( Data.Text)), TextView.BufferType.SPANNABLE);
                textPlas.setText("");
                textMines.setText("");
                textZamimeh.setText("");
            }
        else {
        textMain.setText(SimData(TextFixer.Tashih( Data.Text)), TextView.BufferType.SPANNABLE);
        textPlas.setText("");
        textMines.setText("");
        textZamimeh.setText("");
        }try {

            // "0" means there is no picture. A path to a missing file also shows "noimage". An
            // existing file is decoded only when ShowImage is true. Any Exception deletes the file
            // at AddressPic and falls back to "noimage".
            if(Data.AddressPic.compareTo("0")==0)
            {
                this.imageView.setImageDrawable(AppSettings.data("noimage"));
            }
            else {
                File file =new File(Data.AddressPic);
                if(file.exists()) {
                    if (this.ShowImage) {
                        Bitmap bmp = BitmapFactory.decodeFile(Data.AddressPic);
                        this.imageView.setImageBitmap(bmp);
                    }
                }
                else
                {
                    this.imageView.setImageDrawable(AppSettings.data("noimage"));
                }



            }
        }catch (  Exception e) {
            FileStore.Delete(Data.AddressPic);
            this.imageView.setImageDrawable(AppSettings.data("noimage"));
        }
        // The size is set on every bind, so a recycled row never keeps a size from another adapter
        // state.
        textMain.setTextSize(Size);
        return row;
    }

    
    /**
     * Splits on "-". Each later piece that parses to an integer from 100 to 279 becomes a 37x37
     * image span of drawable "e"+number. Other pieces get their "-" back, except the piece right
     * after an image. Example: "hi-120-there" gives "hi", the e120 image, then "there". If
     * anything fails, the result is the unchanged Text.
     */
    public  SpannableStringBuilder SimData(String Text)
    {SpannableStringBuilder builder = new SpannableStringBuilder();
        try{
        String[] Data=TextFixer.Tashih(Text).split("-");
        builder.append(Data[0]);
        Boolean Add=true;
        for(int i=1;i<Data.length;i++)
        {
            int x=0;
            // A piece that is not a number leaves x at 0, which is outside the range, so it is
            // kept as text.
            try {x=Integer.parseInt(Data[i]);}catch (Exception e){}
            if(x>=100&&x<=279) {
                builder.append( "TER");
                Drawable d = getContext().getResources().getDrawable(AppSettings.DATANew("e" + x));
                d.setBounds(0, 0, 37, 37);
                ImageSpan span = new ImageSpan(d,  ImageSpan.ALIGN_BASELINE);
                // The span covers the last three characters, which are exactly the "TER"
                // placeholder just appended.
                builder.setSpan(span, builder.length()-3, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Add=false; }
            else
            {
                if(Add)
                    builder.append("-"+Data[i]);
                else
                {builder.append(Data[i]); Add=true;}
            }
        }
        }
        catch (Exception e)
        {builder.clear();
        builder.append(Text);}
        return builder;
    }
}
