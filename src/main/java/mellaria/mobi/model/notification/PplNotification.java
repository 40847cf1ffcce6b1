/*
 * Immutable value holder for one notification record: an id, the owning user id, the posting
 * package name, a title, content text and a creation time held as a long. Every field is set once
 * by the constructor and read back only through the getters or toString.
 */
package mellaria.mobi.model.notification;

public class PplNotification {
    private final String id;
    private final String userId;
    private final String title;
    private final String content;
    private final String packageName;
    private final long created;

    /**
     * Argument order differs from field order: packageName is the third argument, before title and
     * content, so callers must pass it in that position or the values land in the wrong fields.
     */
    public PplNotification(String id, String userId, String packageName, String title, String content, long created) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.packageName = packageName;
        this.created = created;
    }

    public String getUserId() {
        return userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreated() {
        return created;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "PplNotification{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", created=" + created +
                '}';
    }
}
