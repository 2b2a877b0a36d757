/*
 * The map uses this panel in two steps. The static shouldShow() decides from the stored day
 * whether to open it, and refresh() must run before show() to reset the mission records, stamp the
 * day and pick the gift. The chosen ItemConfig stays in gift until it is claimed. Claiming adds
 * gift.getCount() to that booster's counter, plays the reward effect at the stage centre, clears
 * gift and saves. contentGroup sits at the background's centre and holds only the gift picture and
 * its count.
 */
package com.lanrario.g.fp.achieve;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.fruitparty.achieve.BaseDialog;
import com.lanrario.fruitparty.achieve.RewardFlyEffect;
import com.lanrario.g.fp.config.ItemConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.state.GameData;

import java.util.Map;

import app.core.util.ConfigParser;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.DataLoader;
import p.sunmes.les.scene.SceneUtils;

/**
 * The once-a-day panel of the map. refresh() renews the daily missions (one UNFINISHED record per
 * row of data/mission.txt) and stores the day in the record "dailyMissionTime"; shouldShow() is true
 * while that day is not today. The panel offers today's gift from data/daily.txt: the row whose ID is
 * the number of days since the first login (GameData.getLoginRecordTime) modulo the row count, plus
 * one, so the rows repeat in ID order. The claim button adds the gift to the item counter and closes;
 * closing the panel otherwise leaves the gift unclaimed.
 */
public final class DailyMissionPanel extends BaseDialog {

    /**
     * Null when data/daily.txt has no rows, when it has no row with the computed ID, or after a
     * claim. A null or typeless gift makes the claim button only close the panel.
     */
    private ItemConfig gift;
    private Group contentGroup;

    public DailyMissionPanel() {
        setBackground("dialog/tanchuang-di.png");
        contentGroup = new Group();
        stage.addActor(contentGroup);
        // Children of contentGroup are positioned around its origin, which is the background's
        // centre.
        contentGroup.setPosition(background.getX() + background.getWidth() / 2, background.getY() + background.getHeight() / 2);

        Image claimButton = SceneUtils.createImage("dialog/chengjiu-anniu.png");
        stage.addActor(claimButton);
        claimButton.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 65, Align.bottom);
        claimButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                if (gift != null && gift.getItemType() != null) {
                    // The gift goes into the same booster counter that the booster badges and the
                    // shop read.
                    GameData.getBooster(gift.getItemType().getItemId()).increaseValue(gift.getCount());
                    RewardFlyEffect.spawnReward(gift.getItemType(), ConfigParser.stage.getRoot(),
                            ConfigParser.stage.getWidth() / 2, ConfigParser.stage.getHeight() / 2, gift.getCount());
                    // Cleared so that a second tap before the panel finishes closing grants
                    // nothing more.
                    gift = null;
                    // Saved right away so the claimed booster is kept.
                    GameData.save();
                }
                close();
            }
        }));
    }

    public static boolean shouldShow() {
        // A missing record falls back to 0, which is not today, so the panel opens when no day has
        // been stored yet.
        return !ConfigParser.isSameDay(ConfigParser.parseLong(GameData.getInstance().getRecordMsg("dailyMissionTime"), 0));
    }

    public void refresh() {
        Map<Integer, MissionStatus> records = GameData.getInstance().getDailyMissionRecords();
        // Old records are dropped first, so a mission no longer in the data leaves no record
        // behind.
        records.clear();
        for (MissionConfig mc : DataLoader.instance().getAll(MissionConfig.class).values()) {
            MissionStatus status = new MissionStatus();
            // mc.count() serves both as the record key and as the mission ID.
            status.setMissionId(mc.count());
            records.put(mc.count(), status);
        }
        // Stamped with the current time, so shouldShow() stays false for the rest of today.
        GameData.getInstance().setRecordMsg("dailyMissionTime", String.valueOf(System.currentTimeMillis()));

        Map<Integer, ItemConfig> gifts = DataLoader.instance().getAll(ItemConfig.class);
        // Whole days since the first login, by integer division of milliseconds: 2.5 days gives 2.
        long days = (System.currentTimeMillis() - GameData.getInstance().getLoginRecordTime()) / 86400000L;
        // Example: with 7 rows and 9 days, 9 % 7 + 1 = 3 picks the row with ID 3. If no row has
        // the computed ID, gift is null.
        gift = gifts.isEmpty() ? null : gifts.get((int) (days % gifts.size()) + 1);

        // Cleared before redrawing, so refreshing the same panel again never stacks icons.
        contentGroup.clear();
        if (gift != null && gift.getItemType() != null) {
            Image icon = SceneUtils.createImage(ImagePaths.getItemPicPath(gift.getItemType()));
            contentGroup.addActor(icon);
            icon.setPosition(0, 0, Align.center);

            NumberLabel count = ConfigParser.createHudLabel();
            count.setText(ConfigParser.format("x%d", gift.getCount()));
            contentGroup.addActor(count);
            // The count starts at the icon's bottom-right corner.
            count.setPosition(icon.getX() + icon.getWidth(), icon.getY(), Align.bottomLeft);
        }
    }
}
