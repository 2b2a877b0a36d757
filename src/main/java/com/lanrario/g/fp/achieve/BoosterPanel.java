/*
 * A BaseDialog whose CONTINUE button runs confirm(). Both attachMenu() and setOnConfirm() must be
 * called before that button is pressed. confirm() compares StepHand's price with the coin counter.
 * Either it unfolds the attached MenuPanel and returns, or it pays, hides the menu, closes,
 * restarts the background music and calls onConfirm. onShow() starts the fail music without
 * looping, and isOpen and setOpen wrap BaseDialog's isShowing, show and close.
 */
package com.lanrario.g.fp.achieve;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lanrario.fruitparty.achieve.BaseDialog;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.g.fp.state.SceneUtils;
import com.lanrario.game.fp.layers.MainMapLayer;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.manager.SoundManager;

/**
 * The panel shown when no move is left (the fail dialog). It offers five more moves for the price
 * of the StepHand booster in coins: with too few coins the attached coin panel unfolds and this
 * panel stays; otherwise the coins are paid, the coin panel is hidden, this panel closes and the
 * confirm callback resumes the level. Retry starts the level again; the map button, the close button and the back key leave to
 * the map as a level not won.
 */
public class BoosterPanel extends BaseDialog {

    /**
     * Called last in confirm(), after the coins are paid and close() has run.
     */
    private Callback onConfirm;
    /**
     * Unfolded when the coins fall short and hidden after payment; it is set only through
     * attachMenu().
     */
    private MenuPanel menu;

    public BoosterPanel() {
        setBackground("dialog/tanchuang-di.png");
        // Every element below is placed from this centre line and the background's bottom edge.
        float centerX = background.getX() + background.getWidth() / 2;

        Label title = createText("OUT OF MOVES");
        title.setPosition(centerX, background.getY() + 600, Align.center);

        Image stepHand = p.sunmes.les.scene.SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.StepHand));
        stage.addActor(stepHand);
        // The booster picture ends 10 left of centre and "+5" starts 10 right of it, so the pair
        // reads as one centred line. The price row below is built the same way.
        stepHand.setPosition(centerX - 10, background.getY() + 470, Align.right);
        Label moves = createText("+5");
        moves.setPosition(centerX + 10, background.getY() + 470, Align.left);

        Image coin = p.sunmes.les.scene.SceneUtils.createImage("dialog/jinbi-icon.png");
        stage.addActor(coin);
        coin.setPosition(centerX - 10, background.getY() + 370, Align.right);
        Label price = createText(String.valueOf(ItemType.StepHand.getPrice()));
        price.setPosition(centerX + 10, background.getY() + 370, Align.left);

        Group buy = createButton("CONTINUE", new Callback() {
            @Override
            public void call() {
                confirm();
            }
        });
        stage.addActor(buy);
        buy.setPosition(centerX, background.getY() + 260, Align.center);

        Image retry = p.sunmes.les.scene.SceneUtils.createImage("dialog/cohnglai-anniu.png");
        stage.addActor(retry);
        retry.setPosition(centerX - 120, background.getY() + 110, Align.center);
        retry.addListener(new ButtonClickListener(retryLevel));

        Image map = p.sunmes.les.scene.SceneUtils.createImage("dialog/zhuye-anniu.png");
        stage.addActor(map);
        map.setPosition(centerX + 120, background.getY() + 110, Align.center);
        map.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                // The map button takes the back-key path, so both leave the level the same way.
                onBackPressed();
            }
        }));
    }

    private void confirm() {
        int price = ItemType.StepHand.getPrice();
        // Equal coins are enough: with a price of 100 and 100 coins, the else branch pays and
        // leaves 0.
        if (price > GameData.getCoins().getIntValue()) {
            menu.show();
        } else {
            // Paid first. The MenuPanel reads the counter each frame, so its bar shows the new
            // total.
            GameData.getCoins().decreaseValue(price);
            menu.setVisible(false);
            close();
            // Replaces the fail music started in onShow() with the level music.
            SoundManager.getInstance().playMusic("sound/bg.mp3");
            // Runs after close(), so the callback starts with the panel already closing.
            onConfirm.call();
        }
    }

    @Override
    public void onShow() {
        SoundManager.getInstance().playMusic("sound/music_fail.mp3");
        Music music = SoundManager.getInstance().getMusic();
        if (music != null) {
            // Checked for null before use. Looping is turned off so the fail tune plays once.
            music.setLooping(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the scene switch, so it is in place when the map scene is
        // created.
        GameState.isLevelFailed = true;
        SceneUtils.switchScene(new MainMapLayer());
    }

    public void setOnConfirm(Callback onConfirm) {
        this.onConfirm = onConfirm;
    }

    /**
     * isOpen() and setOpen() let callers treat the panel as a single open or closed flag.
     */
    public boolean isOpen() {
        return isShowing();
    }

    public void setOpen(boolean open) {
        if (open) {
            show();
        } else {
            close();
        }
    }

    public void attachMenu(MenuPanel menu) {
        this.menu = menu;
    }
}
