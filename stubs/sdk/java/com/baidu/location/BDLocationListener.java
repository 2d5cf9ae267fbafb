// Stand-in for the location SDK's com.baidu.location.BDLocationListener (Baidu location SDK, a
// vendor jar served by no registry): receives each fix the LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
