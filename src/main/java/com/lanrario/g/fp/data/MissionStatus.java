/*
 * Serializable record kept in GameData's daily mission records; RewardPanel shows it and pays it
 * out once rewardState is FINISHED.
 */
package com.lanrario.g.fp.data;

import java.io.Serializable;

/**
 * Saved progress of one mission: the value reached so far and its reward state
 * (ImagePaths.UNFINISHED until the requirement is met, then ImagePaths.FINISHED).
 */
public class MissionStatus implements Serializable {
    /**
     * Fixed, so saved records keep loading after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key into MissionConfig and into GameData's mission records.
     */
    private int missionId;
    private int rewardState = ImagePaths.UNFINISHED;
    private int currentValue;

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public int getRewardState() {
        return rewardState;
    }

    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
}
