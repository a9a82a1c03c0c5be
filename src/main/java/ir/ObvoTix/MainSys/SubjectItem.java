package ir.ObvoTix.MainSys;

/**
 * One row of the item lists (apps, clips). Image: null = still loading, "n" = no image, else the
 * path of the picture file; IDImageEM names the rating drawable.
 */
public class SubjectItem {
    public String Index;
    public String TextName;
    public String TextSize;
    public String TxtSubject;
    public String Image;
    public String IDImageEM;

}
