package ctrip.business.cache;

/**
 * Base of the beans that hold a page's or a request's data while the app runs.
 */
public class CacheBean {

    /** Resets the bean's data; subclasses clear their own fields. */
    public void clean() {
    }
}
