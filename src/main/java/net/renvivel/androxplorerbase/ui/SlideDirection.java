package net.renvivel.androxplorerbase.ui;

/**
 * IN starts slowly and speeds up; OUT starts fast and slows down at the end.
 */
public enum SlideDirection {
	IN,
	OUT;
}
