/*
 * An empty type with no fields or methods, so it carries no data.
 */
package mellaria.mobi.model.timeline;

public class TimeLineEvent {
}
