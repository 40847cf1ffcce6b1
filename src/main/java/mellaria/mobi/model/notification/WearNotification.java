package mellaria.mobi.model.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A class used to regroup all informations about a notification and
 * its replied messages
 */
public class WearNotification {
    /**
     * Each instance gets a fresh random id unless it is reassigned.
     */
    public String id = UUID.randomUUID().toString();
    public String packageName = "";
    public PendingIntent pendingIntent;
    public String tag;
    public Bundle bundle;
    /**
     * Both lists start empty, never null, so callers can add to them directly.
     */
    public ArrayList<RemoteInput> remoteInputs = new ArrayList<>();
    public ArrayList<Notification> pages = new ArrayList<>();
}
