package mellaria.mobi.sync.events;

/**
 * Event launched when the phone initial data backup starts.
 */
public class InitialBackupStartEvent {
}
