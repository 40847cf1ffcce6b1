/*
 * Public fields hold a last-updated string and a list of call log rows; both start as null.
 */
package mellaria.mobi.ws.calllogs.payloads;

import java.util.List;

import mellaria.mobi.model.calllog.CallLogSync;

/**
 * Batch payload of call log sync rows.
 */
public class CallLogSyncPayload {

	public String lastUpdated = null;
	public List<CallLogSync> rows = null;
}
