/*
 * Maps each achievement and leaderboard constant to calls on GameServices, using the constant's
 * own name as the id. Step achievements and counting leaderboards keep a running total in GameData
 * through addToRecord. They send that total rather than the increment, so the reported value grows
 * across calls. Renaming a constant changes both its service id and its record key.
 */
package com.lanrario.g.fp.data;

import app.core.util.ConfigParser;
import com.lanrario.g.fp.state.GameData;

/**
 * Platform achievements and leaderboards. The id string is the constant's name. Counts of step
 * achievements and of the counting leaderboards are kept as decimal strings in the GameData record
 * messages under that id; everything is reported to the GameServices stand-in.
 */
public enum Achieves {
    Achievement_first_try(AchievementType.UnlockAchievement),
    Achievement_easy_pass(AchievementType.UnlockAchievement),
    Achievement_green_land_adventurer(AchievementType.UnlockAchievement),
    Achievement_still_on_travel(AchievementType.UnlockAchievement),
    Achievement_snow_on_foot(AchievementType.UnlockAchievement),
    Achievement_cold_world(AchievementType.UnlockAchievement),
    Achievement_another_green_land(AchievementType.UnlockAchievement),
    Achievement_coffeesugar(AchievementType.UnlockAchievement),
    Achievement_have_fun(AchievementType.UnlockAchievement),
    Achievement_empty_box(AchievementType.UnlockAchievement),
    Achievement_diamond(AchievementType.StepAchievement),
    achievement_water_10_flowers(AchievementType.StepAchievement),
    achievement_water_100_flowers(AchievementType.StepAchievement),
    Achievement_water_them_all(AchievementType.StepAchievement),
    achievement_kill_10_mushrooms(AchievementType.StepAchievement),
    achievement_kill_100_mushrooms(AchievementType.StepAchievement),
    Achievement_goodbyemushrooms(AchievementType.StepAchievement),
    Leaderboard_star_collector(AchievementType.Leaderboard),
    leaderboard_finished_levels(AchievementType.Leaderboard),
    Leaderboard_butterfly_toucher(AchievementType.Leaderboard),
    Leaderboard_water_flowers(AchievementType.Leaderboard);

    public enum AchievementType {
        UnlockAchievement, StepAchievement, Leaderboard
    }

    private final AchievementType achievementType;

    Achieves(AchievementType achievementType) {
        this.achievementType = achievementType;
    }

    public AchievementType getAchievementType() {
        return achievementType;
    }

    public String getAchieveIdString() {
        // The enum name exactly, case included, for example achievement_water_10_flowers.
        return name();
    }

    public void unlockAchieve() {
        GameServices.unlock(getAchieveIdString());
    }

    public void increaseAchieve(int steps) {
        // Sends the new total; a stored 7 plus 3 steps sends 10.
        GameServices.setSteps(getAchieveIdString(), addToRecord(steps));
    }

    public void submitLeaderboard(int score) {
        // Sends the score as given, without touching the stored count.
        GameServices.submitScore(getAchieveIdString(), score);
    }

    public void leaderboardIncreaseAndSubmit(int n) {
        GameServices.submitScore(getAchieveIdString(), addToRecord(n));
    }

    /**
     * Parses the stored message as a number, with 0 as the fallback passed to parseInt. It adds n,
     * stores the sum back as a decimal string and returns it; "7" with n = 3 stores "10".
     */
    private int addToRecord(int n) {
        GameData data = GameData.getInstance();
        int count = ConfigParser.parseInt(data.getRecordMsg(getAchieveIdString()), 0) + n;
        data.setRecordMsg(getAchieveIdString(), String.valueOf(count));
        return count;
    }
}
