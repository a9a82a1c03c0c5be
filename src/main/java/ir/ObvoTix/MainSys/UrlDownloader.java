package ir.ObvoTix.MainSys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with GET and returns the whole body as UTF-8 text. A failure throws with the
 * platform's own message.
 */
public class UrlDownloader {

	public static String DownloadFromUrl(String folder, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20"))
				.openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code >= 400)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			return ReadText(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/** The whole stream as UTF-8 text; the stream is closed. */
	static String ReadText(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}
}
