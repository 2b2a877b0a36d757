/*
 * Small random helpers built on MathUtils.random(), which returns a float in [0, 1).
 */
package p.sunmes.les.scene;

import com.badlogic.gdx.math.MathUtils;

/**
 * Random helpers. Unlike libGDX's MathUtils, randomInt(n) excludes n, so it can index an array of n.
 */
public final class MathUtil {

    /** A uniform int in [0, n). */
    public static int randomInt(int n) {
        return (int) (MathUtils.random() * n);
    }

    /** A uniform int in [a, b], both ends included. */
    public static int random(int a, int b) {
        // Example: random(2, 4) is 2 + randomInt(3), giving 2, 3 or 4.
        return a + randomInt(b - a + 1);
    }

    /** A uniform float in [a, b). */
    public static float randomFloat(float a, float b) {
        return a + MathUtils.random() * (b - a);
    }

    /** An index picked with probability weights[i] / sum of weights. */
    public static int weightedIndex(int[] weights) {
        int sum = 0;
        for (int w : weights) {
            sum += w;
        }
        // Weights {1, 3}: sum 4, r in 0..3; r = 0 gives 0 - 1 < 0, index 0; r = 1 to 3 stays
        // non-negative at index 0 and drops below zero at index 1.
        int r = randomInt(sum);
        for (int i = 0; i < weights.length; i++) {
            r -= weights[i];
            if (r < 0) {
                return i;
            }
        }
        // Reached when r never drops below zero, as with all-zero weights where sum and r are both
        // 0.
        return weights.length - 1;
    }

    private MathUtil() {
    }
}
