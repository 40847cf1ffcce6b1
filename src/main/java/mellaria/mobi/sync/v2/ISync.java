/*
 * Contract for a component that performs one sync of the requested SyncTypeV2 kind.
 */
package mellaria.mobi.sync.v2;

public interface ISync {

    void sync(SyncTypeV2 syncType);

}
