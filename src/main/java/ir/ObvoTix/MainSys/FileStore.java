/*
 * Static whole-file helpers: Write replaces the content with the text's UTF-8 bytes, Read returns
 * it decoded, and failures are swallowed.
 */
package ir.ObvoTix.MainSys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Whole-file text storage in UTF-8. Write overwrites; Read gives "" for a file it cannot read.
 */
public class FileStore {

	public static void Delete(String path) {
		if (path != null)
			new File(path).delete();
	}

	public static boolean Exist(String path) {
		return path != null && new File(path).exists();
	}

	public static void Write(String path, String text) {
		try {
			FileOutputStream out = new FileOutputStream(path, false);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}

	public static String Read(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			// Sized from the file's length. The loop stops at that size or at end of stream, and
			// only the n bytes read are decoded.
			byte[] data = new byte[(int) new File(path).length()];
			int n = 0, r;
			while (n < data.length && (r = in.read(data, n, data.length - n)) > 0)
				n += r;
			in.close();
			return new String(data, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
