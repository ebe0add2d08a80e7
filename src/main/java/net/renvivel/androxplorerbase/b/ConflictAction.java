package net.renvivel.androxplorerbase.b;

/**
 * Choices for resolving a name conflict; SettingsStore.setOverwriteModeFor takes one of these.
 */
public enum ConflictAction {
    AXFO_OVERWRITE,
    AXFO_RENAME,
    AXFO_SKIP,
    AXFO_ASK
}
