// Stand-in for IronSource: details of the ad shown.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    @Override
    public String toString() {
        return "AdInfo{rewarded video}";
    }
}
