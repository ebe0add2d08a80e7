/*
 * Builds the CodeTable for CodeMode.SHIFT_C, the largest of the three shift tables. Its shift rows
 * use sixteen distinct values, so it passes a count of 16 and a sixteen-entry length array, while
 * the PackedInts layout arguments stay the same as in the other tables. Values up to 15 are packed
 * eight to an int, the highest value any of these tables packs.
 */
package codec.table;

import codec.charset.detect.CodeMode;

public class ShiftTableC extends CodeTable {
    /**
     * Taken in order, positions 0 to 127 are 1 except 14, 15 and 27, which are 0. Above that the
     * values step upward in runs: 128–131 are 2, 132–135 are 3, 136–159 are 4, 160–191 are 5, 192
     * and 193 are 0, and 194–223 are 6. Then 224 is 7, 225–239 are 8 except 237 (9), 240 is 10,
     * 241–247 are 11, 248 is 12, 249–251 are 13, 252 is 14, 253 is 15, and 254 and 255 are 0.
     */
    private static int[] shiftRows = new int[]{
            PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 0, 0),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 0, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(2, 2, 2, 2, 3, 3, 3, 3),
             PackedInts.pack(4, 4, 4, 4, 4, 4, 4, 4),
             PackedInts.pack(4, 4, 4, 4, 4, 4, 4, 4),
             PackedInts.pack(4, 4, 4, 4, 4, 4, 4, 4),
             PackedInts.pack(5, 5, 5, 5, 5, 5, 5, 5),
             PackedInts.pack(5, 5, 5, 5, 5, 5, 5, 5),
             PackedInts.pack(5, 5, 5, 5, 5, 5, 5, 5),
             PackedInts.pack(5, 5, 5, 5, 5, 5, 5, 5),
             PackedInts.pack(0, 0, 6, 6, 6, 6, 6, 6),
             PackedInts.pack(6, 6, 6, 6, 6, 6, 6, 6),
             PackedInts.pack(6, 6, 6, 6, 6, 6, 6, 6),
             PackedInts.pack(6, 6, 6, 6, 6, 6, 6, 6),
             PackedInts.pack(7, 8, 8, 8, 8, 8, 8, 8),
             PackedInts.pack(8, 8, 8, 8, 8, 9, 8, 8),
             PackedInts.pack(10, 11, 11, 11, 11, 11, 11, 11),
             PackedInts.pack(12, 13, 13, 13, 14, 15, 0, 0),
    };

    /**
     * Twenty-six rows give 208 values, the largest being 12. Only the first two rows hold the
     * spread from 0 to 12; every later row draws only from 0, 1, 2, 5, 7, 9 and 12.
     */
    private static int[] reduceRows = new int[]{
            PackedInts.pack(1, 0, 1, 1, 1, 1, 12, 10),
             PackedInts.pack(9, 11, 8, 7, 6, 5, 4, 3),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(1, 1, 5, 5, 5, 5, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 5, 5, 5, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 7, 7, 7, 7, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 7, 7, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 9, 9, 9, 9, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 9, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 12, 12, 12, 12, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 12, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 12, 12, 12, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 0, 0, 0, 0, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 1, 1, 1, 1),
    };

    /**
     * Sixteen entries, one for each value the count allows. Entries 2 to 5 are 0, and from index 5
     * onward they never decrease, reaching 6 at the last two.
     */
    private static int[] lengthCounts = new int[]{0, 1, 0, 0, 0, 0, 2, 3, 3, 3, 4, 4, 5, 5, 6, 6};

    public ShiftTableC() {
        // The count here is 16 rather than 6; keep it equal to lengthCounts.length and above every
        // shift value, which here is at most 15.
        super(new PackedInts(3, 7, 2, 15, shiftRows), 16, new PackedInts(3, 7, 2, 15, reduceRows), lengthCounts, CodeMode.SHIFT_C);
    }
}
