/*
 * Parses one level row into an ID, a description, a 1-based level type, a step limit, a goal that
 * depends on the type, three star-score thresholds, the fruit kinds and optional fruit
 * probabilities. Validation stops at the first bad column and returns false, so fields after it
 * stay unset. Fruit-collection levels keep a list of per-fruit target arrays, and every other type
 * keeps a single target count.
 */
package com.lanrario.g.fp.config;

import app.core.util.ConfigParser;
import com.lanrario.g.fp.data.LevelType;
import p.sunmes.les.data.DataChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LevelConfig implements DataChecker {
    private int configId;
    private String description;
    private LevelType type;
    private int stepLimit;
    private int targetCount;
    private int[] starScores;
    private int[] fruitTypes;
    private int[] fruitProbabilities;
    private List<int[]> fruitTargets;

    @Override
    public final boolean validate(Map<String, String> map) {
        this.configId = ConfigParser.parseInt(map.get("ID"), 0);
        if (configId == 0) {
            System.out.println("ID is 0");
            return false;
        }

        this.description = map.get("关卡描述");
        // The column is 1-based and defaults to 1, so a missing type selects the first LevelType.
        // For example, 3 selects values()[2], while 0 or anything above the enum size is rejected.
        int typeValue = ConfigParser.parseInt(map.get("关卡类型"), 1) - 1;
        if (typeValue < 0 || typeValue >= LevelType.values().length) {
            System.out.println("关卡类型不存在");
            return false;
        }
        this.type = LevelType.values()[typeValue];
        this.stepLimit = ConfigParser.parseInt(map.get("步数限制"), 0);
        if (stepLimit <= 0) {
            System.out.println("步数限制不正确");
            return false;
        }
        if (type == LevelType.Fruits) {
            String targetText = map.get("目标数量");
            // A missing or empty column yields no pieces and fails below. Otherwise "1_5;2_3"
            // gives the pieces "1_5" and "2_3", and splitToInts turns each one into an int array
            // on "_".
            String[] split = targetText == null || targetText.isEmpty() ? new String[0] : targetText.split(";");
            List<int[]> targets = new ArrayList<>();
            for (String s : split) {
                targets.add(ConfigParser.splitToInts(s, "_"));
            }
            this.fruitTargets = targets;

            if (fruitTargets.isEmpty()) {
                System.out.println("水果搜集目标配置不正确");
                return false;
            }
        } else {
            // targetCount is set only on this branch, so fruit levels leave it untouched, and
            // other types leave fruitTargets untouched.
            this.targetCount = ConfigParser.parseInt(map.get("目标数量"), 0);
            if (targetCount <= 0) {
                System.out.println("关卡目标不正确");
                return false;
            }
        }

        this.starScores = ConfigParser.parseIntArray(map.get("星级分数"));
        // Exactly three thresholds are required.
        if (this.starScores.length != 3) {
            System.out.println("星级分数配置不正确");
            return false;
        }
        this.fruitTypes = ConfigParser.parseIntArray(map.get("水果种类"));
        if (this.fruitTypes.length <= 0) {
            System.out.println("水果种类配置不正确");
            return false;
        }
        String probs = map.get("水果生成概率");
        // When the column is absent or empty, fruitProbabilities is not assigned, so on a new
        // instance its getter returns null.
        if (probs != null && !probs.isEmpty()) {
            this.fruitProbabilities = ConfigParser.parseIntArray(probs);
        }
        return true;
    }

    @Override
    public final int count() {
        return this.configId;
    }

    public final String getDescription() {
        return description;
    }

    public final LevelType getType() {
        return type;
    }

    public final int getStepLimit() {
        return stepLimit;
    }

    public final int getTargetCount() {
        return targetCount;
    }

    public final int[] getStarScores() {
        return starScores;
    }

    public final int[] getFruitTypes() {
        return fruitTypes;
    }

    public final List<int[]> getFruitTargets() {
        return fruitTargets;
    }

    public final int[] getFruitProbabilities() {
        return fruitProbabilities;
    }
}
