/*
 * Binds SubjectItem entries to rows of layout v. Each row has a name, size and subject texts, a
 * picture loaded from a file path, a second image named by IDImageEM, and an update badge. If the
 * corrected name contains the Update marker after its first character, the marker is removed from
 * the shown name and the badge is drawn at 60% opacity. Otherwise the badge is made fully
 * transparent. Styling, ShowImage and the list-editing methods behave as in the other SubjectItem
 * adapter, and none of them notify the view.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UpdateListAdapter extends ArrayAdapter<SubjectItem> {
    private TextView TextName,TextSize,TextSubject;
    private ImageView image,imageEM,ImUpdate;
    private List<SubjectItem> items =new ArrayList();
    private String Font1="",Font2="";
    private int Size1=17,Size2=17,Co1=0,Co2=0;
    private boolean ShowImage=true;
    /**
     * The marker goes through TextFixer.Tashih just like the names it is compared with, so both
     * are in the same form.
     */
    String Update =TextFixer.Tashih("(بروز)");
    public UpdateListAdapter(Context context, int textViewResourceId, List<SubjectItem>  objects,String Font1,String Font2,int Size1,int Size2,int Color1,int Color2 ) {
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
    public void Remove(int x)
    { items.remove(x);}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.v, parent, false);
        }
        SubjectItem Data = getItem(position);
        TextName = row.findViewById(R.id.TextNameApk);
        TextSize = row.findViewById(R.id.TextSize);
        TextSubject = row.findViewById(R.id.TextSubjectAPK);
        image = row.findViewById(R.id.ImgApk);
        imageEM = row.findViewById(R.id.ImgApkEm);
        ImUpdate = row.findViewById(R.id.ImgUpdate);
        Typeface tf = Typeface.createFromAsset(TextName.getContext().getAssets(), "font/"+Font1+".ttf");
        Typeface tf2 = Typeface.createFromAsset(TextSize.getContext().getAssets(), "font/"+Font2+".ttf");
        String XN=TextFixer.Tashih(Data.TextName);

        // The test is > 0, so a marker at index 0 is not detected and the name is shown unchanged.
        if(XN.indexOf(Update,0)>0)
        {
            // Start and end alpha are the same, so this only sets the badge's opacity. fillAfter
            // keeps the value after the instant animation ends.
            Animation alpha = new AlphaAnimation(0.6F,0.6F );
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            ImUpdate.startAnimation(alpha);

            ImUpdate.setImageDrawable(AppSettings.data("update"));
            // Every occurrence of the marker is removed. The badge gets the "update" drawable,
            // which the else branch leaves in place but hides at alpha 0 on recycled rows.
            TextName.setText(XN.replace(Update,""));
        }
        else {
            Animation alpha = new AlphaAnimation(0.0F,0.0F );
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            ImUpdate.startAnimation(alpha);
            TextName.setText(TextFixer.Tashih(Data.TextName));
        }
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

            // Unlike the plain adapter, there is no "n" value here: any non-null Image is treated
            // as a file path, and it is decoded only when ShowImage is true.
            if(Data.Image!=null) {
                if (this.ShowImage) {
                    Bitmap bmp = BitmapFactory.decodeFile(Data.Image);
                    this.image.setImageBitmap(bmp);
                }
            }
            else
            {
                this.image.setImageDrawable(AppSettings.data("loading"));
            }
        }catch (  Exception e) {
            // If any Exception is raised while loading the picture, the file at Data.Image is
            // deleted through FileStore and the loading placeholder is shown.
            FileStore.Delete(Data.Image);
            this.image.setImageDrawable(AppSettings.data("loading"));
        }
        // This lookup sits outside the try, so a failure to resolve IDImageEM propagates out of
        // getView.
        imageEM.setImageDrawable(AppSettings.data(Data.IDImageEM));
        return row;
    }
}
