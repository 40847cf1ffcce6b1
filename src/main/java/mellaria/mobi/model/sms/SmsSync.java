/*
 * Describes a pending sync operation for one SMS: the action to perform and the id of the message
 * it concerns. The create, update and delete factories all go through action(), which stores the
 * chosen action and copies sms.id into smsId.
 */
package mellaria.mobi.model.sms;

public class SmsSync {

    public Action action = null;
    public String smsId  = null;
    public Sms    sms    = null;

    public static SmsSync create(Sms sms) {
        return action(sms, Action.CREATE);
    }

    public static SmsSync update(Sms sms) {
        return action(sms, Action.UPDATE);
    }

    public static SmsSync delete(Sms sms) {
        return action(sms, Action.DELETE);
    }

    private static SmsSync action(Sms sms, Action action) {
        SmsSync smsSync = new SmsSync();
        smsSync.action = action;
        smsSync.smsId  = sms.id;
        return smsSync;
    }

    @Override
    public String toString() {
        return "SmsSync{" +
                "smsId='" + smsId + '\'' +
                ", action=" + action +
                '}';
    }

    public enum Action {
        CREATE,
        UPDATE,
        DELETE
    }
}
