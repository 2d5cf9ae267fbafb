/*
 * Holds the global switch that LogUtil checks before writing any log line.
 */
package ctrip.vbooking.link.vbk.util;

public class VBookingConfig {
	public static boolean IsDisplayLog = true;//是否显示日志
}
