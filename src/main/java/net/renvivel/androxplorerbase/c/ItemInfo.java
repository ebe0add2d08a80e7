package net.renvivel.androxplorerbase.c;

public class ItemInfo {
    public int sortKeyValue;
    public String label;
    public int count;

    /**
     * The argument order differs from the field order: label, count, then sortKeyValue.
     */
    public ItemInfo(String label, int count, int sortKeyValue) {
        this.sortKeyValue = sortKeyValue;
        this.label = label;
        this.count = count;
    }
}
