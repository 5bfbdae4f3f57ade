// Stand-in for IronSource: the placement of a rewarded video with its reward.
package com.ironsource.mediationsdk.model;

/**
 * Unlike IronSource's class, this stub has no getPlacementName.
 */
public class Placement {
    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "placement name: " + placementName + ", reward name: " + rewardName + " , reward amount: " + rewardAmount;
    }
}
