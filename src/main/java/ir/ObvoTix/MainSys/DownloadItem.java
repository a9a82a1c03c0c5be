/*
 * Holds the display texts, image, progress and position of one download entry.
 */
package ir.ObvoTix.MainSys;

public class DownloadItem {
    public String Image;
    public String Text1;
    public String Text2;
    public String Text3;
    public String Downloaded;
    public int Progress;
    public int Index;

}
