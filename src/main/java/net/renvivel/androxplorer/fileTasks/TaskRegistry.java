/*
 * Holds registered tasks in one static map keyed by task id, with each access synchronized on that
 * map so they can be registered, queried and removed from any thread. Registering a second task
 * with the same id replaces the first. getActiveTasks returns a fresh list of the active ones, and
 * cancelActiveTask signals only the first task found waiting on an overwrite answer.
 */
package net.renvivel.androxplorer.fileTasks;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import net.renvivel.androxplorerbase.d.SettingsStore;

public class TaskRegistry {
	private static LongSparseArray<SettingsStore> registry = new LongSparseArray<SettingsStore>();

	public static SettingsStore getTask(long id) {
		synchronized (registry) {
			return (SettingsStore) registry.get(id);
		}
	}

	public static void putTask(SettingsStore task) {
		synchronized (registry) {
			registry.put(task.getTaskId(), task);
		}
	}

	public static boolean hasActiveTask() {
		synchronized (registry) {
			int lc = registry.size();
			for (int i = 0; i < lc; i++) {
				long id = registry.keyAt(i);
				SettingsStore task = (SettingsStore) registry.get(id);
				// Restore, add-shortcut and backup tasks never make this return true.
				if (!(task instanceof RestoreTask) && !(task instanceof AddShortcutsTask) && !(task instanceof BackupTask)) {
					if (task.isActive())
						return true;
				}
			}
			return false;
		}
	}

	public static List getActiveTasks() {
		synchronized (registry) {
			ArrayList<SettingsStore> tasks = new ArrayList<SettingsStore>();
			for (int i = 0; i < registry.size(); i++) {
				SettingsStore task = (SettingsStore) registry.valueAt(i);
				if (task != null && (task.isActive()))
					tasks.add(task);
			}
			// A new list is returned, so callers may iterate it outside the lock.
			return tasks;
		}

	}

	public static void removeTask(SettingsStore task) {
		synchronized (registry) {
			registry.remove(task.getTaskId());
		}
	}

	public static void cancelActiveTask() {
		synchronized (registry) {
			for (int i = 0; i < registry.size(); i++) {
				SettingsStore task = (SettingsStore) registry.valueAt(i);
				if (task != null && (task.isWaitingOverwrite())) {
					task.notifyTaskChanged();
					break;
				}
			}
		}
	}
}
