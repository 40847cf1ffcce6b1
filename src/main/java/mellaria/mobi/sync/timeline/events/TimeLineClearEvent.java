/*
 * An empty marker object that carries no fields or state, only its type.
 */
package mellaria.mobi.sync.timeline.events;

public class TimeLineClearEvent {
    public TimeLineClearEvent() {
    }
}
