package mellaria.mobi.model.sms.repositories;

import android.content.Context;

import mellaria.mobi.model.sms.SmsBatch;
import mellaria.mobi.repositories.db.SmsBatchDB;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.utils.StringUtils;

/**
 * This class is a proxy for the sms batching operations
 * It redirects queries to the internal database and provide some basic
 * stringification operations on the data.
 */
public class SmsBatchRepositoryDB implements SmsBatchRepository {

    SmsBatchDB dataSource = null;

    public SmsBatchRepositoryDB(final Context context) {
        dataSource = SmsBatchDB.getInstance(context);
    }

    /**
     * the ultimate goal of this query is to get a sms batch
     * even if it does not contain the exact same data
     *
     * @param phoneNumber may contain formatting characters
     * @param text can contain accents and spaces and be multi-line
     * @return a batch of sms that have a similar phoneNumber and content
     */
    @Override
    public SmsBatch get(String phoneNumber, String text) {
        SmsBatch result = null;
        try {
            // If either argument is null or empty, no query runs and null is returned.
            if (!StringUtils.isNullOrEmpty(text) && !StringUtils.isNullOrEmpty(phoneNumber)) {
                if (!StringUtils.isNullOrEmpty(phoneNumber)) {
                    phoneNumber = PhoneUtils.strictify(phoneNumber, false);
                }
                // Each step is skipped if the step before it left the number empty.
                if (!StringUtils.isNullOrEmpty(phoneNumber)) {
                    phoneNumber = PhoneUtils.minify(phoneNumber);
                }
                if (!StringUtils.isNullOrEmpty(phoneNumber)) {
                    // The leading wildcard matches any stored number that ends with the result of
                    // the two steps above.
                    phoneNumber = "%" + phoneNumber;
                }

                // If those steps emptied the number, the pattern has no wildcard.
                // The text matches when it appears anywhere in the stored text. Any % or _ already
                // inside it also acts as a wildcard.
                text = "%" + text + "%";
                Logs.debug("[REPOSITORY][BATCH] search for smsBatch : WHERE phoneNumber LIKE '" + phoneNumber + "' AND text='" + text + "'");
                result = dataSource.getWhere("phoneNumber LIKE ? AND text LIKE ?", new String[]{phoneNumber, text});
                Logs.debug("[REPOSITORY][BATCH] smsBatch found = " + result);
            }
        } catch (Exception ex) {
            ExceptionsHandler.handle(ex);
        }
        return result;
    }

    @Override
    public void insert(SmsBatch smsBatch) {
        dataSource.insert(smsBatch);
    }

    @Override
    public void delete(SmsBatch smsBatch) {
        // Removes the row by smsId only; phoneNumber and text are ignored.
        dataSource.delete("smsId", smsBatch.smsId);
    }

    @Override
    public void empty() {
        dataSource.empty();
    }
}
