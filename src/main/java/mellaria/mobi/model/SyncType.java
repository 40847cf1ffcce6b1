/*
 * Names three sync modes (full, deltas, and deltas plus full); the enum is marked deprecated.
 */
package mellaria.mobi.model;

@Deprecated
public enum SyncType {
    SYNC_FULL,
    SYNC_DELTAS,
    SYNC_DELTAS_FULL
}
