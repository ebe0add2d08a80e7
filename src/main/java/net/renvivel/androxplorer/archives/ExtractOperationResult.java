/*
 * Maps an integer code to an outcome by ordinal: 0 gives OK through 3 for CRCERROR, and any other
 * value, negatives included, gives UNKNOWN_OPERATION_RESULT.
 */
package net.renvivel.androxplorer.archives;

public enum ExtractOperationResult {
    OK, UNSUPPORTEDMETHOD, DATAERROR, CRCERROR, UNKNOWN_OPERATION_RESULT;

    public static ExtractOperationResult getOperationResult(int index) {
        if (index < 0 || index >= values().length) {
            return UNKNOWN_OPERATION_RESULT;
        }

        return values()[index];
    }
}
