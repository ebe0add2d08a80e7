/*
 * Icon kinds whose numeric values key the themed icon table, for example colour kwhite with value
 * 1 is stored as "kwhite_1".
 */
package net.renvivel.androxplorer.icons;

public enum FileIconType {
	AXTI_DEFAULT,
	AXTI_FOLDER, AXTI_FOLDER_EMPTY, AXTI_SDCARD, AXTI_MYDEVICE, AXTI_MYPROGRAMS, AXTI_SYSTEM, AXTI_SHORTCUTS, 
	AXTI_SERVERS, AXTI_RECYCLE, AXTI_BACKUP_AXDATA(10) , AXTI_RESTORE_AXDATA, AXTI_RESTORE_AXSYSTEMINFO,
	AXTI_SELECTION_BACKGROUND(65536),
	USER_DEFINED(65537),
	AXTI_UNKNOWN(-1);

	private final int value;

	/**
	 * Constants without an argument take their ordinal, so RESTORE_AXDATA is 11.
	 */
	private FileIconType() {
		value = ordinal();
	}

	private FileIconType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
}
