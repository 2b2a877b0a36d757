/*
 * The group is sized to the bar only, and the shop rows hang below it, right-aligned to the bar's
 * right edge. The mask is never added to a parent here, so it shows and takes taps only after the
 * caller places getMask() in the scene. act() reads the coin counter every frame and re-centres
 * the label when the number changes. show() builds the rows from DiamondPriceConfig on first use,
 * then makes the panel, shop and mask visible and calls onOpen. collapse() hides only the shop and
 * the mask.
 */
package com.lanrario.g.fp.achieve;

import app.core.util.ConfigParser;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdManager;
import com.lanrario.g.fp.config.DiamondPriceConfig;
import com.lanrario.g.fp.state.GameData;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.DataLoader;
import p.sunmes.les.scene.SceneUtils;

/**
 * The coin panel in the top-right corner: a bar with the coins the player holds, which unfolds
 * into the coin shop (one row per data/shop.txt entry) and folds back. A tap on the bar toggles;
 * a tap on the mask, which the caller adds beneath the panel, folds it. There is no store
 * behind the rows: a tap records the click and nothing is bought.
 */
public class MenuPanel extends Group {

    private final NumberLabel coinLabel;
    private final Image mask;
    /**
     * Holds the shop rows. A tap on the bar tests its visibility to choose between folding and
     * unfolding.
     */
    private final Group shop = new Group();
    private Callback onOpen;
    /**
     * Starts at -1, so the first act() writes the label for any non-negative coin count.
     */
    private int shownCoins = -1;

    public MenuPanel() {
        Image bar = SceneUtils.createImage("dialog/zhanshi-ditiao.png");
        addActor(bar);
        setSize(bar.getWidth(), bar.getHeight());
        Image coin = SceneUtils.createImage("dialog/jinbi-icon.png");
        addActor(coin);
        coin.setPosition(10, getHeight() / 2, Align.left);
        coinLabel = ConfigParser.createHudLabel();
        coinLabel.setAlignment(Align.center);
        addActor(coinLabel);
        bar.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                if (shop.isVisible()) {
                    collapse();
                } else {
                    show();
                }
            }
        }));
        // Touch is disabled on the icon and the label so taps on them fall through to the bar's
        // listener.
        SceneUtils.disableTouch(coin);
        SceneUtils.disableTouch(coinLabel);

        shop.setVisible(false);
        addActor(shop);

        mask = ConfigParser.newImage();
        // A half-transparent black layer that stays hidden until show().
        mask.setColor(0, 0, 0, 0.5f);
        mask.setVisible(false);
        mask.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                collapse();
            }
        }));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        int coins = GameData.getCoins().getIntValue();
        if (coins != shownCoins) {
            shownCoins = coins;
            coinLabel.setText(String.valueOf(coins));
            // Placed 20 right of the centre to clear the coin icon at the bar's left end.
            coinLabel.setPosition(getWidth() / 2 + 20, getHeight() / 2, Align.center);
        }
    }

    public Actor getMask() {
        return mask;
    }

    public void show() {
        // Rows are built only while the shop is empty, so later show() calls reuse them and the
        // configs are read only once here.
        if (!shop.hasChildren()) {
            // Rows stack downward from y -10, below the bar, each spaced by its height plus 10.
            // With rows 60 high, their tops fall at -10, -80 and -150.
            float y = -10;
            for (final DiamondPriceConfig config : DataLoader.instance().getAll(DiamondPriceConfig.class).values()) {
                Group row = new Group();
                Image bg = SceneUtils.createImage("dialog/anniu.png");
                row.addActor(bg);
                row.setSize(bg.getWidth(), bg.getHeight());
                Image coin = SceneUtils.createImage("dialog/jinbi-icon.png");
                coin.setTouchable(Touchable.disabled);
                row.addActor(coin);
                coin.setPosition(15, row.getHeight() / 2, Align.left);
                // The count and the price with two decimals: 100 and 0.99 read "x100   0.99".
                Label text = ConfigParser.createLabel(ConfigParser.format("x%d   %.2f", config.getDiamonds(), config.getPrice()));
                text.setColor(Color.WHITE);
                text.setFontScale(0.8f);
                text.pack();
                text.setTouchable(Touchable.disabled);
                row.addActor(text);
                text.setPosition(coin.getRight() + 10, row.getHeight() / 2, Align.left);
                row.addListener(new ButtonClickListener(new Callback() {
                    @Override
                    public void call() {
                        // The row's count() value is passed as its identifier for tracking.
                        AdManager.trackChargeButton("MenuPanel", config.count());
                        SceneUtils.showFadingMessage("Not available");
                    }
                }));
                shop.addActor(row);
                // The row's top-right corner is placed at x getWidth(), so every row's right edge
                // lines up with the bar's right edge.
                row.setPosition(getWidth(), y, Align.topRight);
                y -= row.getHeight() + 10;
            }
        }
        // The whole panel is made visible as well, so show() works even after the caller hides it,
        // as BoosterPanel does on payment.
        setVisible(true);
        shop.setVisible(true);
        mask.setVisible(true);
        // Runs on every unfold, after the shop and mask are visible.
        if (onOpen != null) {
            onOpen.call();
        }
    }

    public void collapse() {
        // The bar stays visible; only the shop and the mask are hidden.
        shop.setVisible(false);
        mask.setVisible(false);
    }

    public void setOnOpen(Callback onOpen) {
        this.onOpen = onOpen;
    }
}
