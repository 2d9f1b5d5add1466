/*
 * Checks that DateUtils maps bit masks to numbers, with the highest bit of each field's width as
 * the first value.
 */
package cn.elvania.openapis.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

    @Test
    void masksTurnIntoListsFromTheHighestBit() {
        // The 12-bit month mask has bits 11, 9 and 0 set, which give months 1, 3 and 12.
        assertArrayEquals(new Integer[] {1, 3, 12}, DateUtils.getMonthsInt(0b101000000001));
        assertArrayEquals(new Integer[] {2, 31}, DateUtils.getDatesInt(0b0100000000000000000000000000001));
        assertArrayEquals(new Integer[] {7}, DateUtils.getWeeksInt(1));
        assertNull(DateUtils.getWeeksInt(null));
        // Weeks use 7 bits, so 1 (bit 0) is day 7, and 0b10000000 (bit 7) is out of range.
        assertThrows(IllegalArgumentException.class, () -> DateUtils.getWeeksInt(0b10000000));
    }
}
