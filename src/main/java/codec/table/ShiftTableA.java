package codec.table;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.prober.statemachine.PkgInt;
import org.mozilla.universalchardet.prober.statemachine.SMModel;

/**
 * One of three shift tables. Each passes SMModel its packed rows, a count, a lengths array and
 * its own charset name.
 */
public class ShiftTableA extends SMModel {
    /**
     * 32 rows of eight entries, 256 in all. Values here run from 0 to 5, below the count of 6
     * passed to the constructor, and each must fit within the 15 passed to PkgInt.
     */
    private static int[] shiftRows = new int[]{
            PkgInt.pack4bits(2, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 1, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 3, 0, 0, 0),
             PkgInt.pack4bits(0, 4, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 5, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2),
    };

    /**
     * Five rows of eight give 40 entries, and the highest value is 5. The last four entries are
     * zero.
     */
    private static int[] reduceRows = new int[]{
            PkgInt.pack4bits(0, 3, 1, 0, 0, 0, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 1, 2, 2, 2, 2),
             PkgInt.pack4bits(2, 2, 1, 1, 1, 4, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 1, 5, 1, 1, 1),
             PkgInt.pack4bits(1, 1, 1, 2, 0, 0, 0, 0),
    };

    /**
     * Has as many entries as the count passed to super, 6 here. Every entry is zero in this table.
     */
    private static int[] lengthCounts = new int[]{0, 0, 0, 0, 0, 0};

    public ShiftTableA() {
        // The count, 6, and the length of lengthCounts must be changed together.
        super(new PkgInt(3, 7, 2, 15, shiftRows), 6, new PkgInt(3, 7, 2, 15, reduceRows), lengthCounts, Constants.CHARSET_ISO_2022_KR);
    }
}
