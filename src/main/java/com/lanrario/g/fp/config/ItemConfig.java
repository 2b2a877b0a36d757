/*
 * Reads one item row into an ID, an ItemType looked up by its numeric item ID, and a count.
 */
package com.lanrario.g.fp.config;

import app.core.util.ConfigParser;
import com.lanrario.g.fp.data.ItemType;
import p.sunmes.les.data.DataChecker;

import java.util.Map;

public class ItemConfig implements DataChecker {
    private int configId;
    private ItemType itemType;
    private int count;

    @Override
    public final boolean validate(Map<String, String> map) {
        this.configId = ConfigParser.parseInt(map.get("ID"), 0);
        if (this.configId == 0) {
            System.out.println("ID 配置不正确");
            return false;
        }
        // An unknown item ID only logs a message and leaves itemType null while validation still
        // returns true, so callers of getItemType may get null.
        this.itemType = ItemType.getItemTypeById(ConfigParser.parseInt(map.get("道具ID"), 0));
        if (this.itemType == null) {
            System.out.println("ItemID 不存在");
        }
        // The count defaults to 0 and is not checked.
        this.count = ConfigParser.parseInt(map.get("道具数量"), 0);
        return true;
    }

    @Override
    public final int count() {
        return this.configId;
    }

    public final ItemType getItemType() {
        return this.itemType;
    }

    public final int getCount() {
        return this.count;
    }
}
