/*
 * Plays a video or stream from the URL extra of the launching intent in a VideoView, under a
 * header styled from AppSettings. onCreate sets the layout, then calls the overridden setTitle,
 * which needs that layout to find the header views, and finally StartPlayer. StartPlayer starts
 * playback, shows a cancelable loading dialog and dismisses it once the media is prepared. The
 * attached controller stays on screen, and the back key closes the activity.
 */
package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class PL extends Activity {

	private Button buttonPlay;
	private Button buttonStopPlay;
	private MediaPlayer player;
	ProgressDialog progDailog;
	VideoView videoView;
	MediaController mediaController;
	String url = "";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pl);
		// Must follow setContentView, since the overridden setTitle below finds its views in that
		// layout.
		this.setTitle(TextFixer.Tashih("\u067e\u062e\u0634 \u0622\u0646\u0644\u0627\u06cc\u0646"));
		
		Intent mIntent = getIntent();
		url = mIntent.getStringExtra("URL");
		String Text = mIntent.getStringExtra("TEXT");
		
		// The info text view keeps its layout text when TEXT is missing or empty.
		if (Text != null && !Text.equals("")) {
			TextView txtInfo = (TextView) findViewById(R.id.txtPlayer);
			txtInfo.setText(Text);
		}
		StartPlayer();

	}
	
	public void setTitle(CharSequence title) {

		TextView txtView = (TextView) findViewById(R.id.Title);
		txtView.setText(title);

		Typeface my_font = Typeface.createFromAsset(txtView.getContext().getAssets(), "font/" + AppSettings.dataString("FontHeader") + ".ttf");
		txtView.setTypeface(my_font);

		// Size and color come from settings strings; a malformed value throws here, outside the
		// try block below.
		txtView.setTextSize(Float.parseFloat(AppSettings.dataString("SizeHeader")));

		txtView.setTextColor(Color.parseColor(AppSettings.dataString("ColorHeader")));

		Button txtUpdateTitle = (Button) findViewById(R.id.TitleUpdate);
		txtUpdateTitle.setBackgroundResource(R.layout.cm);


		try {
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable; any exception in either branch is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.Title44);
				headerLayout.setBackgroundDrawable(AppSettings.data("head"));

				LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.pl);
				backgroundLayout.setBackgroundDrawable(AppSettings.data("backgroundother"));
			} else {
				RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.Title44);
				headerLayout.setBackground(AppSettings.data("head"));

				LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.pl);
				backgroundLayout.setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception e) {

		}

		// Also hands the title to Activity, so its own title state matches the header text.
		super.setTitle(title);
	}

	public void StartPlayer() {
		videoView = (VideoView) this.findViewById(R.id.videoView1);

		mediaController = new MediaController(this) {
			// keep the controller visible permanently
			@Override
			public void hide() {
				super.show();
			}

			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// getContext is this activity because the controller was built with it, so the
				// cast holds; other keys return false without reaching the superclass.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					Activity activity = (Activity) getContext();
					activity.finish();
					return true;
				}
				return false;
			}

		};
		videoView.setMediaController(mediaController);

		Uri video = Uri.parse(url);
		videoView.setVideoURI(video);
		videoView.requestFocus();
		// VideoView holds the start request until the stream is prepared, so playback begins on
		// its own once loading completes.
		videoView.start();

		progDailog = ProgressDialog.show(this, "", TextFixer.Tashih("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0632\u0627\u0631\u06cc ..."), true);
		TextView txtprogDailog = (TextView) progDailog.findViewById(android.R.id.message);
		Typeface my_font = Typeface.createFromAsset(progDailog.getContext().getAssets(), "font/" + AppSettings.dataString("FontUpdates") + ".ttf");
		txtprogDailog.setTypeface(my_font);
		// Cancelable, so the user can close the dialog with back before preparation ends.
		progDailog.setCancelable(true);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {

				progDailog.dismiss();
				// Shows the controller once the media is ready; the overridden hide keeps it shown
				// from then on.
				mediaController.show();

			}
		});

	}
}
