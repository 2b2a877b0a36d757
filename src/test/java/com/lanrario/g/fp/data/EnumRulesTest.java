/*
 * Locks down enum facts that other code depends on: item ids, the bomb upgrade order, and the
 * neighbour offsets and their rotation.
 */
package com.lanrario.g.fp.data;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class EnumRulesTest {

    @Test
    public void itemIdsAreOrdinalPlusOneAndUnknownIdsGiveNull() {
        for (ItemType type : ItemType.values()) {
            assertEquals(type.ordinal() + 1, type.getItemId());
            assertSame(type, ItemType.getItemTypeById(type.getItemId()));
        }
        assertEquals(2, ItemType.StepHand.getItemId());
        assertEquals(6, ItemType.Bomb.getItemId());
        assertNull(ItemType.getItemTypeById(0));
        // With ids equal to ordinal + 1, Bomb at 6 and id 7 unknown, there are exactly six item
        // types.
        assertNull(ItemType.getItemTypeById(7));
        assertTrue(ItemType.Bomb.getPrice() > 0);
    }

    @Test
    public void bombOrderIsTheUpgradeOrder() {
        assertEquals(0, FruitBombType.None.ordinal());
        assertTrue(FruitBombType.Horizon.ordinal() < FruitBombType.Cross.ordinal());
        assertTrue(FruitBombType.Vertical.ordinal() < FruitBombType.Cross.ordinal());
        assertTrue(FruitBombType.Cross.ordinal() < FruitBombType.UnionJack.ordinal());
    }

    @Test
    public void directionsCoverAllEightNeighboursAndRotateByOne() {
        Set<String> offsets = new HashSet<String>();
        for (Direction d : Direction.values()) {
            assertTrue(Math.abs(d.dx) <= 1 && Math.abs(d.dy) <= 1 && (d.dx != 0 || d.dy != 0));
            offsets.add(d.dx + "," + d.dy);
        }
        assertEquals(8, offsets.size());
        // Up has dy -1, so y grows downward.
        assertEquals(-1, Direction.Up.dy);
        for (Direction d : Directions.fourDirections) {
            assertEquals(1, Math.abs(d.dx) + Math.abs(d.dy));
        }
        for (int i = 0; i < 8; i++) {
            // The rotated array is the eight-direction array shifted by one: entry i holds
            // eightDirections[i + 1], and entry 7 wraps to eightDirections[0].
            assertSame(Directions.eightDirections[(i + 1) % 8], Directions.eightDirectionsRotated[i]);
        }
    }
}
