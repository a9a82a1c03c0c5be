/*
 * Holds the state of one download job in public fields. It starts visible, not running and not
 * stopped, with zero progress and a size of "?" until one is known.
 */
package ir.ObvoTix.MainSys;

import android.content.Context;

public  class DownloadInfo {

	public Context ConText;
	
	public String NameDownload="";
	public String URL="";
	public int Progress=0;
	public String PathSave="";
	public Boolean Visible=true;
	public FileDownloader.PathFile TypeFile;
	public String AddressImageDownload="";
	public Boolean Run=false;
	public Boolean Stop=false;
	public Boolean RenameZipToApp=false;
	public Boolean FlagDelete=false;
	public Double SuucessedProcess=0d;
	public String SizeFile="?";
	
	public Boolean RunWhenCompleate=true;
	// FileDownloader.CommandUpload when the job was queued
	public String CommandUpload="";
	
	
}
