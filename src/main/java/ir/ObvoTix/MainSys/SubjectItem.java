package ir.ObvoTix.MainSys;

/**
 * One row of the app and clip lists. Image is null while loading, "n" for no image, else the
 * path of the downloaded picture; IDImageEM is the drawable name of the rating.
 */
class SubjectItem {
	public String Index;
	public String TextName;
	public String TextSize;
	public String TxtSubject;
	public String Image;
	public String IDImageEM;
}
