/*
 * Holds the result code, error message, header and body text of an H5 pipe call.
 */
package ctrip.viewcache.widget;

import ctrip.viewdata.PageCacheBean;

public class H5PipeCachebean extends PageCacheBean {
	// 返回结果，默认为0
	public int result = 0;
	// 接口返回错误信息
	public String resultMessage = "";
	// header信息
	public String resultHead = "";
	public String resultBody = "";
}
