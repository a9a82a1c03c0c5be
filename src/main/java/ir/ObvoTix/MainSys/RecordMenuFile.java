/*
 * Plain holder pairing a File with an image name for a menu entry.
 */
package ir.ObvoTix.MainSys;

import java.io.File;

class RecordMenuFile {
	public File F = null;
	public String ImageName = "";

}
