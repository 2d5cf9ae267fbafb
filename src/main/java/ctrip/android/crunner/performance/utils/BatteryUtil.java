/*
 * Reads battery values from sysfs on each getBatteryInfo call. It converts raw kernel units into
 * degrees and millivolts and leaves out any value that can't be read or parsed. read opens one
 * file and takes its first line. It returns null for a missing, empty or unreadable file, so
 * getBatteryInfo skips that key instead of failing.
 */
package ctrip.android.crunner.performance.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Battery state read from the kernel's power supply class (/sys/class/power_supply/battery).
 */
public class BatteryUtil {

    private static final String BATTERY_DIR = "/sys/class/power_supply/battery/";

    /**
     * The battery's state: "level" (percent), "status" (e.g. Charging, Discharging, Full),
     * "temperature" (degrees Celsius) and "voltage" (millivolts). A value the device does not
     * expose is left out, so the map is empty where there is no battery to read.
     */
    public static Map<String, String> getBatteryInfo() {
        // Insertion order keeps the keys as level, status, temperature, voltage.
        Map<String, String> info = new LinkedHashMap<String, String>();
        String capacity = read("capacity");
        if (capacity != null) {
            info.put("level", capacity);
        }
        String status = read("status");
        if (status != null) {
            info.put("status", status);
        }
        String temp = read("temp");
        if (temp != null) {
            try {
                // Tenths of a degree Celsius.
                info.put("temperature", String.valueOf(Integer.parseInt(temp) / 10.0));
            } catch (NumberFormatException ignored) {
            }
        }
        String voltage = read("voltage_now");
        if (voltage != null) {
            try {
                // Microvolts on most kernels, millivolts on some.
                long value = Long.parseLong(voltage);
                // For example, 3850000 becomes 3850 while 3850 stays as it is; the cutoff is
                // 100000.
                info.put("voltage", String.valueOf(value > 100000 ? value / 1000 : value));
            } catch (NumberFormatException ignored) {
            }
        }
        return info;
    }

    private static String read(String name) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(BATTERY_DIR + name));
            String line = reader.readLine();
            // An empty or whitespace-only first line counts as missing.
            return line != null && line.trim().length() > 0 ? line.trim() : null;
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            // A refused read counts as missing, the same as an absent file.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
