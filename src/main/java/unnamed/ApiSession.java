/*
 * Holds one shared Volley request queue and a set of request credentials built from values the
 * AuthenticationController stores. refresh() reads those values and derives two SHA-256 hex
 * signatures from them. configureRequest() then puts the token and keys on a ServerRequestBase and
 * runs it on the queue. On first access the credentials are not loaded, so they stay null until
 * refresh() is called.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApiSession {
    private static ApiSession instance;

    private String authToken;
    private String signature;
    private String deviceKey;
    private String deviceSignature;
    private RequestQueue requestQueue;
    private String userId;

    /**
     * Creates the instance on first use with the application context, and returns the same
     * instance on every later call.
     */
    public static ApiSession getInstance() {
        if (instance == null) {
            Context context = StashApplication.getAppContext();

            instance = new ApiSession(context);
        }

        return instance;
    }

    public ApiSession(Context context) {
        requestQueue = Volley.newRequestQueue(context);

        // On first access the credentials are skipped, so every credential field stays null until
        // refresh() runs.
        if (!AuthenticationController.getInstance().isFirstAccess(context)) {
            refresh();
        }
    }

    /**
     * deviceKey must be set before signature, because signature hashes userId together with
     * deviceKey.
     */
    public void refresh() {
        Context context = StashApplication.getAppContext();
        userId = AuthenticationController.getInstance().getServerUid(context);
        authToken = AuthenticationController.getInstance().getServerIv(context);
        deviceKey = AuthenticationController.getInstance().getHash(context);
        deviceSignature = hashPair(AuthenticationController.getInstance().getHash(context), AppEnv.getOrCreateUuid());
        signature = hashPair(userId, deviceKey);
    }

    /**
     * Joins the two strings with "_" and returns the SHA-256 digest as hex. For example, "u1" and
     * "k9" hash the text "u1_k9". A null argument is joined as the text "null".
     */
    private String hashPair(String s1, String s2) {
        byte[] pairHash = sha256(s1 + "_" + s2);
        String hex = StashUtils.toHex(pairHash);

        return String.valueOf(hex);
    }

    /**
     * Returns null when the platform offers no SHA-256 MessageDigest. Otherwise it hashes the
     * UTF-8 bytes of the input.
     */
    private byte[] sha256(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            byte[] messageDigest = md.digest(input.getBytes(StandardCharsets.UTF_8));

            return messageDigest;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The token and keys are set before execute() because execute() sends the request at once on
     * the shared queue.
     */
    public void configureRequest(ServerRequestBase request) {
        request.setSessionToken(deviceSignature);
        request.setKeys(signature, authToken);
        request.execute(requestQueue);
    }
}
