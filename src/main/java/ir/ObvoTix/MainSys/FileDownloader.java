package ir.ObvoTix.MainSys;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download and upload queue. Each job of ListDownload runs on its own worker thread; jobs are
 * never taken out of the list, so an index stays valid (a deleted job is only flagged). The
 * service itself only keeps the process alive while jobs run.
 */
public class FileDownloader extends Service {

	public enum PathFile { Upload, OtherDownload, Picture, Music, BackUp }

	public static List<DownloadInfo> ListDownload = new CopyOnWriteArrayList<DownloadInfo>();

	/** Description of the next plain upload, copied into the job when it is queued. */
	public static String CommandUpload = "";

	private static final Handler MainHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/** Queues a job and starts it; returns its index in ListDownload at once. */
	public static int DownloadFromUrl(String Name, String URL, PathFile Type, boolean Visible,
			boolean RunWhenComplete, boolean RenameZipToApp, Context ctx, String Extra) {
		DownloadInfo D = new DownloadInfo();
		D.NameDownload = Name;
		D.URL = URL;
		D.TypeFile = Type;
		D.Visible = Visible;
		D.RunWhenCompleate = RunWhenComplete;
		D.RenameZipToApp = RenameZipToApp;
		D.AddressImageDownload = Extra == null ? "" : Extra;
		D.ConText = ctx.getApplicationContext();
		D.CommandUpload = CommandUpload;
		int Index;
		synchronized (ListDownload) {
			ListDownload.add(D);
			Index = ListDownload.size() - 1;
		}
		Start(D);
		return Index;
	}

	/**
	 * Starts the service. Run needs no repair: a worker clears it itself when it ends, however it
	 * ends.
	 */
	public static void RefreshStateDownload(Context ctx) {
		ctx.startService(new Intent(ctx, FileDownloader.class));
	}

