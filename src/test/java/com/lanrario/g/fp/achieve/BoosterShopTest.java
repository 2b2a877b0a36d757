package com.lanrario.g.fp.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lanrario.fruitparty.MainScreen;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.game.fp.layers.GameLayer;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.util.ConfigParser;
import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.res.DataLoader;

/** The booster shop inside a level: two pieces for the price in coins, the coin panel when short. */
public class BoosterShopTest {

    static Stage stage;

    @BeforeClass
    public static void startGame() {
        GdxTestSupport.start();
        MainScreen screen = new MainScreen();
        screen.create();
        screen.resize(720, 1280);
        stage = ConfigParser.stage;
        for (int i = 0; i < 8 * 30; i++) {
            stage.act(1 / 30f);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void buyingTwoSpendsThePriceAndShortOfCoinsOpensTheCoinPanel() throws Exception {
        GameState.currentLevel = 2;
        GameState.currentLevelConfig = DataLoader.instance().get(LevelConfig.class, 2);
        GameLayer layer = new GameLayer();
        stage.getRoot().clearChildren();
        stage.addActor(layer);
        BoosterShop shop = (BoosterShop) field(layer, "itemBar");
        MenuPanel coinPanel = (MenuPanel) field(layer, "fruitBoard");
        int price = ItemType.Saw.getPrice();
        int id = ItemType.Saw.getItemId();
        GameData.getCoins().increaseValue(price);
        int coins = GameData.getCoins().getIntValue();
        int saws = GameData.getBooster(id).getIntValue();

        shop.select(ItemType.Saw);
        assertTrue(shop.isShowing());
        BoosterPanelTest.click(shop, "BUY");
        assertEquals(coins - price, GameData.getCoins().getIntValue());
        assertEquals(saws + 2, GameData.getBooster(id).getIntValue());
        assertFalse(coinPanel.isVisible());

        GameData.getCoins().decreaseValue(GameData.getCoins().getIntValue() - price + 1);
        coins = GameData.getCoins().getIntValue();
        BoosterPanelTest.click(shop, "BUY");
        assertEquals(coins, GameData.getCoins().getIntValue());
        assertEquals(saws + 2, GameData.getBooster(id).getIntValue());
        assertTrue(coinPanel.isVisible());
        assertTrue(coinPanel.getMask().isVisible());
        shop.onBackPressed();
        assertFalse(shop.isShowing());
        assertFalse(coinPanel.isVisible());
    }
}
