package ir.ObvoTix.MainSys;

import android.content.Context;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to PathSave/crash.txt and hands it on to the handler that was
 * installed before the first CrashHandler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	static Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CrashHandler))
			previous = current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter w = new PrintWriter(new FileWriter(StoragePaths.PathSave + "/crash.txt", true));
			ex.printStackTrace(w);
			w.close();
		} catch (Exception e) {
		}
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}
}
