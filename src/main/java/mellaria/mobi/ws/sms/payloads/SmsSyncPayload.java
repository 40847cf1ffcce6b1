package mellaria.mobi.ws.sms.payloads;

import java.util.List;

import mellaria.mobi.model.sms.SmsSync;

/**
 * Batch payload which holds paging based information.
 */
public class SmsSyncPayload {

	/**
	 * Both fields stay null until a response fills them, so readers must handle null.
	 */
	public String lastUpdated = null;
	public List<SmsSync> rows = null;
}
