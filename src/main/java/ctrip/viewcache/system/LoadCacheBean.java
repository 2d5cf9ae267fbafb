/*
 * Keeps one lazily created shared bean whose city and card counts all start at -1.
 */
package ctrip.viewcache.system;

import ctrip.viewdata.PageCacheBean;

public class LoadCacheBean extends PageCacheBean
{
	public int flightCityCount = -1;
	public int ctripCityCount = -1;
	public int destCityCount = -1;
	public int railCityCount = -1;
	public int globalFlightCityCount = -1;
	public int overseasHotelCount  = -1;
	public int depositCardCount = -1;
	public int airportStratergyCount = -1;
	
	private static LoadCacheBean cacheBean = null;
	
	private LoadCacheBean(){};
	
	public static LoadCacheBean getInstance()
	{
		if (cacheBean == null)
		{
			cacheBean = new LoadCacheBean();
		}
		return cacheBean;
	}
	
	public void clean()
	{
		// Only drops the shared reference, so code still holding the old bean keeps its counts,
		// while the next getInstance call builds a new bean with every count back at -1.
		cacheBean = null;
	}
}
