/*
 * Adapter for message rows of R.layout.pprs. Each row shows a sender name, the text, like and
 * dislike counts, and an optional picture loaded from a file path. The constructor stores the
 * styling plus two settings read once: whether pictures may be shown, from ServerApi.HightMemory,
 * and the colour for the counts. The helper methods edit the shared item list in place and leave
 * refreshing to the caller. getView draws each row from its item.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class TextPicSmsAdapter extends ArrayAdapter<ITemTextAndPicSMS> {
    private  ImageView userImage;
	
    private ImageView Like,DisLike;
    private TextView  textView,Name,Likes,disLikes;

	private String Font="";
	private List<ITemTextAndPicSMS> items=new ArrayList<ITemTextAndPicSMS>();
	private int Size=17;
	private int textColor=0;
	private int CoName=0;
	private String ColorLike="";
	private boolean ShowImage=true;
	private  Boolean Center=true;
	public TextPicSmsAdapter(Context context, int textViewResourceId,
			List<ITemTextAndPicSMS> objects,int size,String font,int Color,int ColorName,Boolean Center) {
		super(context, textViewResourceId, objects);
		this.items=objects;	
		this.Font=font;
		this.Size=size;
		this.textColor=Color;
		this.Center=Center;
		this.CoName=ColorName;
		this.ShowImage=ServerApi.HightMemory();
		this.ColorLike=AppSettings.dataString("ColorLikeAndCommand");
	}
	

	@Override
	public int getCount() {
		return  items.size();
	}
	@Override
	public ITemTextAndPicSMS getItem(int index) {
		return items.get(index);
	}	
	
	public void deleteRow(int idx){
			items.remove(idx);	
	}	
	

	public void Clear(){
			items.clear();	
	}
	

	/**
	 * idx is 1-based here, so SetImage(1, path) updates the item at position 0.
	 */
	public void SetImage(int idx,String Address){		
		ITemTextAndPicSMS SM = items.get(idx-1);
		SM.AddressPic=Address;
		items.set(idx-1,SM);	
	}
	
	public void SetText(int idx,String Data){		
		
	}
	
	/**
	 * Like is stored as text and incremented as an integer, so "7" becomes "8". A non-numeric
	 * value throws NumberFormatException.
	 */
	public void Plas(int idx){
		ITemTextAndPicSMS SM = items.get(idx);
		SM.Like=String.valueOf(Integer.parseInt(SM.Like)+1);
		items.set(idx,SM);
	}
	public void Mines(int idx){
		ITemTextAndPicSMS SM = items.get(idx);
		SM.DisLike=String.valueOf(Integer.parseInt(SM.DisLike)+1);
		items.set(idx,SM);
	}
	
	
	public void Remove(int idx){
		items.remove(idx);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.pprs, parent, false);
		}
		
		// Setting colour 0 makes the row fully transparent, which clears any background a recycled
		// row carried.
		row.setBackgroundColor(0);
		
		
		ITemTextAndPicSMS Data=getItem(position);
		Name=(TextView) row.findViewById(R.id.textName);
		textView = (TextView) row.findViewById(R.id.text1);			
		userImage= (ImageView) row.findViewById(R.id.ImgUser1);	
		Like = (ImageView) row.findViewById(R.id.like);
		DisLike = (ImageView) row.findViewById(R.id.dislike);
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.NO_GRAVITY);				
		Like.setImageDrawable(AppSettings.data("like2"));
		DisLike.setImageDrawable(AppSettings.data("dislik"));

		Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(),
				"font/"+Font+".ttf");	
		
		textView.setText(TextFixer.Tashih(Data.Text));
		Likes=(TextView) row.findViewById(R.id.txtcountLike);
		disLikes=(TextView) row.findViewById(R.id.txtcountDisLike);
		// ColorLike must be a colour string that Color.parseColor accepts, or drawing the row
		// throws.
		Likes.setTextColor(Color.parseColor(ColorLike));
		disLikes.setTextColor(Color.parseColor(ColorLike));
		Likes.setText(Data.Like);
		disLikes.setText(Data.DisLike);
		Name.setText(TextFixer.Tashih(Data.Name));
		Name.setTextColor(CoName);
		textView.setTypeface(tf);
		Name.setTypeface(tf);
		try {							
			// "0" marks an item with no picture, and a path to a missing file also hides the
			// image. A path to an existing file is decoded and shown only when ShowImage is true.
			// When ShowImage is false the image view is not touched, so it keeps whatever state
			// the inflated or recycled row had.
			if(Data.AddressPic.compareTo("0")== 0){
				userImage.setVisibility(View.GONE);
			}else{
				File F=new File(Data.AddressPic);
				if(F.exists()){
				
				if(ShowImage){
				Bitmap bmp=BitmapFactory.decodeFile(Data.AddressPic);				
				userImage.setImageBitmap(bmp);						
				userImage.setVisibility(View.VISIBLE);
				}
				}else{
				userImage.setVisibility(View.GONE);	
				}
			}
		} catch (Exception e) {
			// Any failure while loading the picture deletes the picture file and hides the image
			// view.
			FileStore.Delete(Data.AddressPic);
			userImage.setVisibility(View.GONE);
		}
		textView.setTextSize(Size);
		Name.setTextSize(Size);
		return row;
	}
}
