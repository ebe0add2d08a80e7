/*
 * Maps an integer ordinal to a mode: 0 to 2 give EXTRACT, TEST and SKIP, and anything else gives
 * UNKNOWN_ASK_MODE.
 */
package net.renvivel.androxplorer.archives;

public enum ExtractAskMode {
    EXTRACT, TEST, SKIP, UNKNOWN_ASK_MODE;

    public static ExtractAskMode getExtractAskModeByIndex(int index) {
        if (index < 0 || index >= values().length)
            return UNKNOWN_ASK_MODE;

        return values()[index];
    }
}
