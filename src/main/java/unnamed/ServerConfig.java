package unnamed;

import java.util.Scanner;

public class ServerConfig {

    private String url;
    private String version;
    private String data;

    private String extra;

    public ServerConfig(String url, String data, String version) {
        this.url = url;
        this.data = data;
        this.version = version;
    }

    /**
     * Reads key=value lines. Unknown lines are ignored, and a later duplicate key overwrites an
     * earlier one. Keys that never appear stay null.
     */
    public ServerConfig(char[] config) {
        Scanner scanner = new Scanner(new String(config));
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();

            if (line.startsWith("url=")) {
                // The prefix lengths 4, 8 and 5 match "url=", "version=" and "data=". The trim
                // removes padding around each value.
                this.url = line.substring(4).trim();
            } else if (line.startsWith("version=")) {
                this.version = line.substring(8).trim();
            } else if (line.startsWith("data=")) {
                this.data = line.substring(5).trim();
            }

        }
        scanner.close();
    }

    public String getVersion() {
        return version;
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
