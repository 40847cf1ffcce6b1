/*
 * The three kinds of sync an ISync implementation can be asked to run.
 */
package mellaria.mobi.sync.v2;

public enum SyncTypeV2 {
    DELTA,
    SEND,
    GET
}
