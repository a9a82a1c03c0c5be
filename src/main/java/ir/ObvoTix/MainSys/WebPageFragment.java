/*
 * Shows the page named by the fragment's "URL" argument in a WebView with a theme background from
 * AppSettings. Loading starts as soon as the view is created. Followed links open outside the
 * fragment, a progress bar is hidden when a page finishes, and a load error hides the WebView and
 * shows a toast.
 */
package ir.ObvoTix.MainSys;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class WebPageFragment extends Fragment {
	View FRAG;
	String URL = "";
	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FRAG = inflater.inflate(R.layout.bf, container, false);
		// The fragment must be created with an arguments Bundle that holds "URL"; the value is
		// read once per view creation.
		URL = getArguments().getString("URL");

		webView = (WebView) FRAG.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.clearCache(true);


		try {
			// setBackground exists only from JELLY_BEAN on, so older versions use
			// setBackgroundDrawable; a missing drawable is ignored by the catch.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((LinearLayout) FRAG.findViewById(R.id.bf))
				.setBackgroundDrawable(AppSettings
						.data("backgroundother"));
			}else
				((LinearLayout) FRAG.findViewById(R.id.bf)).setBackground(AppSettings.data("backgroundother"));
		} catch (Exception e) {
		}	
		// The load starts only after the WebView is configured and the background set.
		FunectionUpdate();
		return FRAG;
	}

	private void FunectionUpdate() {

		webView.setLongClickable(false);
		webView.setClickable(true);
		webView.setBackgroundColor(0);

		webView.requestFocus(View.FOCUS_DOWN);
		webView.loadUrl(URL);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(FRAG.getContext(),
						TextFixer.Tashih(getString(R.string.ErrorUpdate)),
								Toast.LENGTH_LONG).show();
				// Hiding the WebView on error leaves the themed background showing in its place.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(FRAG.getContext(),
						TextFixer.Tashih(getString(R.string.ErrorUpdate)),
								Toast.LENGTH_LONG).show();
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links open outside through ACTION_VIEW (none for a scheme no app
				// opens). Returning true keeps the WebView on the current page.
				webView.stopLoading();
				android.net.Uri U = android.net.Uri.parse(url);
				try {
					startActivity(new android.content.Intent(
							android.content.Intent.ACTION_VIEW, U));
				} catch (android.content.ActivityNotFoundException e) {
				}
				return true;
			}

			// Runs for each finished page, so the progress bar is hidden after the first load and
			// stays hidden.
			@Override
			public void onPageFinished(WebView view, String url) {
				((ProgressBar) FRAG.findViewById(R.id.progressWebWiew))
				.setVisibility(View.GONE);

			}
		});
	}
}
