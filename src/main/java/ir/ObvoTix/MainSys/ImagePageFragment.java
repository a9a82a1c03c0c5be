/*
 * Shows one picture full-width inside a WebView and offers two options-menu actions that queue
 * picture downloads through FileDownloader. onCreateView reads the picture URL from the fragment
 * arguments and the gallery list from the host activity's intent, wraps the URL in an HTML page,
 * and hides the loading panel when the WebView reports the page finished. The menu titles are
 * built in onCreateOptionsMenu and matched again by text in onOptionsItemSelected. There, one
 * picture is picked by the 1-based number typed into a dialog, or every listed picture is queued,
 * before DownloadProgressActivity is started.
 */
package ir.ObvoTix.MainSys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePageFragment extends Fragment {
	View rootView;
	String url = "";
	String title = "";

	/**
	 * Empty until onCreateView finds a LIST extra; it then becomes a fixed-size list over that
	 * array, which the shown code only reads.
	 */
	List<String> imageUrls = new ArrayList<String>();

	WebView webView;
	LinearLayout loadingLayout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.bb, container, false);

		// The fragment must be created with an arguments bundle; if getArguments returned null,
		// the next line would throw.
		Bundle b = getArguments();
		title = b.getString("TITLE");

		url = b.getString("URL");
		// The menu downloads one or all pictures of the gallery the host was started with.
		setHasOptionsMenu(true);
		String[] Urls = getActivity().getIntent().getStringArrayExtra("LIST");
		if (Urls != null)
			imageUrls = Arrays.asList(Urls);

		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.panelupdatelist);
		webView = (WebView) rootView.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setLongClickable(false);
		// Returning true consumes the long press, so the WebView's default long-press handling
		// does not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.clearCache(true);

		TextView txt = (TextView) rootView.findViewById(R.id.txtprogressupdate);
		txt.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
		Typeface my_font = Typeface.createFromAsset(txt.getContext()
				.getAssets(), "font/" + AppSettings.dataString("FontUpdates")
				+ ".ttf");
		txt.setTypeface(my_font);

		super.onCreate(savedInstanceState);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(
						rootView.getContext(),
						TextFixer.Tashih(getString(R.string.ErrorUpdate)),
						Toast.LENGTH_LONG).show();
				// On a load error the WebView is hidden and a toast is shown; the loading panel is
				// hidden only by onPageFinished.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this same WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingLayout.setVisibility(View.GONE);
			}
		});

		// The picture is scaled to the full page width, and url is concatenated into the src
		// attribute as is.
		String outHtml = "<div align=\"center\"><img src=\"" + url
				+ "\" style=\"width:100%;\" </img><br><br></div>";
		String HTML = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
				+ "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
				+ "<title></title>"
				+ "<style type=\"text/css\">"
				+ "@font-face {font-family: 'BNazanin';"
				+ "src: url('fonts/BNazanin.eot?#') format('eot'),"
				+ "url('file:///android_asset/font/BNazanin.woff') format('woff'),"
				+ "url('file:///android_asset/font/BNazanin.ttf') format('truetype');}"
				+ "   .BNazanin {font-family: BNazanin, Arial, Helvetica, sans-serif; height: 46px;}"
				+ "</style></head>"
				+ "<body><div dir=\"rtl\" class=\"BNazanin\">" + outHtml + "</div>"
				+ "</body></html>";

		// Color 0 is fully transparent, so the layout behind shows around the picture.
		webView.setBackgroundColor(0);
		webView.loadDataWithBaseURL(null, HTML, "text/html", "UTF-8", null);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// This title, passed through TextFixer.Tashih, is compared again in onOptionsItemSelected,
		// so both literals must stay identical or the item does nothing.
		menu.add(TextFixer.Tashih("\u062f\u0627\u0646\u0644\u0648\u062f \u06cc\u06a9 \u062a\u0635\u0648\u06cc\u0631"))
				.setIcon(android.R.drawable.ic_menu_save);
		menu.add(TextFixer.Tashih("\u062f\u0627\u0646\u0644\u0648\u062f \u062a\u0645\u0627\u0645 \u062a\u0635\u0627\u0648\u06cc\u0631 \u0627\u06cc\u0646 \u06af\u0627\u0644\u0631\u06cc"))
				.setIcon(android.R.drawable.ic_menu_save);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Items are told apart by comparing their titles, because onCreateOptionsMenu adds them
		// without ids.
		if (menuItem.getTitle().toString()
				.compareTo(TextFixer.Tashih("\u062f\u0627\u0646\u0644\u0648\u062f \u06cc\u06a9 \u062a\u0635\u0648\u06cc\u0631")) == 0) {
			try {
				final TextView txt;
				View text_entry = LayoutInflater.from(rootView.getContext())
						.inflate(R.layout.q, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
				builder.setView(text_entry);
				txt = (TextView) text_entry.findViewById(R.id.txttxt);

				builder.setIcon(android.R.drawable.ic_menu_search)
						.setTitle(
								TextFixer.Tashih(getString(R.string.EnterCodeImage)))
						.setPositiveButton(
								TextFixer.Tashih(getString(R.string.DownloadImage)),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface arg0,
											int arg1) {
										try {
											String Data = ArabicNormalizer
													.ConvY(txt.getText()
															.toString());
											// An empty entry does nothing; a non-number makes
											// parseInt throw, and the catch below shows the
											// ErrorNumber toast.
											if (Data.compareTo("") != 0) {
												// The typed number is 1-based: with 5 URLs, entering
												// 3 downloads imageUrls.get(2), while 6 falls
												// through silently. Entering 0 or a negative number
												// passes this check, get then throws, and the catch
												// turns that into the same toast.
												if (imageUrls.size() >= Integer
														.parseInt(Data)) {
													FileDownloader.DownloadFromUrl(
															TextFixer.Tashih("\u0639\u06a9\u0633 ")
																	+ Data + " ",
															imageUrls.get(Integer
																	.parseInt(Data) - 1),
															FileDownloader.PathFile.Picture,
															true, true, false,
															rootView.getContext(), "");

													// The progress screen opens only after a download
													// has been queued.
													Intent intent = new Intent(
															rootView.getContext(),
															DownloadProgressActivity.class);
													startActivity(intent);
												}
											}
										} catch (Exception e) {
											Toast.makeText(
													rootView.getContext(),
													TextFixer
													.Tashih(getString(R.string.ErrorNumber)),
													Toast.LENGTH_SHORT).show();
										}
									}

								}).show();

			} catch (Exception e) {
				Toast.makeText(rootView.getContext(),
						TextFixer.Tashih(getString(R.string.ErrorNumber)),
						Toast.LENGTH_SHORT).show();
			}
		} else if (menuItem.getTitle().toString()
				.compareTo(TextFixer.Tashih("\u062f\u0627\u0646\u0644\u0648\u062f \u062a\u0645\u0627\u0645 \u062a\u0635\u0627\u0648\u06cc\u0631 \u0627\u06cc\u0646 \u06af\u0627\u0644\u0631\u06cc")) == 0) {
			// Each file is labelled with its 1-based position, and DownloadProgressActivity is started once after the
			// loop, even when the list is empty.
			for (int i = 0; i != imageUrls.size(); i++) {
				FileDownloader.DownloadFromUrl(
						TextFixer.Tashih("\u0639\u06a9\u0633 ") + (i + 1) + " ",
						imageUrls.get(i), FileDownloader.PathFile.Picture, true, true, false,
						rootView.getContext(), "");
			}
			Intent intent = new Intent(rootView.getContext(),
					DownloadProgressActivity.class);
			startActivity(intent);
		}
		// Both branches still reach the superclass, and its result is what is returned.
		return super.onOptionsItemSelected(menuItem);
	}

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

}
