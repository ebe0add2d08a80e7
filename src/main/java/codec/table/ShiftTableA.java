/*
 * Defines one fixed code table, tagged CodeMode.SHIFT_A, by handing three static arrays to the
 * CodeTable constructor. The shift rows and reduce rows are built from PackedInts.pack calls that
 * hold eight small values per int. They are wrapped in PackedInts with the same layout arguments
 * the sibling tables use, and passed along with a count of 6 and the length counts.
 */
package codec.table;

import codec.charset.detect.CodeMode;

public class ShiftTableA extends CodeTable {
    /**
     * Thirty-two rows of eight give 256 values in order. Rows 16 to 31 (positions 128 to 255) are
     * all 2. In the first half only positions 0 (2), 27 (1), 36 (3), 41 (4) and 67 (5) are
     * non-zero, so the largest value is 5, one below the count of 6 passed to super.
     */
    private static int[] shiftRows = new int[]{
            PackedInts.pack(2, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 1, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 3, 0, 0, 0),
             PackedInts.pack(0, 4, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 5, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(0, 0, 0, 0, 0, 0, 0, 0),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
    };

    /**
     * Five rows give 40 values, the largest being 5; the last row ends in four zeros.
     */
    private static int[] reduceRows = new int[]{
            PackedInts.pack(0, 3, 1, 0, 0, 0, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 1, 1, 1, 4, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 5, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 2, 0, 0, 0, 0),
    };

    /**
     * Six entries, one for each value the count of 6 allows, and all of them are zero in this
     * table.
     */
    private static int[] lengthCounts = new int[]{0, 0, 0, 0, 0, 0};

    public ShiftTableA() {
        // The arrays are static, so every instance receives the same array objects. The count 6
        // must match lengthCounts.length and exceed every shift value, as it does in each table
        // here.
        super(new PackedInts(3, 7, 2, 15, shiftRows), 6, new PackedInts(3, 7, 2, 15, reduceRows), lengthCounts, CodeMode.SHIFT_A);
    }
}
