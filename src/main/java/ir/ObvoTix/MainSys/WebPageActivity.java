/*
 * Shows one web page in a WebView under a styled header, with a refresh button and an Update menu
 * item that both reload it. Callers pick the page by setting the static URL, Title and flag fields
 * before starting the activity. onCreate saves URL and Title with StateStorage, or reads them back
 * when URL is empty, and onDestroy removes that state and resets some flags. A second path fetches
 * an image reference on a worker thread and hands it to myHandlerDownloadImage, which starts a
 * FileDownloader download and then DownloadProgressActivity on the main thread.
 */
package ir.ObvoTix.MainSys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WebPageActivity extends Activity {
	/**
	 * Shared by all instances and read in onCreate; an empty URL means the last saved URL and
	 * Title are restored.
	 */
	public static String URL = "";
	public static String Title = "";
	
	
	public static Boolean ISScrool=true;
	public static Boolean NEWPage=true;

	/**
	 * Image true turns on built-in zoom controls, false turns zoom support off. NewWindows decides
	 * whether tapped links open outside the WebView.
	 */
	public static Boolean Image=false;
	public static Boolean SendImage=true;
	public static Boolean NewWindows=true;


	/**
	 * Zero keeps the default scale. Any other value becomes a percentage: 2 sets an initial scale
	 * of 200 and fixes the orientation so the sensor is ignored.
	 */
	public static int Zoom= 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// onLowMemory is called directly before finishing, and the key event is still passed to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onLowMemory();

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void setTitle(CharSequence title) {

	
		
		// Works only after setContentView has set the layout, or findViewById returns null;
		// onCreate keeps that order.
		final TextView tv=  (TextView) findViewById(R.id.Title);
		
		tv.setText(title);
		
		// Font, size and color come from AppSettings strings: a FontHeader value X loads assets
		// font/X.ttf. SizeHeader must parse as a float and ColorHeader as a color such as #FFFFFF,
		// or these calls throw, since they sit outside the try below.
		Typeface tf = Typeface.createFromAsset(tv.getContext().getAssets(), "font/"
			 
                + AppSettings.dataString("FontHeader")+".ttf");
        
		tv.setTypeface(tf); 
		
		tv.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		tv.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));
		
		
		Button  btnSelectMain= (Button) findViewById(R.id.TitleUpdate);
		
		btnSelectMain.setBackgroundResource(R.layout.c);
		
		try {
			
		// setBackground exists only from Jelly Bean (API 16), so older devices use
		// setBackgroundDrawable. Any failure here keeps the default backgrounds.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			((RelativeLayout) findViewById(R.id.Title44)).setBackgroundDrawable(AppSettings.data("head"));
			((LinearLayout) findViewById(R.id.b)).setBackgroundDrawable(AppSettings.data("backgroundother"));
		} else {
			((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
			((LinearLayout) findViewById(R.id.b)).setBackground(AppSettings.data("backgroundother"));
		}

		} catch (Exception x) {
		}
		
		
		super.setTitle(title);
	}
	
	

	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	
		// Installed before the rest of setup, so crashes during setup also reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));	
		
		super.onCreate(savedInstanceState);
		
		AppSettings.manager = getPackageManager();
		// Sets shared state read by other classes, e.g. IntentHelper builds its dialogs and toasts
		// on ServerApi.activeContext.
		ServerApi.activeContext= WebPageActivity.this;
		StoragePaths.PathSave=getFilesDir().getAbsolutePath();
		
	
			
		// URL is empty after a process restart resets the statics, so the pair saved under this
		// class name is restored. Otherwise the current pair is saved for that case.
		if (URL.compareTo("") == 0) {
			 String[] Saved =StateStorage.ReadState(WebPageActivity.this
					.getClass().getName());
			 URL = Saved[0];
			 Title = Saved[1];
			 } else {
				String[] SSt = { URL, Title };
				StateStorage.SaveState(SSt,
						WebPageActivity.this.getClass().getName());
			} 

		setContentView(R.layout.b);
		setTitle(Title);


		webView = (WebView) findViewById(R.id.webView1);
		 webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);
		
		 webView.requestFocus(View.FOCUS_DOWN);
		 if (Zoom != 0) {
				webView.setInitialScale(Zoom * 100);
				WebPageActivity.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		 webView.clearCache(true);
		 if (Image) {
			 webView.getSettings().setBuiltInZoomControls(true);
			}else 
		 webView.getSettings().setSupportZoom(false);
		 
		if(!ISScrool)
			webView.setVerticalScrollBarEnabled(false);
		
		
		Button  btnref= (Button) findViewById(R.id.TitleUpdate);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				FunectionUpdate();
				
			}
		});
		

		Button btnrel = (Button) findViewById(R.id.TitleBtn1);
		btnrel.setVisibility(View.VISIBLE);
		btnrel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				openOptionsMenu();
			}
		});

		// The first load, which needs webView assigned above.
		FunectionUpdate();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// The item is matched later only by this title text, so onOptionsItemSelected builds the
		// same string.
		menu.add(TextFixer.Tashih(getString(R.string.Update))).setIcon(android.R.drawable.ic_menu_rotate);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().toString()
				.compareTo(TextFixer.Tashih(getString(R.string.Update))) == 0) {
			FunectionUpdate();
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onDestroy() {
		// Only these three flags return to defaults; URL, Title, Image and ISScrool keep their
		// values for the next start.
		SendImage=true;
		Zoom=0;
		NewWindows=true;
		StateStorage.Remove(WebPageActivity.this
				.getClass().getName());
		super.onDestroy();
	}

	/**
	 * Assigned in onCreate; FunectionUpdate dereferences it, so it must not run earlier.
	 */
	WebView webView;

	/**
	 * Each call reloads URL and installs a fresh client with its own loading dialog.
	 */
	private void FunectionUpdate() {

		webView.loadUrl(URL);
		webView.setLongClickable(false);
		webView.setClickable(true);
		webView.setBackgroundColor(0x00000000);

		webView.requestFocus(View.FOCUS_DOWN);


		webView.setWebViewClient(new WebViewClient() {

			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(
						getApplicationContext(),
						TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG).show();
				WebPageActivity.this.finish();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			// The dialog appears when this client is created, on every update call. It is
			// cancelable and dismissed in onPageFinished, or on an error before finishing.
			ProgressDialog loadingDialog = ProgressDialog.show(
					WebPageActivity.this, "",
					TextFixer.Tashih("در حال بارگزاری ..."), true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							Toast.makeText(
									getApplicationContext(),
									TextFixer.Tashih("شما درحال دریافت ادامه اطلاعات هستید"), Toast.LENGTH_LONG)
									.show();
						}
					});

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(
						getApplicationContext(),
						TextFixer.Tashih(getString(R.string.ErrorUpdate)), Toast.LENGTH_LONG).show();
				// An error closes the dialog and finishes the activity, so a failed load never
				// leaves a blank page open.
				loadingDialog.dismiss();
				WebPageActivity.this.finish();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			

			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				
				// With NewWindows the link goes to an external ACTION_VIEW handler (none for a
				// scheme no app opens), and true keeps the WebView from loading it too. Otherwise
				// the URL is loaded here and true marks it handled.
				if(NewWindows){
					webView.stopLoading();
					Uri U= Uri.parse(url);
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, U));
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}else {
				webView.loadUrl(url);
				return true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				loadingDialog.dismiss();
			}

		});

	}


		/**
		 * Code selects the image. A non-empty result goes to the handler as result~Code, e.g.
		 * img.jpg and 12 give img.jpg~12. An empty result shows the no-image toast, and null shows
		 * nothing.
		 */
		private void FunectionDownloadImage(final int Code) {
			final ProgressDialog D = ProgressDialog.show(
					WebPageActivity.this, "",
					TextFixer.Tashih(getString(R.string.MUpdate)));

			TextView text = (TextView) D.findViewById(android.R.id.message); 
			Typeface tf = Typeface.createFromAsset(D.getContext().getAssets(),   // SetFont
					"font/"
							+  AppSettings.dataString("FontUpdates") +".ttf");

			text.setTypeface(tf);
			
			final Toast T2 = Toast.makeText(WebPageActivity.this, TextFixer.Tashih(getString(R.string.NoImageDownload)), Toast.LENGTH_LONG);
			final Toast T4 = Toast.makeText(getApplicationContext(), TextFixer.Tashih(getString(R.string.ErrorHost)), Toast.LENGTH_LONG);
			(new Thread(new Runnable() {

				public void run() {

					try {
						
						// Runs off the main thread because it waits on the network; D is dismissed
						// before the result is checked.
						String Dat = ServerApi.DownloadImage( Code);

						D.dismiss();
						
						if (Dat != null) {
							if (Dat.compareTo("") != 0) {
								Message message = myHandlerDownloadImage
										.obtainMessage(1, Dat + "~" + Code);
								myHandlerDownloadImage.sendMessage(message);
								
							} else {
								
								T2.show();
							}
						}

					} 
					catch (Throwable e) {
						D.dismiss();
						
						// Only the exact message No route to host picks the host-error toast; a
						// null or other message shows the no-image toast. The activity then
						// finishes.
						if(e.getMessage() != null) {
						if(e.getMessage().compareTo("No route to host")==0) {
							T4.show();
						} else {
							T2.show();
						}
						} else {
							T2.show();
						}
						WebPageActivity.this.finish();
					}
					
				}

			})).start();
		}

	@SuppressLint("HandlerLeak")
	Handler myHandlerDownloadImage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Dat = (String) msg.obj;
		
			try {
	
				
					
					// Part 0 of the split is appended to StoragePaths.bd(), and part 1, the code,
					// follows the fixed picture label. A result that itself contains ~ would shift
					// these parts.
					FileDownloader.DownloadFromUrl(TextFixer.Tashih("عکس شماره ")+Dat.split("~")[1], StoragePaths.bd() + Dat.split("~")[0],	FileDownloader.PathFile.Picture, true, true, false, WebPageActivity.this,"");

					
				Intent I=new Intent(WebPageActivity.this,DownloadProgressActivity.class);
					startActivity(I);
				
			
			} catch (Exception x) {
				Toast.makeText(getApplicationContext(), x.getMessage(), Toast.LENGTH_LONG)
						.show();
			
				
			}

		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Nothing is stored in the bundle; URL and Title survive through StateStorage instead.
		super.onSaveInstanceState(savedInstanceState);
		
	}
	
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}
}
