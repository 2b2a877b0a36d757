/*
 * Parses one star reward row that links a star count to a reward item and a quantity. The row is
 * rejected for a zero ID, an unknown item ID or a zero quantity.
 */
package com.lanrario.g.fp.config;

import app.core.util.ConfigParser;
import com.lanrario.g.fp.data.ItemType;
import p.sunmes.les.data.DataChecker;

import java.util.Map;

public class StarRewardConfig implements DataChecker {
    private int configId;
    private int stars;
    private ItemType itemType;
    private int itemCount;

    @Override
    public final boolean validate(Map<String, String> map) {
        this.configId = ConfigParser.parseInt(map.get("ID"), 0);
        if (this.configId == 0) {
            System.out.println("ID 配置错误");
            return false;
        }
        // The star count is not validated, so a missing value becomes 0 and is kept.
        this.stars = ConfigParser.parseInt(map.get("星星数"), 0);

        this.itemType = ItemType.getItemTypeById(ConfigParser.parseInt(map.get("奖励道具ID"), 0));
        if (this.itemType == null) {
            System.out.println("道具ID配置错误");
            return false;
        }
        this.itemCount = ConfigParser.parseInt(map.get("奖励数量"), 0);
        // Only zero is rejected, so a negative quantity still passes.
        if (this.itemCount == 0) {
            System.out.println("道具数量配置错误");
            return false;
        }
        return true;
    }

    @Override
    public final int count() {
        // Returns the row ID rather than a tally.
        return this.configId;
    }

    public final int getStars() {
        return this.stars;
    }

    public final ItemType getItemType() {
        return this.itemType;
    }

    public final int getItemCount() {
        return this.itemCount;
    }
}
