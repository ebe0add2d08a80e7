package net.renvivel.androxplorerbase.c;

public class ItemInfo {
    public int sortKeyValue;
    public String label;
    public int resourceId;

    /**
     * The argument order differs from the field order: label, resourceId (the menu or action id),
     * then sortKeyValue (the icon's drawable id).
     */
    public ItemInfo(String label, int resourceId, int sortKeyValue) {
        this.sortKeyValue = sortKeyValue;
        this.label = label;
        this.resourceId = resourceId;
    }
}
