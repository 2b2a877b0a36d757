package com.lanrario.g.fp.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanrario.g.fp.config.DiamondPriceConfig;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.state.GameData;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.Assets;
import p.sunmes.les.res.DataLoader;

/** The out-of-moves panel's purchase of five moves, and the booster shop's buy button. */
public class BoosterPanelTest {

    static Stage stage;
    boolean confirmed;
    boolean opened;
    ItemType bought;

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
        stage = GdxTestSupport.newStage();
        Assets.getInstance().init(stage.getBatch());
        DataLoader.instance().register("data/shop.txt", DiamondPriceConfig.class);
    }

    @Before
    public void freshData() throws Exception {
        Gdx.files.local("gamedata").delete();
        Field field = GameData.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        stage.clear();
    }

    static void click(Group root, String word) {
        for (Actor actor : root.getChildren()) {
            if (actor instanceof Group) {
                Group group = (Group) actor;
                for (Actor child : group.getChildren()) {
                    if (child instanceof Label && word.contentEquals(((Label) child).getText())) {
                        for (EventListener l : group.getListeners()) {
                            ((ButtonClickListener) l).clicked(new InputEvent(), 0, 0);
                        }
                        return;
                    }
                }
                click(group, word);
            }
        }
    }

    private BoosterPanel openPanel(MenuPanel menu) {
        BoosterPanel panel = new BoosterPanel();
        stage.addActor(panel);
        stage.addActor(menu);
        panel.attachMenu(menu);
        panel.setOnConfirm(new Callback() {
            @Override
            public void call() {
                confirmed = true;
            }
        });
        menu.setOnOpen(new Callback() {
            @Override
            public void call() {
                opened = true;
            }
        });
        panel.setOpen(true);
        assertTrue(panel.isOpen());
        return panel;
    }

    @Test
    public void fiveMoreMovesCostTheStepHandPrice() {
        int coins = GameData.getCoins().getIntValue();
        BoosterPanel panel = openPanel(new MenuPanel());
        click(panel, "CONTINUE");
        assertEquals(coins - ItemType.StepHand.getPrice(), GameData.getCoins().getIntValue());
        assertTrue(confirmed);
        assertFalse(panel.isOpen());
        assertFalse(opened);
    }

    @Test
    public void shortOfCoinsOpensTheCoinPanel() {
        GameData.getCoins().decreaseValue(GameData.getCoins().getIntValue() - ItemType.StepHand.getPrice() + 1);
        int coins = GameData.getCoins().getIntValue();
        MenuPanel menu = new MenuPanel();
        menu.setVisible(false);
        BoosterPanel panel = openPanel(menu);
        click(panel, "CONTINUE");
        assertEquals(coins, GameData.getCoins().getIntValue());
        assertFalse(confirmed);
        assertTrue(panel.isOpen());
        assertTrue(opened);
        assertTrue(menu.isVisible());
        assertTrue(menu.getMask().isVisible());
        menu.collapse();
        assertFalse(menu.getMask().isVisible());
    }

    @Test
    public void shopHandsOnTheSelectedBooster() {
        BoosterShop shop = new BoosterShop();
        stage.addActor(shop);
        assertFalse(shop.isShowing());
        shop.setOnPurchase(new EventHandler<ItemType>() {
            @Override
            public void handle(ItemType type) {
                bought = type;
            }
        });
        shop.setOnClose(new Callback() {
            @Override
            public void call() {
                confirmed = true;
            }
        });
        shop.select(ItemType.Saw);
        assertTrue(shop.isShowing());
        click(shop, "BUY");
        assertSame(ItemType.Saw, bought);
        shop.onBackPressed();
        assertFalse(shop.isShowing());
        assertTrue(confirmed);
    }
}
