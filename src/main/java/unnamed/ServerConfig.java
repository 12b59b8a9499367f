/*
 * Holds a url, version and data triple, built directly or parsed from key=value lines, plus a
 * free-form extra value. Static fields cache server settings read from prod.cfg, which
 * getServerUrl loads lazily whenever the cached url is empty. A successful load overwrites the
 * built-in defaults.
 */
package unnamed;

import android.text.TextUtils;

import com.velvitra.stash.StashApplication;

import java.util.Scanner;

public class ServerConfig {

    private String url;
    private String version;
    private String data;

    private String extra;

    private static String serverUrl;
    private static String serverAddress = "https://user.vault.example:8443/stash/cmd";
    private static int serverPort = 8090;

    public ServerConfig(String url, String data, String version) {
        this.url = url;
        this.data = data;
        this.version = version;
    }

    /**
     * A line starting with url=, version= or data= sets that field to the trimmed rest of the
     * line, so "version= 2 " gives "2". Other lines are ignored, a repeated key keeps its last
     * value, and an absent key leaves its field null.
     */
    public ServerConfig(char[] config) {
        Scanner scanner = new Scanner(new String(config));
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();

            if (line.startsWith("url=")) {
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

    public static String getServerUrl() {
        if (TextUtils.isEmpty(serverUrl)) {
            loadConfig();
        }

        return serverUrl;
    }

    public static void loadConfig() {
        try {
            AppConfig2 config = AppConfig2.get(StashApplication.getAppContext(), "prod.cfg");

            // A missing config returns early and keeps the current static values.
            if (config == null) {
                return;
            }

            serverAddress = config.getString("server", "ping_server_ip");
            serverPort = config.getInt("server", "ping_server_port");
            serverUrl = config.getString("server", "server_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
