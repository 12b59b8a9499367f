/*
 * Builds a support-request form with name, email, subject and message fields, validates it from an
 * options-menu item, and sends it as a Zendesk request with an anonymous identity, custom fields
 * and tags. The email field is prefilled with the user id, and the message and subject can come
 * from the launching activity's intent extras. Tapping the subject field clears focus from the
 * rest and opens the suggestion popup, whose chosen entry is written into the subject.
 * onFocusChange keeps only one field looking focused at a time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.Toast;

import com.velvitra.psafebi.profile.ProfileInfoUtils;
import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.widgets.TextField;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.model.CustomField;
import com.zendesk.sdk.model.network.AnonymousIdentity;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SupportRequestFragment
        extends BaseFragment
        implements View.OnFocusChangeListener,
        EmailSuggestionPopup.OnSuggestionSelectedListener {

    private TextField emailField;

    private TextField nameField;

    private TextField messageField;

    private TextField subjectField;

    /**
     * Popup anchored to subjectField; a picked suggestion goes to onSuggestionSelected and into
     * the subject.
     */
    private EmailSuggestionPopup emailSuggestions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Enables this fragment's menu so that onCreateOptionsMenu and onOptionsItemSelected are
        // called.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View viewLayout = inflater.inflate(2131493135, container, false);

        this.nameField = (TextField) viewLayout.findViewById(2131296592);
        // Focus changes on this field are routed to onFocusChange in this fragment.
        this.nameField.setExternalFocusListener(this);

        this.emailField = (TextField) viewLayout.findViewById(2131296590);
        this.emailField.setExternalFocusListener(this);
        // The email field starts with the stored user id.
        this.emailField.setText(new UserProfileManager(this.context).getUserId());


        this.messageField = (TextField) viewLayout.findViewById(2131296591);
        this.messageField.setExternalFocusListener(this);
        // The message field accepts multi-line text.
        this.messageField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        this.subjectField = (TextField) viewLayout.findViewById(2131296594);
        // The subject field gets a click listener instead of a focus listener; a click runs
        // clearForm.
        this.subjectField.setExternalClickListener((view) -> clearForm(view));
        // The root of the inflated layout is cast to ScrollView, so that layout must have a
        // ScrollView root or this throws ClassCastException.
        this.emailSuggestions = new EmailSuggestionPopup(this.context, this.subjectField,
                                                         (ScrollView) viewLayout);
        this.emailSuggestions.setSuggestionListener(this);

        // Both extras are optional; each is copied only when present.
        if (getActivity() != null && getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            if (intent.hasExtra("message")) {
                this.messageField.setText(intent.getStringExtra("message"));
            }
            if (intent.hasExtra("subject")) {
                this.subjectField.setText(intent.getStringExtra("subject"));
            }
        }

        return viewLayout;
    }

    /**
     * Hides the keyboard, drops focus from the name, email and message fields, resets the subject
     * field, then opens the suggestion popup, which may scroll the form so the list fits on
     * screen.
     */
    private void clearForm(View view) {
        InputMethodManager keyboard = (InputMethodManager) this.context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(subjectField.getWindowToken(), 0);
        }

        this.nameField.onFocusLost();
        this.nameField.clearFocus();

        this.emailField.onFocusLost();
        this.emailField.clearFocus();

        this.subjectField.resetState();

        this.messageField.onFocusLost();
        this.messageField.clearFocus();

        this.emailSuggestions.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items first so the inflated menu replaces any entries added earlier.
        menu.clear();

        inflater.inflate(2131558420, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Every field is checked before deciding, so all errors are shown at once and errorCounter
        // counts them.
        if (mi.getItemId() == 2131297011) {
            int errorCounter = 0;

            if (TextUtils.isEmpty(this.nameField.getText())) {
                this.nameField.setError(2131755652);
                errorCounter++;
            }

            if (TextUtils.isEmpty(this.emailField.getText())) {
                this.emailField.setError(2131755330);
                errorCounter++;
            } else if (!StashUtils.isValidEmail(this.emailField.getText())) {
                this.emailField.setError(2131755325);
                errorCounter++;
            }

            if (TextUtils.isEmpty(this.subjectField.getText())) {
                this.subjectField.setError(2131755878);
                errorCounter++;
            }

            // The message must have at least 20 characters: 19 fails and 20 passes.
            if (TextUtils.isEmpty(this.messageField.getText()) || this.messageField.getText().length() < 20) {
                this.messageField.setError(2131755891);
                errorCounter++;
            }

            // The request is built and sent only when no field failed; otherwise the menu event is
            // still consumed.
            if (errorCounter == 0) {
                // The identity carries the typed name and email and is set on ZendeskConfig before
                // the request is created.
                Identity zendeskIdentity
                        = new AnonymousIdentity.Builder()
                        .withNameIdentifier(this.nameField.getText())
                        .withEmailIdentifier(this.emailField.getText())
                        .build();
                ZendeskConfig.INSTANCE.setIdentity(zendeskIdentity);
                CreateRequest createRequest = new CreateRequest();

                createRequest.setTicketFormId(515127L);

                createRequest.setSubject(this.subjectField.getText());
                createRequest.setDescription(this.messageField.getText());

                ProfileInfoUtils info = new ProfileInfoUtils(this.context);
                // The custom fields carry the name, the email, the profile uuid and subscription
                // id, the Android version tag, the app version name and the device model string,
                // each under a fixed field id.
                createRequest.setCustomFields(Arrays.asList(new CustomField(35330248L,
                                                                            this.nameField.getText()), // name
                                                            new CustomField(35331128L,
                                                                            this.emailField.getText()),
                                                            new CustomField(61998907L,
                                                                            info.getUuid()),
                                                            new CustomField(62422388L,
                                                                            info.getSubscriptionId()),
                                                            new CustomField(114099342634L,
                                                                            getAppVersionTag()),
                                                            new CustomField(114102271294L,
                                                                            AppEnv.getVersionName(this.context)),
                                                            new CustomField(35004547L, getDeviceModelName())));

                // Tags are attached before sending; if building them fails, the request goes out
                // without tags.
                attachTags(createRequest);

                // Called before the request starts, so it runs before either callback.
                postDialogWithTag(0, true, "SupportFragment");

                ZendeskRequestProvider provider = new ZendeskRequestProvider();
                // Both outcomes track the screen and hide the keyboard. Success replaces this
                // screen with SupportSentFragment; failure shows a long toast and leaves the form
                // filled.
                provider.createRequest(createRequest, new ZendeskCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The success result is cast to CreateRequest, which onRequestSent does
                        // not use.
                        this.onRequestSent((CreateRequest) o);
                    }

                    public void onRequestSent(CreateRequest request) {
                        trackScreenName("SupportFragment");

                        hideKeyboard(nameField);

                        replaceFragmentByName(SupportSentFragment.class.getName(), 2131296624, false);
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        trackScreenName("SupportFragment");

                        hideKeyboard(nameField);

                        Toast.makeText(context,
                                       2131755892,
                                       Toast.LENGTH_LONG).show();
                    }
                });
            }

            return true;
        }

        return super.onOptionsItemSelected(mi);
    }

    private String removeSpaces(String str) {
        // Only plain spaces are removed; tabs and other whitespace stay.
        return str.replace(" ", "");
    }

    private String getAppVersionTag() {
        // For example, release "9" gives "Android_9".
        return "Android_" + Build.VERSION.RELEASE;
    }

    private String getDeviceModelName() {
        // Joins the manufacturer and model, each without spaces, with a hyphen; for example "Ab
        // Cd" and "X 1" give "AbCd-X1".
        return removeSpaces(Build.MANUFACTURER) + "-" + removeSpaces(Build.MODEL);
    }

    /**
     * Builds six tags in order: tier, language, install date, app version name, Android version
     * and device model. Any exception, such as a failed package lookup, is printed and setTags is
     * skipped entirely, so partial tags are never sent.
     */
    private void attachTags(CreateRequest createRequest) {
        List<String> tags = new ArrayList<>();
        try {
            // Tier status
            String tierTag = "vault";
            // Status 1 becomes vault_trial, 2 becomes vault_premium, and any other value keeps
            // vault.
            switch (new PremiumManager(this.context.getApplicationContext()).getStatus()) {
                case 1:
                    tierTag = "vault_trial";
                    break;
                case 2:
                    tierTag = "vault_premium";
                    break;
            }
            tags.add(tierTag);

            // Idioma
            String idioma = SharedPreferencesHelper.getInstance(this.context)
                                                   .getStringOrDefault("language", "");
            // An empty saved language falls back to the device locale's language code, for example
            // "idioma_en"; otherwise the saved value is used as it is.
            idioma = "idioma_"
                    + (TextUtils.isEmpty(idioma)
                    ? this.context.getResources().getConfiguration().locale.getLanguage()
                    : idioma);

            tags.add(idioma);

            // Data instalação
            long firstInstallTime
                    = this.context.getPackageManager()
                                  .getPackageInfo(AppEnv.getPackageName(this.context), 0).firstInstallTime;
            // Locale.US keeps the digits ASCII; the date is formatted in the device's default time
            // zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dateAsString = dateFormat.format(new Date(firstInstallTime));
            tags.add(dateAsString);

            // Versão
            tags.add(AppEnv.getVersionName(this.context));

            // Versão do Android
            tags.add(getAppVersionTag());

            // Tipo de device
            tags.add(getDeviceModelName());

            createRequest.setTags(tags);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The cases match the ids passed to findViewById for email, name, subject and message in
        // onCreateView. When one field gains focus, the others are shown as unfocused; the message
        // field uses clearFocus rather than onFocusLost.
        switch (view.getId()) {
            case 2131296590:
                // The email is trimmed on every focus change of that field, gained or lost, so
                // leading and trailing spaces are dropped before validation.
                if (!TextUtils.isEmpty(emailField.getText())) {
                    emailField.setText(emailField.getText().trim());
                }

                if (hasFocus) {
                    nameField.onFocusLost();
                    subjectField.onFocusLost();
                    messageField.clearFocus();
                }
                break;
            case 2131296592:
                if (hasFocus) {
                    emailField.onFocusLost();
                    subjectField.onFocusLost();
                    messageField.clearFocus();
                }
                break;
            case 2131296594:
                if (hasFocus) {
                    nameField.onFocusLost();
                    emailField.onFocusLost();
                    messageField.clearFocus();
                }
                break;
            case 2131296591:
                if (hasFocus) {
                    nameField.onFocusLost();
                    emailField.onFocusLost();
                    subjectField.onFocusLost();
                }
                break;
            default:
                // Any other view id only logs an error.
                Log.e("FocusChange", " ---> OTHER!!");
        }
    }

    @Override
    public void onSuggestionSelected(String suggestion) {
        // A chosen suggestion replaces the subject text.
        this.subjectField.setText(suggestion);
    }
}
