/*
 * The constructor rejects an empty or null caller and a null type with InvalidModelException;
 * callerDisplay is stored as given, null included. Fields stay public so Gson can write them
 * directly.
 */
package mellaria.mobi.model.telephony;

import mellaria.mobi.model.exceptions.InvalidModelException;
import mellaria.mobi.utils.StringUtils;

/**
 * Request body of a telephony notification (Gson-serialized).
 */
public class Telephony {

    public enum Type {
        INCOMING
    }

    public String caller;
    public String callerDisplay;
    public Type type;

    public Telephony(String caller, String callerDisplay, Type type) {
        if (StringUtils.isNullOrEmpty(caller)) {
            throw new InvalidModelException("Telephony: caller is empty");
        }
        if (type == null) {
            throw new InvalidModelException("Telephony: type is null");
        }
        this.caller = caller;
        this.callerDisplay = callerDisplay;
        this.type = type;
    }
}
