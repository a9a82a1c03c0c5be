package ir.ObvoTix.MainSys;

import java.io.IOException;

/**
 * Fetches a page as text.
 */
public class PageDownloader {

	public static String DownloadFromUrl(String url) throws IOException {
		return UrlDownloader.DownloadFromUrl(null, url);
	}
}
