package unnamed;

/**
 * A device the server has seen for this account: its uuid and its name.
 */
public class DeviceInfo {
    private final String uuid;
    private final String deviceName;

    /**
     * Both values are stored as given, with no null checks, and never change.
     */
    public DeviceInfo(String uuid, String deviceName) {
        this.uuid = uuid;
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
