/*
 * Records one pending sync action (create, update or delete) against a call log, identified by its
 * id. The factories copy only callLog.id and leave the callLog field null. They throw
 * NullPointerException if given a null call log.
 */
package mellaria.mobi.model.calllog;

public class CallLogSync {
    public enum Action {
        CREATE,
        UPDATE,
        DELETE
    }

    public CallLogSync() {
    }

    public Action action;
    public String callLogId = null;
    public CallLog callLog = null;

    static public CallLogSync create(CallLog callLog) {
        return action(callLog, Action.CREATE);
    }
    static public CallLogSync update(CallLog callLog) {
        return action(callLog, Action.UPDATE);
    }
    static public CallLogSync delete(CallLog callLog) {
        return action(callLog, Action.DELETE);
    }

    static private CallLogSync action(CallLog callLog, Action action) {
        CallLogSync sync = new CallLogSync();
        sync.action = action;
        sync.callLogId = callLog.id;
        return sync;
    }
}