	/** Runs the job on a new worker unless one already runs it; a paused download resumes. */
	public static void Start(final DownloadInfo D) {
		synchronized (D) {
			if (D.Run)
				return;
			D.Run = true;
			D.Stop = false;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					if (D.TypeFile == PathFile.Upload)
						Upload(D);
					else
						Download(D);
				} catch (Throwable e) {
				} finally {
					D.Run = false;
				}
				if (D.Progress == 100 && D.RunWhenCompleate)
					MainHandler.post(new Runnable() {
						public void run() {
							try {
								Intent in = IntentHelper.OpenFile(D.PathSave, D.NameDownload);
								if (in != null) {
									in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									D.ConText.startActivity(in);
								}
							} catch (Exception e) {
							}
						}
					});
			}
		}).start();
	}

	/**
	 * Stops the job, drops what it has transferred and, when Again, starts it from the beginning.
	 * Runs off the caller's thread, as it waits for the worker to end.
	 */
	public static void Reset(final DownloadInfo D, final boolean Again) {
		D.Stop = true;
		new Thread(new Runnable() {
			public void run() {
				while (D.Run) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (D.TypeFile != PathFile.Upload && D.PathSave.compareTo("") != 0)
					new File(D.PathSave).delete();
				D.Progress = 0;
				D.SuucessedProcess = 0d;
				if (Again)
					Start(D);
			}
		}).start();
	}

	// Saves to ObvoTix/<kind>/<last URL segment>, resuming a partial file with a Range request
	private static void Download(DownloadInfo D) throws IOException {
		String Url = D.URL.replace(" ", "%20");
		String Name = Url.substring(Url.lastIndexOf('/') + 1);
		if (Name.indexOf('?') >= 0)
			Name = Name.substring(0, Name.indexOf('?'));
		File Dir = new File(Environment.getExternalStorageDirectory(), "ObvoTix/" + D.TypeFile.name());
		Dir.mkdirs();
		File file = new File(Dir, Name);
		D.PathSave = file.getAbsolutePath();

		long downloaded = file.length();
		HttpURLConnection connection = (HttpURLConnection) new URL(Url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		if (downloaded > 0)
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
		int Code = connection.getResponseCode();
		long Size;
		if (Code == 416) {
			// The whole file is here already when the server's size equals it
			String Range = connection.getHeaderField("Content-Range");
			connection.disconnect();
			if (Range == null || !Range.endsWith("/" + downloaded)) {
				file.delete();
				throw new IOException("HTTP 416");
			}
			Size = downloaded;
		} else {
			if (Code >= 400)
				throw new IOException("HTTP " + Code + " " + connection.getResponseMessage());
			// A server that ignores Range sends the whole file again
			if (Code != 206)
				downloaded = 0;
			long Length = connection.getContentLength();
			Size = Length < 0 ? -1 : downloaded + Length;
			if (Size >= 0)
				D.SizeFile = String.valueOf(Size);
			InputStream in = new BufferedInputStream(connection.getInputStream());
			FileOutputStream fos = new FileOutputStream(file, downloaded != 0);
			try {
				byte[] data = new byte[4096];
				int current;
				while ((current = in.read(data)) != -1) {
					fos.write(data, 0, current);
					downloaded += current;
					D.SuucessedProcess = (double) downloaded;
					if (Size > 0)
						D.Progress = (int) Math.min(99, downloaded * 100 / Size);
					if (D.Stop)
						return;
				}
			} finally {
				fos.close();
				in.close();
				connection.disconnect();
			}
			if (Size >= 0 && downloaded != Size)
				throw new IOException("incomplete");
		}
		D.SizeFile = String.valueOf(downloaded);
		D.SuucessedProcess = (double) downloaded;
		if (D.RenameZipToApp && Name.toLowerCase().endsWith(".zip")) {
			File Renamed = new File(Dir, Name.substring(0, Name.length() - 4));
			Renamed.delete();
			if (file.renameTo(Renamed))
				D.PathSave = Renamed.getAbsolutePath();
		}
		D.Progress = 100;
	}

	// POSTs the local file to Upload.ashx; the name's prefix tells the kind and target
	private static void Upload(DownloadInfo D) throws Exception {
		// FileUploadActivity gives its path without the leading "/"
		File file = new File(D.URL.startsWith("/") ? D.URL : "/" + D.URL);
		D.PathSave = file.getAbsolutePath();
		String Name = D.NameDownload, Kind, Target = "", Command = "";
		if (Name.startsWith("~UpUser")) {
			Kind = "User";
		} else if (Name.startsWith("~~")) {
			Kind = "Chat";
			Target = Name.substring(2);
		} else if (Name.startsWith("~")) {
			Kind = "Q";
			Target = Name.substring(1);
		} else {
			Kind = "Share";
			Command = D.CommandUpload;
		}
		String Url = StoragePaths.bd() + "Mproject/Upload.ashx?S=" + Encode(String.valueOf(StoragePaths.SD()))
				+ "&Kind=" + Kind + "&Target=" + Encode(Target) + "&Name=" + Encode(Name)
				+ "&Command=" + Encode(Command) + "&File=" + Encode(file.getName());

		int Length = (int) file.length();
		D.SizeFile = String.valueOf(Length);
		D.SuucessedProcess = 0d;
		D.Progress = 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(Url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setFixedLengthStreamingMode(Length);
			InputStream in = new FileInputStream(file);
			OutputStream out = connection.getOutputStream();
			try {
				byte[] data = new byte[4096];
				int current, sent = 0;
				while ((current = in.read(data)) != -1) {
					// An upload cannot resume: a stopped one starts over
					if (D.Stop)
						return;
					out.write(data, 0, current);
					sent += current;
					D.SuucessedProcess = (double) sent;
					D.Progress = Length == 0 ? 0 : Math.min(99, (int) ((long) sent * 100 / Length));
				}
			} finally {
				in.close();
				out.close();
			}
			String Reply = UrlDownloader.ReadText(connection.getInputStream());
			if (!"1".equals(ServerApi.Payload(Reply)))
				throw new IOException(Reply);
			D.Progress = 100;
		} finally {
			connection.disconnect();
		}
	}

	private static String Encode(String Value) throws IOException {
		return URLEncoder.encode(Value, "UTF-8");
	}
}
