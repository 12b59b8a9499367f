/*
 * Runs a web login in a hidden WebView and returns the resulting email and token to the caller.
 * createIntent builds the only launch shape onCreate accepts: a URL extra starting with LOGIN_URL,
 * plus an incognito flag that wipes cache, history and form data before loading.
 * LoginWebViewClient reports back through the AuthCallbacks this activity implements, holding it
 * weakly. Each finished page reveals the WebView, and a redirect to result.html hands its token to
 * GoogleEmailValidator. A validated email ends in setResult(RESULT_OK) and finish, while a missing
 * email or a connection error shows a toast and finishes without setting a result.
 */
package com.velvitra.stash.account.auth.google

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.Toast
import com.velvitra.stash.BaseActivity
import java.lang.ref.WeakReference
import unnamed.AuthCallbacks
import unnamed.GoogleEmailValidator
import com.velvitra.stash.R

class GoogleLoginActivity : BaseActivity(), AuthCallbacks {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra gives null, which makes isLoginUrl false, so the activity closes right
        // after its layout is set.
        val loginUrl = intent.getStringExtra("WebViewActivity.URL_KEY")
        val isLoginUrl = loginUrl?.startsWith(LOGIN_URL) == true
        if (isLoginUrl) {
            dismissKeyguard()
        }

        super.onCreate(savedInstanceState)
        setContentView(2131493033)

        if (!isLoginUrl) {
            finish()
            return
        }

        this.webView = findViewById(R.id.webView)

        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.userAgentString =
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36"

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(findViewById(R.id.webView), true)

        // Defaults to false when the extra is absent; createIntent always sets it to true.
        val isIncognitoMode = intent.getBooleanExtra("WebViewActivity.INCOGNITO_MODE", false)
        if (isIncognitoMode) {
            findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
            findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(false)
            findViewById<WebView>(R.id.webView).clearHistory()
            findViewById<WebView>(R.id.webView).clearCache(true)
            WebViewDatabase.getInstance(this).clearFormData()
            findViewById<WebView>(R.id.webView).clearFormData()
            findViewById<WebView>(R.id.webView).settings.savePassword = false
            findViewById<WebView>(R.id.webView).settings.saveFormData = false
        }

        findViewById<WebView>(R.id.webView)
                .webViewClient = LoginWebViewClient(WeakReference(this))
        findViewById<WebView>(R.id.webView)
                .loadUrl(loginUrl)
        // The WebView stays hidden until LoginWebViewClient.onPageFinished calls onSuccess, so it
        // appears only after a page has finished loading.
        findViewById<WebView>(R.id.webView).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.webView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WebView>(R.id.webView).destroy()
    }

    override fun onError(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * The client calls this as soon as it sees the token redirect, before validation starts, so
     * the page's cache, history and form data are wiped whatever the validation outcome.
     */
    override fun onCancel() {
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).clearHistory()
        findViewById<WebView>(R.id.webView).clearFormData()
    }

    override fun onSuccess() {
        findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
    }

    /**
     * Returns the email and token extras built in onEmail with RESULT_OK, then closes the
     * activity.
     */
    override fun onIntentResult(result: Intent) {
        setResult(Activity.RESULT_OK, result)
        onFinish()
    }

    override fun onFinish() {
        finish()
    }

    // Lets the login page show on top of the lock screen
    private fun dismissKeyguard() {
        // From API 27 the activity-level setter and a KeyguardManager dismiss request are used;
        // older versions fall back to window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }
    }

    /**
     * Holds the activity weakly, so every callback goes through get() and is skipped without
     * notice if the activity has already been collected.
     */
    private class LoginWebViewClient(private val callback: WeakReference<AuthCallbacks>) : WebViewClient() {
        private var allowNavigation: Boolean = true

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // The login page finally redirects to result.html, carrying the token after "token="
            if (url?.contains("result.html?token") == true) {
                // Example: for a URL ending in result.html?token=abc123, the text after the last
                // "token=" is abc123.
                val token = url.split("token=").last()
                callback.get()?.onCancel()

                // Cookies are removed with no completion callback, before validation begins.
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().removeSessionCookies(null)

                // Each outcome ends the activity: onEmail does so through onIntentResult, and the
                // other two call onFinish after showing a toast.
                GoogleEmailValidator.validateGoogleEmailByToken(token, object : GoogleEmailValidator.EmailCallback {
                    override fun onEmail(email: String, token: String) {
                        val returnIntent = Intent()
                        returnIntent.putExtra("email", email)
                        returnIntent.putExtra("token", token)
                        callback.get()?.onIntentResult(returnIntent)
                    }

                    override fun onNoEmail() {
                        callback.get()?.apply {
                            onError("Invalid login, please try again")
                            onFinish()
                        }
                    }

                    override fun onError() {
                        callback.get()?.apply {
                            onError("Connection error")
                            onFinish()
                        }
                    }
                })
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // allowNavigation starts true and this class never changes it, so this returns false
            // and the WebView loads every navigation itself.
            return !allowNavigation
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Runs for every finished page, including the result.html redirect, so repeated calls
            // just set the view visible again.
            callback.get()?.onSuccess()
        }

    }

    companion object {
        private const val LOGIN_URL = "https://login-page.example/"

        /**
         * The URL extra is LOGIN_URL itself, so the prefix check in onCreate passes, and incognito
         * mode is switched on.
         */
        fun createIntent(context: Context): Intent {
            val uri = LOGIN_URL

            return Intent(context, GoogleLoginActivity::class.java).apply {
                putExtra("WebViewActivity.URL_KEY", uri)
                putExtra("WebViewActivity.INCOGNITO_MODE", true)
            }
        }
    }
}
