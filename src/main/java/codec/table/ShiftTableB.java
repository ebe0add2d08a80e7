package codec.table;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.prober.statemachine.PkgInt;
import org.mozilla.universalchardet.prober.statemachine.SMModel;

/**
 * Same layout as ShiftTableA, with different values and the SHIFT_JIS name.
 */
public class ShiftTableB extends SMModel {
    /**
     * 32 rows of eight, 256 entries. Values here run from 0 to 4, which stays below the count of 6
     * and within the 15 passed to PkgInt.
     */
    private static int[] shiftRows = new int[]{
            PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 0, 0),
             PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 0, 1, 1, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 1, 1),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 1),
             PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3),
             PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3),
             PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3),
             PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3),
             PkgInt.pack4bits(3, 3, 3, 3, 3, 4, 4, 4),
             PkgInt.pack4bits(4, 4, 4, 4, 4, 4, 4, 4),
             PkgInt.pack4bits(4, 4, 4, 4, 4, 0, 0, 0),
    };

    /**
     * Three rows of eight give 24 entries, which is 6 × 4. The highest value is 3.
     */
    private static int[] reduceRows = new int[]{
            PkgInt.pack4bits(1, 0, 0, 3, 1, 1, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 1, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 1, 1, 0, 0, 0, 0),
    };

    /**
     * Six entries, matching the count of 6 passed to super.
     */
    private static int[] lengthCounts = new int[]{0, 1, 1, 2, 0, 0};

    public ShiftTableB() {
        // Keep the 6 equal to the length of lengthCounts.
        super(new PkgInt(3, 7, 2, 15, shiftRows), 6, new PkgInt(3, 7, 2, 15, reduceRows), lengthCounts, Constants.CHARSET_SHIFT_JIS);
    }
}
