/*
 * Tests FileDownloader against the BackendStandIn server. Each test starts a job through
 * DownloadFromUrl, whose return value is an index into the static ListDownload list. Run then
 * polls that entry until its Run flag clears, and the test checks Progress, SizeFile, PathSave and
 * the bytes on disk or on the server. Uploads use the same entry point with PathFile.Upload, and
 * the job name selects the upload kind. setUp clears ListDownload, so every test's indexes count
 * from zero.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	Application app;
	BackendStandIn server;

	@Before
	public void setUp() {
		// Each test gets a fresh application and server. Clearing ListDownload afterwards keeps an
		// index returned here from pointing at a job left over from an earlier test.
		app = TestApp.fresh();
		server = TestApp.serve();
		FileDownloader.ListDownload.clear();
	}

	/** The stand-in's /Files/sample.zip: byte i is i % 251. */
	static byte[] Sample(int from) {
		// Bytes below from stay zero. Every other byte i holds i % 251, so byte 250 is 250 and
		// byte 251 wraps back to 0.
		byte[] b = new byte[100000];
		for (int i = from; i < b.length; i++)
			b[i] = (byte) (i % 251);
		return b;
	}

	int Run(String name, String url, FileDownloader.PathFile kind, boolean open, boolean zip) throws Exception {
		// The fourth argument is true here. The hidden job in progressScreenListsVisibleJobs
		// passes false and does not appear on the progress screen.
		final int i = FileDownloader.DownloadFromUrl(name, url, kind, true, open, zip, app, "");
		// DownloadFromUrl returns while the transfer is still running. Waiting for Run to turn
		// false keeps the assertions off a half-finished job.
		TestApp.waitFor(() -> !FileDownloader.ListDownload.get(i).Run);
		return i;
	}

	@Test
	public void downloadSavesTheFileAndReaches100() throws Exception {
		DownloadInfo d = FileDownloader.ListDownload.get(
				Run("فایل", StoragePaths.bd() + "Files/sample.zip", FileDownloader.PathFile.Music, false, false));
		assertEquals(100, d.Progress);
		// SizeFile holds the byte count as a string: the 100000 bytes of sample.zip.
		assertEquals("100000", d.SizeFile);
		// The Music kind saves under ObvoTix/Music on external storage and keeps the URL's file
		// name.
		File saved = new File(Environment.getExternalStorageDirectory(), "ObvoTix/Music/sample.zip");
		assertEquals(saved.getAbsolutePath(), d.PathSave);
		assertArrayEquals(Sample(0), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void partialFileIsResumedWithRangeAndZipIsRenamed() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ObvoTix/BackUp");
		dir.mkdirs();
		FileOutputStream part = new FileOutputStream(new File(dir, "sample.zip"));
		part.write(new byte[40000]); // zeros: kept, only the rest is fetched
		part.close();
		DownloadInfo d = FileDownloader.ListDownload.get(
				Run("پک", StoragePaths.bd() + "Files/sample.zip", FileDownloader.PathFile.BackUp, false, true));
		assertEquals(100, d.Progress);
		// With zip true, the finished file is renamed without its .zip suffix, so PathSave ends in
		// sample.
		assertEquals(new File(dir, "sample").getAbsolutePath(), d.PathSave);
		byte[] expected = Sample(0);
		// The expected content is the 40000 zeros already on disk, followed by server bytes 40000
		// to 99999. This proves the job appended from an offset instead of fetching the whole file
		// again.
		Arrays.fill(expected, 0, 40000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(new File(d.PathSave).toPath()));
	}

	@Test
	public void uploadPostsTheFileAndReaches100() throws Exception {
		File local = new File(app.getFilesDir(), "report.txt");
		Files.write(local.toPath(), "گزارش".getBytes("UTF-8"));
		// CommandUpload is a static field that the upload sends as the file's description. It must
		// be set before Run starts the job.
		FileDownloader.CommandUpload = "توضیح فایل";
		// FileUploadActivity gives the path without its leading "/"
		int i = Run("گزارش ماه", local.getAbsolutePath().substring(1), FileDownloader.PathFile.Upload, false, false);
		assertEquals(100, FileDownloader.ListDownload.get(i).Progress);
		// storedUpload looks up the received bytes by the job name.
		assertArrayEquals("گزارش".getBytes("UTF-8"), server.storedUpload("گزارش ماه"));
	}

	@Test
	public void uploadKindFollowsTheNamePrefix() throws Exception {
		File local = new File(app.getFilesDir(), "pic.jpg");
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		// Each pair is a job name and the kind the server should record. "~UpUser" gives User, a
		// "~~" prefix gives Chat, a single "~" gives Q, and a name without a tilde gives Share.
		String[][] cases = { { "~UpUser", "User" }, { "~~1001", "Chat" }, { "~7", "Q" }, { "عکس من", "Share" } };
		for (String[] c : cases) {
			int i = Run(c[0], local.getAbsolutePath(), FileDownloader.PathFile.Upload, false, false);
			assertEquals(c[0], 100, FileDownloader.ListDownload.get(i).Progress);
			assertEquals(c[0], c[1], server.lastUploadKind());
		}
		// The "~7" upload is also kept as the question file for id 7.
		assertNotNull(server.questionFile("7"));
	}

	@Test
	public void progressScreenListsVisibleJobs() throws Exception {
		File local = new File(app.getFilesDir(), "a.txt");
		Files.write(local.toPath(), new byte[] { 1 });
		// Passing false as the fourth argument keeps this job off the progress screen, so the list
		// below holds only the ~~5 job.
		int hidden = FileDownloader.DownloadFromUrl("پنهان", local.getAbsolutePath(), FileDownloader.PathFile.Upload, false, false, false, app, "");
		TestApp.waitFor(() -> !FileDownloader.ListDownload.get(hidden).Run);
		Run("~~5", local.getAbsolutePath(), FileDownloader.PathFile.Upload, false, false);
		DownloadProgressActivity screen = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.TextDownload1);
		// The row shows the name with its "~~" prefix removed.
		assertEquals("5", name.getText().toString());
	}

	@Test
	public void finishedJobOpensTheFileWhenAsked() throws Exception {
		Run("فایل", StoragePaths.bd() + "Files/sample.zip", FileDownloader.PathFile.OtherDownload, true, false);
		// The file opens only after Run has cleared, so the test waits separately for an activity
		// to be started.
		TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
