/*
 * Feeds hand-built rows to each config class and checks which rows it accepts, what the accepted
 * cells turn into, and which missing or out-of-range cells make validate return false. Accepted
 * rows reuse one instance, and each rejected row gets a new one so no field set by an earlier row
 * carries over.
 */
package com.lanrario.g.fp.config;

import static org.junit.Assert.*;

import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.MissionType;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The row rules of the data tables: which rows each config class takes and which it rejects. */
public class ConfigRowsTest {

    /**
     * Keys and values alternate, so an odd number of strings would index past the array.
     */
    private static Map<String, String> row(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> level(String type, String steps, String target, String stars, String fruits) {
        // ID is fixed at 3, which is what count() returns for an accepted row.
        return row("ID", "3", "关卡类型", type, "步数限制", steps, "目标数量", target, "星级分数", stars, "水果种类", fruits);
    }

    @Test
    public void levelRows() {
        LevelConfig c = new LevelConfig();
        // The target cell "1_20;3_15" becomes a list of fruit-count pairs, and entry 1 is {3, 15}.
        assertTrue(c.validate(level("1", "20", "1_20;3_15", "100,200,300", "1,2,3")));
        assertEquals(LevelType.Fruits, c.getType());
        assertEquals(3, c.count());
        assertArrayEquals(new int[] {3, 15}, c.getFruitTargets().get(1));
        assertNull(c.getFruitProbabilities());

        assertTrue(c.validate(level("6", "20", "4", "1,2,3", "1")));
        assertEquals(LevelType.UnLock, c.getType());
        assertTrue(c.validate(level("2", "20", "4", "1,2,3", "1")));
        assertEquals(LevelType.Flower, c.getType());
        // A missing type cell counts as a fruit level.
        assertTrue(c.validate(level(null, "20", "1_5", "1,2,3", "1")));
        assertEquals(LevelType.Fruits, c.getType());

        // Types outside 1 to 6, zero steps and zero targets are refused.
        assertFalse(new LevelConfig().validate(level("0", "20", "4", "1,2,3", "1")));
        assertFalse(new LevelConfig().validate(level("7", "20", "4", "1,2,3", "1")));
        assertFalse(new LevelConfig().validate(level("3", "0", "4", "1,2,3", "1")));
        assertFalse(new LevelConfig().validate(level("3", "20", "0", "1,2,3", "1")));
        // A fruit level without its targets is rejected, whether the cell is empty or missing.
        assertFalse(new LevelConfig().validate(level("1", "20", "", "1,2,3", "1")));
        assertFalse(new LevelConfig().validate(level("1", "20", null, "1,2,3", "1")));
        // Star scores need three values, and the fruit list must not be empty.
        assertFalse(new LevelConfig().validate(level("3", "20", "4", "1,2", "1")));
        assertFalse(new LevelConfig().validate(level("3", "20", "4", "1,2,3", "")));
        Map<String, String> noId = level("3", "20", "4", "1,2,3", "1");
        noId.remove("ID");
        assertFalse(new LevelConfig().validate(noId));
    }

    @Test
    public void missionRows() {
        MissionConfig c = new MissionConfig();
        assertTrue(c.validate(row("ID", "1", "类型", "1", "任务需求", "10", "奖励道具ID", "3", "奖励数量", "1")));
        assertEquals(MissionType.Golden, c.getType());
        assertEquals(ItemType.Shovel, c.getRewardItem());
        // This row has no reward count and uses a different parameter column, yet it is accepted.
        assertTrue(c.validate(row("ID", "2", "类型", "2", "任务参数", "4", "奖励道具ID", "1")));
        assertEquals(MissionType.Fruit, c.getType());

        assertFalse(new MissionConfig().validate(row("ID", "1", "类型", "0", "奖励道具ID", "3")));
        assertFalse(new MissionConfig().validate(row("ID", "1", "类型", "3", "奖励道具ID", "3")));
        // Reward id 9 is not an item id, so the row is refused, while ItemConfig below accepts the
        // unknown id 42 and maps it to null.
        assertFalse(new MissionConfig().validate(row("ID", "1", "类型", "1", "奖励道具ID", "9")));
        assertFalse(new MissionConfig().validate(row("类型", "1", "奖励道具ID", "3")));
    }

    @Test
    public void rewardShopAndPriceRows() {
        StarRewardConfig s = new StarRewardConfig();
        assertTrue(s.validate(row("ID", "1", "星星数", "0", "奖励道具ID", "6", "奖励数量", "2")));
        assertEquals(ItemType.Bomb, s.getItemType());
        assertFalse(new StarRewardConfig().validate(row("ID", "1", "奖励道具ID", "0", "奖励数量", "2")));
        assertFalse(new StarRewardConfig().validate(row("ID", "1", "奖励道具ID", "2", "奖励数量", "0")));
        assertFalse(new StarRewardConfig().validate(row("奖励道具ID", "2", "奖励数量", "1")));

        ItemConfig i = new ItemConfig();
        assertTrue(i.validate(row("ID", "1", "道具ID", "42")));
        assertNull(i.getItemType());
        assertFalse(new ItemConfig().validate(row("道具ID", "2")));

        // A decimal price is accepted; a zero price, zero diamonds or zero ID is refused.
        assertTrue(new DiamondPriceConfig().validate(row("ID", "1", "钻石数", "100", "价格", "0.99")));
        assertFalse(new DiamondPriceConfig().validate(row("ID", "1", "钻石数", "100", "价格", "0")));
        assertFalse(new DiamondPriceConfig().validate(row("ID", "1", "钻石数", "0", "价格", "1")));
        assertFalse(new DiamondPriceConfig().validate(row("ID", "0", "钻石数", "100", "价格", "1")));
    }
}
