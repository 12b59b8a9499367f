/*
 * Mutable holder for one captured notification: source package, app name, ticker, title, text,
 * summary and icon image bytes. It does no checks, so any field may be null until it is set, and
 * the setters store the given references as they are.
 */
package unnamed;

public class NotificationData {

    private String packageName;
    private String ticker;
    private String appName;
    private String title;
    /**
     * Encoded image bytes; NotificationItem decodes them with BitmapFactory when they are not
     * null.
     */
    private byte[] iconBytes;
    private String text;
    private String summary;

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTicker() {
        return this.ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getIconBytes() {
        return this.iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }
}
