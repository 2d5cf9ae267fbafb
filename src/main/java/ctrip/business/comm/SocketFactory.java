/*
 * Keeps one weight per server IP in a map that a background ping thread and request threads share,
 * with every access locked on that map. refreshIPWeightByPing overwrites weights with measured
 * round-trip milliseconds. markFailed adds a penalty on top of the current weight. chooseIP picks
 * the lightest IP from the caller's list. Because a ping puts rather than adds, it clears any
 * earlier penalties on the IPs it measures.
 */
package ctrip.business.comm;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses which server IP a business request goes to. Each IP has a weight (lower is better):
 * a ping sets it to the measured time, a failed request raises it, so requests move away from
 * servers that do not answer.
 */
public class SocketFactory {

    private static final SocketFactory instance = new SocketFactory();
    /**
     * Weight given to an IP that did not answer a ping, and the amount markFailed adds per
     * failure. At 60000 ms it is far above any ping time that fits within PING_TIMEOUT.
     */
    private static final long UNREACHABLE = 60 * 1000L;
    private static final int PING_TIMEOUT = 3000;

    private final HashMap<String, Long> ipWeights = new HashMap<String, Long>();

    public static SocketFactory getInstance() {
        return instance;
    }

    /**
     * Pings every configured server IP on a background thread and stores the times as weights.
     */
    public void refreshIPWeightByPing() {
        CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
        if (source == null) {
            return;
        }
        // The list is captured for the thread, and the loop writes one IP at a time, so chooseIP
        // can see a refresh that is only half done.
        final ArrayList<String> ips = source.getAllServerIPList();
        if (ips == null || ips.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String ip : ips) {
                    long weight = UNREACHABLE;
                    try {
                        long start = System.currentTimeMillis();
                        if (InetAddress.getByName(ip).isReachable(PING_TIMEOUT)) {
                            // Elapsed wall-clock time of the reachability check, for example 42
                            // ms; a check that times out or throws leaves the 60000 default.
                            weight = System.currentTimeMillis() - start;
                        }
                    } catch (Exception e) {
                        weight = UNREACHABLE;
                    }
                    synchronized (ipWeights) {
                        ipWeights.put(ip, weight);
                    }
                }
            }
        }, "refreshIPWeightByPing").start();
    }

    /** The IP with the lowest weight; unweighted IPs count as 0, ties keep the list order. */
    public String chooseIP(List<String> ips) {
        if (ips == null || ips.isEmpty()) {
            return null;
        }
        String best = null;
        long bestWeight = Long.MAX_VALUE;
        synchronized (ipWeights) {
            for (String ip : ips) {
                Long w = ipWeights.get(ip);
                // An IP that was never pinged or failed counts as 0, so it beats every measured
                // one. With A=40, B unset and C=60040, B is chosen.
                long weight = w == null ? 0 : w;
                if (weight < bestWeight) {
                    best = ip;
                    bestWeight = weight;
                }
            }
        }
        return best;
    }

    /** Records that a request to ip failed, so the next choice prefers another server. */
    public void markFailed(String ip) {
        if (ip == null) {
            return;
        }
        synchronized (ipWeights) {
            Long w = ipWeights.get(ip);
            // Failures stack: two failures on an unweighted IP give 120000, and the value stays
            // there until the next ping replaces it.
            ipWeights.put(ip, (w == null ? 0 : w) + UNREACHABLE);
        }
    }
}
