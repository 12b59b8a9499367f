package unnamed;

import android.text.TextUtils;

import com.velvitra.stash.StashApplication;

class ServerConfig {

    private static String serverUrl;
    private static String serverAddress = "https://user.vault.example:8443/stash/cmd";
    private static int serverPort = 8090;

    public static String getServerUrl() {
        if (TextUtils.isEmpty(serverUrl)) {
            loadConfig();
        }

        return serverUrl;
    }

    public static void loadConfig() {
        try {
            AppConfig2 config = AppConfig2.get(StashApplication.getAppContext(), "prod.cfg");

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
