/*
 * Supplies the CodeTable for CodeMode.SHIFT_B from two packed row tables, a count of 6 and a
 * length-count array. It uses the same PackedInts layout arguments as the other shift tables, and
 * the constructor does all the work.
 */
package codec.table;

import codec.charset.detect.CodeMode;

public class ShiftTableB extends CodeTable {
    /**
     * Taken in order, positions 0 to 63 are 1 except 14, 15 and 27, which are 0. Positions 64 to
     * 126 are 2 and 127 is 1. Then 128 to 159 are 3, 160 to 223 are 2, 224 to 236 are 3, 237 to
     * 252 are 4, and 253 to 255 are 0. The largest value is therefore 4.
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
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 1),
             PackedInts.pack(3, 3, 3, 3, 3, 3, 3, 3),
             PackedInts.pack(3, 3, 3, 3, 3, 3, 3, 3),
             PackedInts.pack(3, 3, 3, 3, 3, 3, 3, 3),
             PackedInts.pack(3, 3, 3, 3, 3, 3, 3, 3),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 2, 2, 2, 2, 2, 2),
             PackedInts.pack(3, 3, 3, 3, 3, 3, 3, 3),
             PackedInts.pack(3, 3, 3, 3, 3, 4, 4, 4),
             PackedInts.pack(4, 4, 4, 4, 4, 4, 4, 4),
             PackedInts.pack(4, 4, 4, 4, 4, 0, 0, 0),
    };

    /**
     * Three rows give 24 values, the largest being 3, and the last four values are zero.
     */
    private static int[] reduceRows = new int[]{
            PackedInts.pack(1, 0, 0, 3, 1, 1, 1, 1),
             PackedInts.pack(1, 1, 1, 1, 2, 2, 2, 2),
             PackedInts.pack(2, 2, 1, 1, 0, 0, 0, 0),
    };

    /**
     * Six entries to match the count of 6; only entries 1 to 3 are non-zero (1, 1 and 2).
     */
    private static int[] lengthCounts = new int[]{0, 1, 1, 2, 0, 0};

    public ShiftTableB() {
        // Same constructor shape as the other shift tables; only the arrays and the mode tag
        // differ.
        super(new PackedInts(3, 7, 2, 15, shiftRows), 6, new PackedInts(3, 7, 2, 15, reduceRows), lengthCounts, CodeMode.SHIFT_B);
    }
}
