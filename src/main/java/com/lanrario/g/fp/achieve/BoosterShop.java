/*
 * The layout is built once in the constructor. refresh() fills in the parts that depend on the
 * booster, which are the icon picture, the price and the owned count, and select() calls it before
 * show(). The buy button only passes the selected type to the handler given to setOnPurchase. This
 * class never changes coins or boosters, so the owned count shown changes only when refresh() runs
 * again.
 */
package com.lanrario.g.fp.achieve;

import app.core.util.ConfigParser;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lanrario.fruitparty.achieve.BaseDialog;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.state.GameData;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.scene.SceneUtils;

/**
 * The booster shop: two pieces of the selected booster for its price in coins. select() picks the
 * booster and opens the shop; the buy button hands the booster to the purchase handler, which
 * checks the coins and pays.
 */
public class BoosterShop extends BaseDialog {

    /**
     * Null until select() runs; both refresh() and the buy button read it.
     */
    private ItemType selected;
    private EventHandler<ItemType> onPurchase;
    private final Image icon;
    private final Label countLabel;
    private final Label priceLabel;
    private final Label ownedLabel;

    public BoosterShop() {
        setBackground("dialog/tanchuang-di.png");
        float centerX = background.getX() + background.getWidth() / 2;

        // An empty image whose picture refresh() swaps per booster. The 160 by 160 size set here
        // stays, so every booster picture is drawn at that size.
        icon = new Image();
        stage.addActor(icon);
        icon.setSize(160, 160);
        icon.setPosition(centerX, background.getY() + 480, Align.center);

        // The text "x2" is fixed. The amount actually granted is decided by the purchase handler.
        countLabel = createText("x2");
        countLabel.setPosition(centerX + 90, background.getY() + 420, Align.left);
        // Created empty here and placed in refresh(), once their text is known.
        ownedLabel = createText("");
        priceLabel = createText("");

        Image coin = SceneUtils.createImage("dialog/jinbi-icon.png");
        stage.addActor(coin);
        coin.setPosition(centerX - 20, background.getY() + 280, Align.right);

        Group buy = createButton("BUY", new Callback() {
            @Override
            public void call() {
                onPurchase.handle(selected);
            }
        });
        stage.addActor(buy);
        buy.setPosition(centerX, background.getY() + 150, Align.center);
    }

    public void select(ItemType type) {
        selected = type;
        refresh();
        show();
    }

    public void refresh() {
        float centerX = background.getX() + background.getWidth() / 2;
        icon.setDrawable(new TextureRegionDrawable(SceneUtils.loadRegion(ImagePaths.getItemPicPath(selected))));
        priceLabel.setText(String.valueOf(selected.getPrice()));
        // Packed first so the label takes the width of its new text. The left-aligned position
        // then starts it at the centre line, beside the coin icon that ends 20 left of it.
        priceLabel.pack();
        priceLabel.setPosition(centerX, background.getY() + 280, Align.left);
        ownedLabel.setText(ConfigParser.format("You have %d", GameData.getBooster(selected.getItemId()).getIntValue()));
        // Packed and centred for the same reason, since "You have 12" and "You have 3" differ in
        // width.
        ownedLabel.pack();
        ownedLabel.setPosition(centerX, background.getY() + 360, Align.center);
    }

    public void setOnPurchase(EventHandler<ItemType> onPurchase) {
        this.onPurchase = onPurchase;
    }
}
