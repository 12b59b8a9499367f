package com.velvitra.stash.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.server.exceptions.InvalidSessionException;
import com.velvitra.stubserver.StashServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppEnv;
import unnamed.LoginApi;
import unnamed.ProfileApi;

/**
 * Runs registration and session handling against a StashServer started on the default port for
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before register() runs, because registration goes over the
        // network to it.
        StashServer.start(StashServer.DEFAULT_PORT);
        context = StashApplication.getAppContext();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh 2048-bit RSA key pair and the hash "firebase-hash-1" are stored before
        // registering. register() sends the same hash.
        AuthenticationController.getInstance().saveKeyPair(context, generator.generateKeyPair());
        AuthenticationController.getInstance().saveHash(context, "firebase-hash-1");
    }

    @After
    public void tearDown() {
        StashServer.stop();
    }

    @Test
    public void registrationGivesASessionForEncryptedRequests() {
        assertEquals("registered", register());
        AuthenticationController auth = AuthenticationController.getInstance();
        String publicId = auth.getServerPublicId(context);
        assertFalse(publicId.isEmpty());
        // The stored server IV must be a string of exactly 32 characters.
        assertEquals(32, auth.getServerIv(context).length());

        AtomicReference<Object> result = new AtomicReference<>();
        // The nickname is read only from inside the change's success callback, so the read always
        // follows a completed change.
        ProfileApi.changeNickname("Robin", new unnamed.PermissionListener() {
            @Override public void onSuccess() {
                ProfileApi.getNickname(publicId, new ProfileApi.NicknameCallback() {
                    @Override public void onSuccess(String nickname) { result.set(nickname); }
                    @Override public void onFailure() { result.set("failure"); }
                });
            }
            @Override public void onFailure() { result.set("change failed"); }
        });
        assertEquals("Robin", await(result));
    }

    @Test
    public void unknownSessionEndsInInvalidSessionException() throws Exception {
        assertEquals("registered", register());
        StashServer.start(StashServer.DEFAULT_PORT); // the server forgets every session

        AtomicReference<Object> result = new AtomicReference<>();
        LoginApi.handshake(null, new LoginApi.LoginCallback() {
            @Override public void onSuccess(String response) { result.set(response); }
            @Override public void onError(Throwable t) { result.set(t); }
        });
        // The message prints whatever arrived instead, including null on timeout.
        assertTrue(String.valueOf(result), await(result) instanceof InvalidSessionException);
    }

    private String register() {
        AtomicReference<Object> result = new AtomicReference<>();
        LoginApi.loginRegister("robin@example.com", "firebase-hash-1", AppEnv.getOrCreateUuid(), "", "password",
                new LoginApi.LoginCallback() {
                    @Override public void onSuccess(String response) { result.set("registered"); }
                    @Override public void onError(Throwable t) { result.set(t); }
                });
        return String.valueOf(await(result));
    }

    /**
     * Polls for up to 15000 ms. Each pass idles the main looper so callbacks posted there get to
     * run. A timeout returns null, and register() turns that into the string "null".
     */
    private static Object await(AtomicReference<Object> result) {
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so the helper needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return result.get();
    }
}
