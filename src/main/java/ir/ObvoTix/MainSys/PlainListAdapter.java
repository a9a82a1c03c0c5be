/*
 * Binds SubjectItem entries to rows of layout vp2, each with a name, a size text, a subject text
 * and a picture. The name uses Font1, Size1 and Color1, and the other two texts share Font2, Size2
 * and Color2. SetImage stores a picture path on an item, and getView later decodes that file or
 * shows a placeholder. ShowImage comes from ServerApi.HightMemory at construction. Clear, AddItem,
 * Remove and SetImage change the caller's list in place and do not notify the view.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlainListAdapter extends ArrayAdapter<SubjectItem> {
    private TextView TextName,TextSize,TextSubject;
    private ImageView image;
    private List<SubjectItem> items =new ArrayList();
    private String Font1="",Font2="";
    private int Size1=17,Size2=17,Co1=0,Co2=0;
    private boolean ShowImage=true;
    String Update =TextFixer.Tashih("(????)");
    public PlainListAdapter(Context context, int textViewResourceId, List<SubjectItem>  objects,String Font1,String Font2,int Size1,int Size2,int Color1,int Color2 ) {
        super(context, textViewResourceId,  objects);
        this.items=  objects ;
        this.Font1=Font1;
        this.Font2=Font2;
        this.Size1=Size1;
        this.Size2=Size2;
        Co1=Color1;
        Co2=Color2;
        this.ShowImage=ServerApi.HightMemory();
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public SubjectItem getItem(int index) {
        return this.items.get(index);
    }
    /**
     * item is the object already in the list, so set(index, item) writes the same reference back;
     * an index outside the list throws.
     */
    public void SetImage(int index,String ImageAddress)
    { SubjectItem item =  this.items.get(index);
        item.Image=ImageAddress;
        this.items.set(index,item);
    }
    public void Clear()
    {   items.clear();
        
    }
    public void AddItem(SubjectItem x)
    {   items.add(x);}
    /**
     * The int argument selects the remove-by-position overload, so this removes the element at
     * position x, not an equal object.
     */
    public void Remove(int x)
    { items.remove(x);}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.vp2, parent, false);
        }
        SubjectItem Data = getItem(position);
        TextName =  row.findViewById(R.id.TextNameApk);
        TextSize =  row.findViewById(R.id.TextSize);
        TextSubject =  row.findViewById(R.id.TextSubjectAPK);
        image =  row.findViewById(R.id.ImgApk);
        Typeface tf = Typeface.createFromAsset(TextName.getContext().getAssets(), "font/"+Font1+".ttf");
        Typeface tf2 = Typeface.createFromAsset(TextSize.getContext().getAssets(), "font/"+Font2+".ttf");
      
            TextName.setText(TextFixer.Tashih(Data.TextName));
      

        TextName.setTypeface(tf);
        TextName.setTextSize(Size1);
        TextName.setTextColor(Co1);
        TextSize.setTypeface(tf2);
        TextSize.setText(TextFixer.Tashih(Data.TextSize));
        TextSize.setTextSize(Size2);
        TextSize.setTextColor(Co2);

        TextSubject.setTypeface(tf2);
        TextSubject.setText(TextFixer.Tashih(Data.TxtSubject));
        TextSubject.setTextSize(Size2);
        TextSubject.setTextColor(Co2);
        try {

            // There are three cases. A null Image shows the "loading" drawable. The value "n"
            // shows "noimagesys". Any other value is a file path, which is decoded only when
            // ShowImage is true; otherwise the image is left as it was.
            if(Data.Image!=null) {if(Data.Image.compareTo("n")==0)
            {
                image.setImageDrawable(AppSettings.data("noimagesys"));
            }
            else {
                if (this.ShowImage) {
                    // decodeFile returns null for a file it cannot read, and setImageBitmap(null)
                    // then clears the image rather than throwing.
                    Bitmap bmp = BitmapFactory.decodeFile(Data.Image);
                    this.image.setImageBitmap(bmp);
                }
            }
            }
            else
            {
                this.image.setImageDrawable(AppSettings.data("loading"));
            }
        }catch (  Exception e) {
            // If any Exception is raised in the block above, the file at Data.Image is deleted
            // through FileStore and the loading placeholder is shown.
            FileStore.Delete(Data.Image);
            this.image.setImageDrawable(AppSettings.data("loading"));
        }
        return row;
    }
}
