package mellaria.mobi.ws.timeline.payloads;

/**
 * Batch payload which holds paging based information.
 */
public class TimeLineSyncPayload {

	/**
	 * lastUpdated starts null and isLastPage starts false until a response sets them.
	 */
	public String lastUpdated = null;
	public boolean isLastPage = false;
}
