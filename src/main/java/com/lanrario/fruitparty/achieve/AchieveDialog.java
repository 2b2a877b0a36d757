/*
 * Shows the next star-reward achievements and lets the player claim the ones already earned. The
 * size of the achievement records gives how many rewards have been claimed, so refresh and
 * countUnlockable both look at the five configs with ids just past that count. Each required star
 * total is compared with the sum of stars over all level records. refresh rebuilds the rows and
 * fills pendingAchieves; the claim button pays out that list, records each claim, refreshes and
 * saves, which moves the window forward.
 */
package com.lanrario.fruitparty.achieve;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.config.StarRewardConfig;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.data.ImagePaths;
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
 * Achieve dialog
 *
 * @see BaseDialog
 */
public final class AchieveDialog extends BaseDialog {

    /**
     * Holds configs whose star requirement is met; each refresh rebuilds it and the claim button
     * consumes it.
     */
    List<StarRewardConfig> pendingAchieves = new ArrayList<StarRewardConfig>();

    private Image claimButton;
    private Group contentGroup;

    public AchieveDialog() {
        setType(2);
        setBackground("dialog/chengjiu-zi.png");
        contentGroup = new Group();
        stage.addActor(contentGroup);

        claimButton = SceneUtils.createImage("dialog/chengjiu-anniu.png");
        stage.addActor(claimButton);
        // The button's bottom center sits 65 units above the bottom of the dialog background,
        // centered across it.
        claimButton.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 65, Align.bottom);

        claimButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                // Nothing happens when the list is empty; refresh also turns off touch on the
                // button in that case.
                if (pendingAchieves.isEmpty()) return;
                // Each reward's fly effect starts at x 556 and 91 units below the one before: 806,
                // 715 and 624 for three rewards.
                float y = 806;
                for (StarRewardConfig config : pendingAchieves) {
                    GameData.getBooster(config.getItemType().getItemId()).increaseValue(config.getItemCount());

                    // Adding a record grows the records map, which advances the starting id used
                    // by the next refresh.
                    GameData.getInstance().getAchiveRecords().put(config.count(), new MissionStatus());
                    RewardFlyEffect.spawnReward(config.getItemType(), ConfigParser.stage.getRoot(), 556, y, config.getItemCount());
                    y -= 91;
                }
                // refresh runs before save, so the dialog updates from in-memory data.
                refresh();
                GameData.save();
            }
        }));

        contentGroup.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 600);
    }


    /**
     * Uses the same selection as refresh but builds no UI, and skips ids with no config. Example:
     * with 2 records, 30 stars in total and configs 3 to 7 needing 20, 30, 40, 50 and 60 stars,
     * the result is 2.
     */
    public static int countUnlockable() {
        int unlock = 0;
        int index = GameData.getInstance().getAchiveRecords().size();
        int stars = 0;
        for (int s : GameData.getInstance().getLevelRecords().values()) stars += s;
        for (int i = 0; i < 5; i++) {
            // Ids start one past the record count: with 2 records they are 3 to 7.
            StarRewardConfig config = DataLoader.instance().get(StarRewardConfig.class, index + i + 1);
            if (config != null) {
                if (stars >= config.getStars()) unlock += 1;
            }
        }
        return unlock;
    }

    public void refresh() {

        // Rows and the pending list are cleared so repeated refreshes don't stack.
        contentGroup.clear();

        pendingAchieves.clear();
        int index = GameData.getInstance().getAchiveRecords().size();

        int stars = 0;
        for (int s : GameData.getInstance().getLevelRecords().values()) stars += s;

        // Rows run downward from the group origin, 90 units apart (0, -90, -180); only ids with a
        // config take a row.
        float y = 0;
        for (int i = 0; i < 5; i++) {
            StarRewardConfig config = DataLoader.instance().get(StarRewardConfig.class, index + i + 1);
            if (config != null) {
                if (stars >= config.getStars()) {
                    pendingAchieves.add(config);
                }
                Image bg = SceneUtils.createImage("dialog/chengjiu-jindudi.png");
                contentGroup.addActor(bg);
                bg.setPosition(0, y, Align.center);

                HpBar bar = new HpBar(SceneUtils.loadRegion("dialog/chengjiu-jindutiao.png"), HpBar.BarType.Horizon);
                // The bar's maximum is the required star total and its value is the current total;
                // the label below shows the same pair as stars/required.
                bar.setMax(config.getStars(), true);
                contentGroup.addActor(bar);
                bar.setPosition(0, y, Align.center);
                bar.setValue(stars, true);

                Image starIcon = SceneUtils.createImage("dialog/xingxing-icon.png");
                starIcon.setPosition(bg.getX(), bg.getY() + bg.getHeight() / 2, Align.center);
                starIcon.setOrigin(Align.center);

                // The star icon is scaled to 60 units wide whatever its texture size; the item
                // icon below is scaled to 70 units tall.
                starIcon.setScale(60f / starIcon.getWidth());
                contentGroup.addActor(starIcon);

                Image icon = SceneUtils.createImage(ImagePaths.getItemPicPath(config.getItemType()));
                // The item icon is left-aligned 20 units inside the right end of the row
                // background.
                icon.setPosition(bg.getX() + bg.getWidth() - 20, bg.getY() + bg.getHeight() / 2, Align.left);
                icon.setOrigin(Align.left);
                icon.setScale(70f / icon.getHeight());
                contentGroup.addActor(icon);

                NumberLabel label = ConfigParser.createHudLabel();
                label.setText(ConfigParser.format("%d/%d", new Object[]{stars, config.getStars()}));
                label.setAlignment(Align.center);
                label.setPosition(0, y, Align.center);
                contentGroup.addActor(label);

                NumberLabel label2 = ConfigParser.createHudLabel();
                label2.setText(ConfigParser.format("x%d", new Object[]{config.getItemCount()}));
                label2.setPosition(icon.getX() + 35, icon.getY() + 15);
                label2.setScale(.8f);
                contentGroup.addActor(label2);

                y -= 90;
            }
        }

        // With nothing to claim, the button drops to half alpha and stops taking touches.
        if (pendingAchieves.isEmpty()) {
            SceneUtils.disableTouch(claimButton);
            claimButton.getColor().a = 0.5f;
        } else {
            claimButton.getColor().a = 1.0f;
            SceneUtils.enableTouch(claimButton);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Rows are rebuilt on each show so they include stars earned since the last opening.
        refresh();
    }
}
