/*
 * Holds six position constants, 0 to 5, and a six-entry int array whose entry at position i is
 * 0x7f010000 plus i; content, 3, gives 0x7f010003.
 */
package net.renvivel.androxplorer;

public final class AXDrawerPanelResources {

	public static final int AXDrawerPanel_animationDuration = 0;
	public static final int AXDrawerPanel_content = 3;
	public static final int AXDrawerPanel_handle = 2;
	public static final int AXDrawerPanel_linearFlying = 4;
	public static final int AXDrawerPanel_position = 1;
	public static final int AXDrawerPanel_weight = 5;
	public static final int[] AXDrawerPanel = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
}
