/*
 * Kinds of work a ProgressTask can do; ProgressTask picks its icon, label, cache handling and
 * progress basis from it.
 */
package net.renvivel.androxplorer.fileTasks;

enum ProgressType {
    PROGRESS_RESTORE_RECYCLE,
    PROGRESS_DELETE_RECYCLE,
    PROGRESS_MOVE_RECYCLE,
    PROGRESS_DELETE,
    PROGRESS_MOVE,
    PROGRESS_COPY,
    PROGRESS_COPY_APPS,
    PROGRESS_SU_DELETE, PROGRESS_ADD_SHORTCUTS, PROGRESS_DELETE_SERVERS, PROGRESS_DELETE_SHORTCUTS, PROGRESS_TEXT_LOAD, PROGRESS_TEXT_SAVE
}
