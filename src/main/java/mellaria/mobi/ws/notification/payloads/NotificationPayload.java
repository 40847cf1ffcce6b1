/*
 * Holds one notification's data, which NotificationContract posts as a list body: user, device,
 * source package, title, content, reply id, reply flag and creation time. Only replyId and
 * replyable can change after construction. Equality and hashing use five fields and ignore the
 * reply id, the reply flag and the time, so a copy with a new reply id still matches its original.
 */
package mellaria.mobi.ws.notification.payloads;

import android.text.TextUtils;

import java.util.Arrays;

public class NotificationPayload
{
    private final String userId;
    private final String deviceId;
    /**
     * Not final, since setReplyId can replace it; equals and hashCode ignore it, so changing it
     * leaves the object where it was in a hash set.
     */
    private String replyId;
    private final String packageName;
    private final String title;
    private final String content;
    /**
     * Not final, since setReplyable can change it; like replyId it takes no part in equality or
     * hashing.
     */
    private boolean replyable;
    /**
     * Stored as given; no unit or range is checked.
     */
    private final long created;

    /**
     * Stores every argument as given, with no null or range checks.
     */
    public NotificationPayload(String userId,
                               String deviceId,
                               String replyId,
                               String packageName,
                               String title,
                               String content,
                               boolean replyable,
                               long created)
    {
        this.userId = userId;
        this.deviceId = deviceId;
        this.replyId = replyId;
        this.packageName = packageName;
        this.title = title;
        this.content = content;
        this.replyable = replyable;
        this.created = created;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public String getDeviceId()
    {
        return this.deviceId;
    }

    public String getReplyId()
    {
        return this.replyId;
    }

    public void setReplyId(String replyId)
    {
        this.replyId = replyId;
    }

    public String getPackageName()
    {
        return this.packageName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getContent()
    {
        return content;
    }

    public boolean getReplyable()
    {
        return this.replyable;
    }

    public void setReplyable(boolean replyable)
    {
        this.replyable = replyable;
    }

    public long getCreated()
    {
        return this.created;
    }

    /**
     * Prints all eight fields; the strings and the reply flag are single-quoted, created is not,
     * and a null field prints as null.
     */
    @Override
    public String toString()
    {
        return "NotificationPayload{" +
                "userId='" + userId + "'" +
                ", deviceId='" + deviceId + "'" +
                ", replyId='" + this.replyId + "'" +
                ", packageName='" + packageName + "'" +
                ", title='" + title + "'" +
                ", content='" + content + "'" +
                ", replyable='" + replyable + "'" +
                ", created=" + created +
                "}";
    }

    @Override
    public boolean equals(Object o)
    {
        // The same reference matches at once, before any field is compared.
        if (this == o)
        {
            return true;
        }
        else if (!(o instanceof NotificationPayload))
        {
            return false;
        }
        else
        {
            NotificationPayload p = (NotificationPayload) o;

            // TextUtils.equals takes nulls, so a payload without a title compares too.
            if (!TextUtils.equals(p.userId, this.userId))
            {
                return false;
            }
            else if (!TextUtils.equals(p.deviceId, this.deviceId))
            {
                return false;
            }
            else if (!TextUtils.equals(p.packageName, this.packageName))
            {
                return false;
            }
            else if (!TextUtils.equals(p.title, this.title))
            {
                return false;
            }
            else if (!TextUtils.equals(p.content, this.content))
            {
                return false;
            }

            // Reached only when all five compared fields match, so payloads differing only in
            // created, say 100 against 200, are equal.
            return true;
        }
    }

    /**
     * Built from the same five fields as equals.
     */
    @Override
    public int hashCode()
    {
        // Arrays.hashCode counts a null element as zero, so null fields hash without error; keep
        // this list in step with equals, or equal payloads may hash apart.
        return Arrays.hashCode(new Object[] { userId, deviceId, packageName, title, content });
    }
}
