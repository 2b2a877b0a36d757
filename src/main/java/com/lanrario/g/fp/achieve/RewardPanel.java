/*
 * Builds the daily mission dialog from GameData's mission records and their MissionConfig entries,
 * and pays out the rewards. onShow calls refresh, which rebuilds the rows and the finished list
 * from the records. The claim button then walks that list: it credits each booster, deletes the
 * records, saves, and calls refresh again. The finished list is the only state that drawing and
 * claiming share, so refresh must fill it before a claim can pay anything.
 */
package com.lanrario.g.fp.achieve;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lanrario.fruitparty.achieve.BaseDialog;
import com.lanrario.fruitparty.achieve.RewardFlyEffect;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.state.GameData;

import java.util.ArrayList;
import java.util.List;

import app.core.util.ConfigParser;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.DataLoader;
import p.sunmes.les.scene.SceneUtils;

/**
 * Daily missions panel, opened by the map's daily-task icon. One row per record of
 * GameData.getDailyMissionRecords(): description, progress bar, reward icon and count. The claim
 * button pays out every FINISHED mission and removes its record, so a claimed mission is gone until
 * DailyMissionPanel renews the missions the next day.
 */
public final class RewardPanel extends BaseDialog {

    /** Missions finished and not yet claimed, rebuilt by refresh. */
    private List<MissionStatus> finished = new ArrayList<MissionStatus>();

    /**
     * Centred on the dialog's bottom edge; refresh switches its touch and alpha to match the
     * finished list.
     */
    private Image claimButton;
    /**
     * Holds every mission row and is emptied and refilled on each refresh; its origin is the
     * centre of the first row.
     */
    private Group contentGroup;

    public RewardPanel() {
        // The background has to be set first, because every position below is taken from its
        // bounds.
        setBackground("dialog/tanchuang-di.png");
        contentGroup = new Group();
        stage.addActor(contentGroup);

        claimButton = SceneUtils.createImage("dialog/chengjiu-anniu.png");
        stage.addActor(claimButton);
        // Align.bottom puts the button's bottom centre at the dialog's horizontal centre, 10 above
        // the dialog's bottom edge.
        claimButton.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 10, Align.bottom);

        claimButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                // Start height of the first reward's fly-out; each further reward starts 91 lower,
                // so three rewards start at 806, 715 and 624, all at x 556.
                float y = 806;
                for (MissionStatus status : finished) {
                    MissionConfig mc = DataLoader.instance().get(MissionConfig.class, status.getMissionId());
                    // Adds the reward count to the booster of the reward item's id; for example, a
                    // reward of 2 Saw adds 2 to booster 4.
                    GameData.getBooster(mc.getRewardItem().getItemId()).increaseValue(mc.getRewardCount());
                    // Deleting the record is what marks the reward as taken; it leaves finished
                    // untouched, so the loop over finished is not disturbed.
                    GameData.getInstance().getDailyMissionRecords().remove(status.getMissionId());
                    RewardFlyEffect.spawnReward(mc.getRewardItem(), ConfigParser.stage.getRoot(), 556, y, mc.getRewardCount());
                    y -= 91;
                }
                // One save covers all payouts; refresh comes last because it clears finished,
                // which the loop above reads.
                GameData.save();
                refresh();
            }
        }));

        // Rows hang below this point, which is centred horizontally and sits 610 above the
        // dialog's bottom edge.
        contentGroup.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 610);
    }

    /** Number of daily missions in state FINISHED (the map's badge). */
    public int getClaimableCount() {
        // Reads the records directly, so the count is right even before the panel has been
        // refreshed or shown.
        int count = 0;
        for (MissionStatus status : GameData.getInstance().getDailyMissionRecords().values()) {
            if (status.getRewardState() == ImagePaths.FINISHED) count++;
        }
        return count;
    }

    /**
     * Rebuilds one row for each record that has a MissionConfig, collects the FINISHED ones into
     * finished, and then sets the claim button to match. Clearing both first keeps repeated calls
     * from stacking rows or from paying an already claimed status a second time.
     */
    public void refresh() {
        contentGroup.clear();
        finished.clear();

        // Rows go downward from contentGroup's origin in steps of 80, so seven rows fit above the
        // claim button.
        float y = 0;
        for (MissionStatus status : GameData.getInstance().getDailyMissionRecords().values()) {
            MissionConfig mc = DataLoader.instance().get(MissionConfig.class, status.getMissionId());
            // A record without a config gets no row, cannot be claimed and does not advance y.
            if (mc == null) continue;
            if (status.getRewardState() == ImagePaths.FINISHED) {
                finished.add(status);
            }
            Image bg = SceneUtils.createImage("dialog/chengjiu-jindudi.png");
            contentGroup.addActor(bg);
            // Each row background is centred on x 0, so all rows share the group's vertical centre
            // line.
            bg.setPosition(0, y, Align.center);

            // The bar and its count sit in the row's lower half, under the description.
            float barY = y - 19;
            HpBar bar = new HpBar(SceneUtils.loadRegion("dialog/chengjiu-jindutiao.png"), HpBar.BarType.Horizon);
            // The bar's range is the mission requirement and its value is the progress reached,
            // the same two numbers the count label shows.
            bar.setMax(mc.getRequirement(), true);
            contentGroup.addActor(bar);
            bar.setPosition(0, barY, Align.center);
            bar.setValue(status.getCurrentValue(), true);

            Label text = ConfigParser.createLabel(mc.getDescription());
            text.setFontScale(0.7f);
            text.pack();
            contentGroup.addActor(text);
            // The description starts 15 in from the row's left edge and 2 below its top, scaled to
            // 70 percent.
            text.setPosition(bg.getX() + 15, bg.getTop() - 2, Align.topLeft);

            Image icon = SceneUtils.createImage(ImagePaths.getItemPicPath(mc.getRewardItem()));
            // The icon's left-middle point sits 20 short of the row's right edge, at the row's
            // vertical centre; this placement uses the unscaled size.
            icon.setPosition(bg.getX() + bg.getWidth() - 20, bg.getY() + bg.getHeight() / 2, Align.left);
            // Scaling about the left-middle origin keeps that anchor fixed while the icon is
            // scaled to 70 tall; a 140-high picture gets scale 0.5.
            icon.setOrigin(Align.left);
            icon.setScale(70f / icon.getHeight());
            contentGroup.addActor(icon);

            NumberLabel label = ConfigParser.createHudLabel();
            // Shows progress as current/requirement, for example 3/5, centred on the bar.
            label.setText(ConfigParser.format("%d/%d", status.getCurrentValue(), mc.getRequirement()));
            label.setAlignment(Align.center);
            label.setPosition(0, barY, Align.center);
            contentGroup.addActor(label);

            NumberLabel label2 = ConfigParser.createHudLabel();
            // Reward count, for example x2, placed 35 right of and 15 above the icon's corner, at
            // 80 percent.
            label2.setText(ConfigParser.format("x%d", mc.getRewardCount()));
            label2.setPosition(icon.getX() + 35, icon.getY() + 15);
            label2.setScale(.8f);
            contentGroup.addActor(label2);

            // The next row is 80 lower; rows use this fixed step whatever the height of the row
            // background.
            y -= 80;
        }

        // With nothing to claim, the button is dimmed and stops taking touches.
        if (finished.isEmpty()) {
            SceneUtils.disableTouch(claimButton);
            claimButton.getColor().a = 0.5f;
        } else {
            claimButton.getColor().a = 1.0f;
            SceneUtils.enableTouch(claimButton);
        }
    }

    @Override
    public void onShow() {
        // Rebuilds on every show, so progress made while the panel was closed appears.
        refresh();
    }
}
