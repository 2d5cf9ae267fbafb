/*
 * Base type for page cache beans, adding nothing to CacheBean.
 */
package ctrip.viewdata;

import ctrip.business.cache.CacheBean;

public class PageCacheBean extends CacheBean {
}
