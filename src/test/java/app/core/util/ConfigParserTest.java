/*
 * Pins the parsing rules of ConfigParser that config readers rely on. Number parsers trim and
 * return the given default on null, empty or malformed text, list splitters take literal
 * separators, and isSameDay compares against today's local calendar day.
 */
package app.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class ConfigParserTest {

    @Test
    public void numberParsersTrimAndFallBackToDefault() {
        assertEquals(42, ConfigParser.parseInt(" 42 ", 7));
        assertEquals(7, ConfigParser.parseInt(null, 7));
        assertEquals(7, ConfigParser.parseInt("", 7));
        // The int parser does not truncate a decimal: it rejects the whole text and returns the
        // default.
        assertEquals(7, ConfigParser.parseInt("1.5", 7));
        assertEquals(7, ConfigParser.parseInt("abc", 7));
        assertEquals(1234567890123L, ConfigParser.parseLong("1234567890123", 0));
        assertEquals(-1L, ConfigParser.parseLong("x", -1));
        assertEquals(2.5f, ConfigParser.parseFloat(" 2.5", 0), 0);
        assertEquals(9f, ConfigParser.parseFloat(null, 9), 0);
    }

    @Test
    public void intListsAndLiteralSeparators() {
        assertArrayEquals(new int[] {100, 200, 300}, ConfigParser.parseIntArray("100,200,300"));
        // Comma and semicolon both separate, and spaces around the list and around its items are
        // trimmed.
        assertArrayEquals(new int[] {-5, 6, 7}, ConfigParser.parseIntArray(" -5, 6;7 "));
        assertEquals(0, ConfigParser.parseIntArray(null).length);
        assertEquals(0, ConfigParser.parseIntArray("").length);
        assertArrayEquals(new int[] {1, 20}, ConfigParser.splitToInts("1_20", "_"));
        // A piece that is not a number becomes 0 instead of failing the whole split.
        assertArrayEquals(new int[] {3, 0}, ConfigParser.splitToInts("3_x", "_"));
        // These separators are regex metacharacters, so passing shows that split matches them
        // literally.
        assertArrayEquals(new String[] {"a", "b", "c"}, ConfigParser.split("a****b****c", "****"));
        assertArrayEquals(new String[] {"a", "b"}, ConfigParser.split("a.b", "."));
        // Trailing empty pieces are dropped, so the two final newlines add nothing.
        assertArrayEquals(new String[] {"x", "y"}, ConfigParser.split("x\ny\n\n", "\n"));
        assertEquals("dialog/7.png", ConfigParser.format("dialog/%c.png", (int) '7'));
    }

    @Test
    public void isSameDayComparesLocalCalendarDays() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertTrue(ConfigParser.isSameDay(System.currentTimeMillis()));
        assertTrue(ConfigParser.isSameDay(midnight.getTimeInMillis()));
        // One millisecond before local midnight already counts as a different day.
        assertFalse(ConfigParser.isSameDay(midnight.getTimeInMillis() - 1));
        assertFalse(ConfigParser.isSameDay(0));
    }
}
