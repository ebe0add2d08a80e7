/*
 * Exposes the task id read from a SettingsStore at construction as the timestamp this Timestamped
 * reports.
 */
package net.renvivel.androxplorer.fileTasks;

import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.d.Timestamped;

public class ItemIdentity implements Timestamped {
	
	long itemId = -1;
	
	public ItemIdentity(SettingsStore s){
		itemId = s.getTaskId();
	}

	@Override
	public long getTimestamp() {
		return itemId;
	}

}
