package ir.ObvoTix.MainSys;

/**
 * One row of CountryListAdapter: a name, its abbreviation, and the region whose icon is "c"+region.
 */
public class CountryItem {
	public String name;
	public String abbreviation;
	public String region;
}
