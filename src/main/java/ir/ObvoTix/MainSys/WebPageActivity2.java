/*
 * Shows a web page whose URL, title and ID are handed over through static fields before the
 * activity starts. onCreate restores URL and Title from StateStorage when URL is empty and saves
 * them otherwise, and onDestroy removes that saved state. Page loads go through
 * myHandlerDownloadPage, which FunectionUpdate posts to from onCreate, the refresh button and the
 * menu. The menu can also fetch images: FunectionDownloadImage asks ServerApi for a reply on a
 * background thread and hands a non-empty reply to myHandlerDownloadImage, which queues downloads
 * and opens DownloadProgressActivity. The title bar takes its font, size, color and backgrounds
 * from AppSettings theme resources.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class WebPageActivity2 extends Activity {
	/**
	 * Static, so callers set them before starting the activity; in a new process they start empty
	 * again, which is when onCreate restores URL and Title from StateStorage.
	 */
	public static String URL = "",ID="",Title = "";
	/**
	 * When false, onCreate hides the vertical scrollbar.
	 */
	public static Boolean ISScrool = true;
	/**
	 * When true, onCreate enables built-in zoom controls; when false, zoom is turned off.
	 */
	public static Boolean Image = false;
	WebView webView;
	public Boolean NEWPage = true ;
	public Boolean SendImage = true;
	public int Zoom = 0;// برای نمایش با زوم بیشتر یا کمتر//
	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs on the UI thread where the WebView must be used. Every message
	 * reloads the static URL and installs the WebView clients again.
	 */
	Handler myHandlerDownloadPage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			try {
				webView.loadUrl(URL);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Toast.makeText(getApplicationContext(),
								TextFixer.Tashih(getString(R.string.ErrorUpdate)),
										Toast.LENGTH_LONG).show();
						finish();
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
				});
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Toast.makeText(getApplicationContext(),
								TextFixer.Tashih(getString(R.string.ErrorUpdate)),
										Toast.LENGTH_LONG).show();
						finish();
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
				});
				// This is the client that stays in effect. Its progress dialog opens as soon as
				// the client is created and can be cancelled; onPageFinished or an error closes it.
				webView.setWebViewClient(new WebViewClient() {
					ProgressDialog dialog = ProgressDialog.show(WebPageActivity2.this, "",TextFixer.Tashih("در حال دریافت کامل اطلاعات خبری ..."),true,true,new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Toast.makeText(getApplicationContext(),
									TextFixer.Tashih("شما درحال دریافت ادامه خبر هستید"),
											Toast.LENGTH_LONG).show();
						}
					});
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Toast.makeText(getApplicationContext(),
								TextFixer.Tashih(getString(R.string.ErrorUpdate)),
										Toast.LENGTH_LONG).show();
						dialog.dismiss();
						finish();
						super.onReceivedError(view, errorCode, description, failingUrl);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Links the page follows are opened outside through ACTION_VIEW (none for a
						// scheme no app opens), after the two host names are rewritten in the URL
						// text; true keeps the WebView from loading them too.
						webView.stopLoading();
						url = url.replace("vendor-one.example", "google.com");
						url = url.replace("vendor-two.example", "google.com");
						android.net.Uri U = android.net.Uri.parse(url);
						try {
							startActivity(new android.content.Intent(
									android.content.Intent.ACTION_VIEW, U));
						} catch (android.content.ActivityNotFoundException e) {
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						dialog.dismiss();
					}
				});
			} catch (Exception err) {
			}
		}
	};
	/**
	 * Receives the non-empty reply from FunectionDownloadImage. Each part split on "~" becomes one
	 * Picture download through FileDownloader, titled with a fixed prefix, its 1-based index and
	 * Title; for example "x~y" queues two downloads numbered 1 and 2. DownloadProgressActivity is
	 * opened afterwards, and any exception ends the handler with no message shown.
	 */
	Handler myHandlerDownloadImage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			try {
				String []DataSpilter = data.split("~");
				for (int i=0;i!= DataSpilter.length;i++)
					FileDownloader.DownloadFromUrl(TextFixer.Tashih("عکس ")+(i+1)+" "+Title,DataSpilter[i],FileDownloader.PathFile.Picture, true,true,false,WebPageActivity2.this,"");
				Intent I = new Intent(WebPageActivity2.this,DownloadProgressActivity.class);
				startActivity(I);
			} catch (Exception err) {
			}
		}
	};
	
	/**
	 * Back calls onLowMemory and finishes the activity, and the key is still passed on to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onLowMemory();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Overridden so every title change also styles the title bar. FontHeader must name a file
	 * under font/ in assets, SizeHeader must parse as a float and ColorHeader must be a color
	 * string such as "#RRGGBB"; these steps are outside the try, so a bad value throws here.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView T = (TextView) findViewById(R.id.Title);
		T.setText(title);
		Typeface tf = Typeface.createFromAsset(T.getContext().getAssets(),
				"font/"+AppSettings.dataString("FontHeader")+".ttf");
		T.setTypeface(tf);
		T.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));
		T.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));

		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setBackgroundResource(R.layout.c);

		// تنظیم بکگراند ها برای رنگهای تنظیمات //
		try {
			// setBackground exists only from JELLY_BEAN on, so older versions use
			// setBackgroundDrawable; a missing theme drawable is ignored by the catch.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) findViewById(R.id.Title44))
						.setBackgroundDrawable(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.b))
						.setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				((RelativeLayout) findViewById(R.id.Title44)).setBackground(AppSettings.data("head"));
				((LinearLayout) findViewById(R.id.b)).setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception e) {
		}

		super.setTitle(title);
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// The crash handler is installed first so failures during the rest of onCreate reach it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
				this));
		super.onCreate(savedInstanceState);
		// manager has to be set before the setTitle call below, because setTitle reads theme
		// strings and drawables through AppSettings.
		AppSettings.manager = this.getPackageManager();
		ServerApi.activeContext = this;
		StoragePaths.PathSave = getFilesDir().getAbsolutePath();
		// An empty URL means the statics were reset, so the saved pair is read back; otherwise the
		// current pair is saved for that case.
		if (URL.compareTo("") == 0) {
			String[] Saved = StateStorage.ReadState(getClass().getName());
			URL = Saved[0];
			Title = Saved[1];
		} else {
			String[] SSt={URL,	Title};
			StateStorage.SaveState(SSt,getClass().getName());		
		}
		// The layout must be set before setTitle, which looks up the title views in it.
		setContentView(R.layout.b);
		setTitle(Title);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.setBackgroundColor(0);
		webView.setLongClickable(false);
		// Returning true consumes every long press, so the WebView starts no default long-press
		// action.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// A nonzero Zoom sets the initial scale to Zoom * 100 percent, for example 2 gives 200,
		// and stops orientation from following the sensor.
		if (Zoom != 0) {
			webView.setInitialScale(Zoom * 100);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		// Clearing with true also deletes cached disk files, so each load fetches the page again.
		webView.clearCache(true);

		if (Image)
			webView.getSettings().setBuiltInZoomControls(true);
		else
			webView.getSettings().setSupportZoom(false);


		if (!ISScrool)
			webView.setVerticalScrollBarEnabled(false);
		Button btnref = (Button) findViewById(R.id.TitleUpdate);
		btnref.setVisibility(View.VISIBLE);
		btnref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FunectionUpdate();
			}
		});
		final Button btnrel = (Button) findViewById(R.id.TitleBtn1);
		btnrel.setVisibility(View.VISIBLE);
		btnrel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				openOptionsMenu();
			}
		});

		// The first load of the page, posted through the handler like the later refreshes.
		FunectionUpdate();
	};

	/**
	 * onOptionsItemSelected tells these three items apart only by their title text, so the titles
	 * here and there must stay the same.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(TextFixer.Tashih(getString(R.string.Update))).setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(TextFixer.Tashih(getString(R.string.DownloadImage))).setIcon(android.R.drawable.ic_menu_save);
		menu.add(TextFixer.Tashih(getString(R.string.DownloadAllImage))).setIcon(android.R.drawable.ic_menu_save);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		SendImage = true;
		Zoom = 0;
		StateStorage.Remove(getClass().getName());
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Titles are compared after the same TextFixer.Tashih conversion used when the items were
		// added.
		if (item.getTitle().toString()
				.compareTo(TextFixer.Tashih(getString(R.string.Update))) == 0) {
			FunectionUpdate();
		}else if (item.getTitle().toString()
				.compareTo(TextFixer.Tashih(getString(R.string.DownloadImage))) == 0) {
			try {
				final View textEntryView = LayoutInflater.from(this).inflate(
						R.layout.q, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(textEntryView);
				final TextView T = (TextView) textEntryView
						.findViewById(R.id.txttxt);
				builder.setIcon(android.R.drawable.ic_menu_search)
				.setTitle(TextFixer.Tashih(getString(R.string.EnterCodeImage)))
				.setPositiveButton(TextFixer.Tashih(getString(R.string.DownloadImage)),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0,int arg1) {
						// Typed text is normalized by ArabicNormalizer.ConvY, and an empty result
						// starts no download.
						String Data = ArabicNormalizer.ConvY(T.getText()
								.toString());
						if (Data.compareTo("") != 0) 
							FunectionDownloadImage(Data);
					}
				}).show();
			} catch (Exception E1) {
				// Reached if inflating or showing the code dialog throws.
				Toast.makeText(
						this,TextFixer.Tashih(getString(R.string.ErrorNumber)),
						Toast.LENGTH_SHORT).show();
			}	
		}else if (item.getTitle().toString()
				.compareTo(TextFixer.Tashih(getString(R.string.DownloadAllImage))) == 0) {	
			// The all-images item passes the code "0" into the same download path.
			FunectionDownloadImage ("0");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads by posting to the handler, so the WebView is touched only on the UI thread.
	 */
	private void FunectionUpdate() {
		Message msg2 = myHandlerDownloadPage.obtainMessage(1, "");
		myHandlerDownloadPage.sendMessage(msg2);
	}

	private void FunectionDownloadPage(final String URL) {
		final ProgressDialog D =ProgressDialog.show(this,"",TextFixer.Tashih(getString(R.string.MUpdate)));
		TextView text = (TextView) D.findViewById(android.R.id.message);
		Typeface tf = Typeface.createFromAsset(D.getContext().getAssets(),"font/BHoma.ttf");
		text.setTypeface(tf);
		final Toast T2 = Toast.makeText(this,TextFixer.Tashih(getString(R.string.NoImageDownload)),Toast.LENGTH_LONG);

		final Toast T4 = Toast.makeText(getApplicationContext(),TextFixer.Tashih(getString(R.string.ErrorHost)),Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			public void run() {
				try {
					String Dat = PageDownloader.DownloadFromUrl(URL);
					D.dismiss();
					if (Dat != null) {
						Message msg2 = myHandlerDownloadPage.obtainMessage(1,Dat);
						myHandlerDownloadPage.sendMessage(msg2);
					}
				} catch (Throwable e) {
					D.dismiss();
					if (e.getMessage() != null
							&& e.getMessage().compareTo("No route to host") == 0)
						T4.show();
					else
						T2.show();
				}
			}
		}).start();
	};
	/**
	 * Shows a progress dialog with the BHoma font, then calls ServerApi.DownloadImageIT(ID, Code)
	 * on a new thread. A null reply only closes the dialog, an empty reply shows the
	 * NoImageDownload toast, and a non-empty reply goes to myHandlerDownloadImage. A throwable
	 * whose message is "No route to host" shows the ErrorHost toast; any other throwable shows
	 * NoImageDownload.
	 */
	private void FunectionDownloadImage(final String Code) {
		final ProgressDialog D =ProgressDialog.show(this,"",TextFixer.Tashih(getString(R.string.MUpdate)));
		TextView text = (TextView) D.findViewById(android.R.id.message);
		Typeface tf = Typeface.createFromAsset(D.getContext().getAssets(),"font/BHoma.ttf");
		text.setTypeface(tf);
		final Toast T2 = Toast.makeText(this,TextFixer.Tashih(getString(R.string.NoImageDownload)),Toast.LENGTH_LONG);

		final Toast T4 = Toast.makeText(getApplicationContext(),TextFixer.Tashih(getString(R.string.ErrorHost)),Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			public void run() {
				try {
					String Dat = ServerApi.DownloadImageIT(ID,Code);
					D.dismiss();
					if (Dat != null) {
						if (Dat.compareTo("")!=0)
						{
						Message msg2 = myHandlerDownloadImage.obtainMessage(1,Dat);
						myHandlerDownloadImage.sendMessage(msg2);
						}
						else
							T2.show();
					}
				} catch (Throwable e) {
					D.dismiss();
					if (e.getMessage() != null
							&& e.getMessage().compareTo("No route to host") == 0)
						T4.show();
					else
						T2.show();
				}
			}
		}).start();
	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
