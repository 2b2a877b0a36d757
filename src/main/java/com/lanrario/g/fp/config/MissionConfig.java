/*
 * Parses one mission row into an ID, a 1-based MissionType, a description, a parameter and a
 * requirement, and a reward item with its count. Only the ID, the type and the reward item are
 * checked; the other numbers default to 0 when absent.
 */
package com.lanrario.g.fp.config;

import app.core.util.ConfigParser;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.MissionType;
import p.sunmes.les.data.DataChecker;

import java.util.Map;

public class MissionConfig implements DataChecker {
    private int configId;
    private MissionType type;
    private int param;
    private int requirement;
    private ItemType rewardItem;
    private int rewardCount;
    private String description;

    @Override
    public final boolean validate(Map<String, String> data) {
        this.configId = ConfigParser.parseInt(data.get("ID"), 0);
        if (this.configId == 0) {
            System.out.println("ID 配置错误");
            return false;
        }

        int typeRaw = ConfigParser.parseInt(data.get("类型"), 0);
        // Valid codes run from 1 to the number of MissionType constants, and 1 maps to
        // values()[0], so 0 and anything past the enum size are rejected.
        if (typeRaw <= 0 || typeRaw > MissionType.values().length) {
            System.out.println("MissionType 配置错误");
            return false;
        }
        this.type = MissionType.values()[typeRaw - 1];
        this.description = data.get("说明");
        this.param = ConfigParser.parseInt(data.get("任务参数"), 0);
        this.requirement = ConfigParser.parseInt(data.get("任务需求"), 0);

        int itemType = ConfigParser.parseInt(data.get("奖励道具ID"), 0);
        // An ID with no matching ItemType fails the whole row, and the raw ID is logged to help
        // locate the bad entry.
        this.rewardItem = ItemType.getItemTypeById(itemType);
        if (this.rewardItem == null) {
            System.out.println("奖励道具ID[" + itemType + "]不存在");
            return false;
        }
        this.rewardCount = ConfigParser.parseInt(data.get("奖励数量"), 0);
        // parsed but not stored
        ConfigParser.parseInt(data.get("关卡限制"), 0);
        return true;
    }

    @Override
    public final int count() {
        // Returns the row ID rather than a tally.
        return this.configId;
    }

    public final MissionType getType() {
        return type;
    }

    public final int getParam() {
        return param;
    }

    public final int getRequirement() {
        return requirement;
    }

    public final ItemType getRewardItem() {
        return rewardItem;
    }

    public final int getRewardCount() {
        return rewardCount;
    }

    public final String getDescription() {
        return description;
    }
}
