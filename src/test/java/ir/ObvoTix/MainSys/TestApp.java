package ir.ObvoTix.MainSys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Shared set-up of the Robolectric tests: a fresh files folder for the app's statics, a device id. */
class TestApp {

	static final String SERIAL = "356938035643809";

	/** Points the app's paths at this test's files folder and gives the phone a serial. */
	static Application fresh() {
		Application app = RuntimeEnvironment.getApplication();
		StoragePaths.PathSave = app.getFilesDir().getAbsolutePath();
		InfoDatabase.PathSQL = StoragePaths.PathSave + "/InfoDataZibV72.db";
		InfoDatabase.PathSQLSMS = StoragePaths.PathSave + "/SMSV7.db";
		TextFixer.IDSelect = -1;
		StoragePaths.EditAccont = false;
		RegisterActivity.RUN = false;
		AlgorithmSelectActivity.ISPageFirstL = false;
		ServerApi.activeContext = app;
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(SERIAL);
		return app;
	}

	static BackendStandIn server;

	/** Starts a freshly seeded backend stand-in and points the app's Server setting at it. */
	static BackendStandIn serve() {
		if (server != null)
			server.stop();
		server = BackendStandIn.start(0);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(InfoDatabase.PathSQL, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		db.execSQL("CREATE TABLE IF NOT EXISTS TSettingApp (ID Text, VAL Text)");
		db.execSQL("DELETE FROM TSettingApp WHERE ID='Server'");
		db.execSQL("INSERT INTO TSettingApp VALUES('Server', ?)", new Object[] { "http://127.0.0.1:" + server.port() + "/" });
		db.close();
		return server;
	}

	/** The activity that the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits up to 10 s for a worker thread's result, running the main looper meanwhile. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits up to 10 s until no other thread runs the app's code, running the main looper meanwhile,
	 * so that the workers' last messages are handled in the test that started them.
	 */
	static void endWorkers() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 2; Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("workers still running");
			quiet = Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
					&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("ir.ObvoTix.MainSys."))) ? 0 : quiet + 1;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
