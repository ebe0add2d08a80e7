/*
 * Besides its display strings, a task exposes progress both as permille and as a raw value. It
 * also reports pending, active, finished and cancelled state, and handles overwrites for name
 * conflicts. The defaults map the older no-argument cancel and resolveConflict onto current
 * members.
 */
package net.renvivel.androxplorerbase.d;

import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.task.TaskState;

/**
 * A background file task as the progress screens, TaskRegistry and the pending copy/cut see it
 * (fileTasks/ProgressTask implements it).
 */
public interface SettingsStore {
    void notifyTaskChanged();

    int getIconResId();

    String getStatusText();

    String getTypeText();

    String getPrimaryText();

    String getSecondaryText();

    boolean isIndeterminate();

    boolean isFinished();

    void setDestinationPath(String destinationPath);

    void setOverwriteModeFor(ConflictAction overwriteMode, boolean all);

    TaskState getState();

    void setRetryAll(boolean retryAllErrors);

    void onPrepare();

    String getElapsedAndSpeedText();

    String getCountText();

    String getCopiedSizeText();

    String getProcessedSizeText();

    int getProgressPermille();

    int getProgressValue();

    boolean isPending();

    boolean isActive();

    void detachListeners();

    long getTaskId();

    boolean isWaitingOverwrite();

    String getSourcePath();

    String buildMessage();

    boolean isCancelled();

    boolean cancel(boolean mayInterruptIfRunning);

    // Older names that callers still use.

    default void cancel() {
        // Always passes true, so callers of cancel() cannot opt out of interruption.
        cancel(true);
    }

    default void resolveConflict(ConflictAction action, boolean all) {
        // The same call as setOverwriteModeFor, with the same arguments.
        setOverwriteModeFor(action, all);
    }
}
