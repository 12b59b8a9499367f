/*
 * Shows the About settings screen: it inflates a layout, fills a description from an HTML string
 * resource and a version line from a format string, and makes the description, license and privacy
 * rows open web pages through launchUrl. Views come from findViewCached, whose map is emptied when
 * the view is destroyed so a recreated hierarchy never gets views from the old one. The
 * constructor passes the ABOUT option, which the base class turns into the action bar title on
 * each resume.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitra.stash.appsettings.SettingsController;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Fragment to show about info.
 */
public final class AboutFragment extends SettingsOptionFragment {
    /**
     * Maps a view id to the view found under this fragment's root; filled lazily by findViewCached
     * and emptied by clearViewCache.
     */
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(2131493021, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        String version = this.getString(2131755054);
        Intrinsics.checkExpressionValueIsNotNull(version, "getString(R.string.about_version)");
        String suffixBuild = this.getVersionSuffix();
        TextView descriptionView = (TextView)this.findViewCached(AppResources.ViewIds.textDescription);
        Intrinsics.checkExpressionValueIsNotNull(descriptionView, "textDescription");
        descriptionView.setText((CharSequence)Html.fromHtml(this.getString(2131755048)));
        TextView versionView = (TextView)this.findViewCached(AppResources.ViewIds.textVersion);
        Intrinsics.checkExpressionValueIsNotNull(versionView, "textVersion");
        String versionFormat = this.getString(2131755055);
        Intrinsics.checkExpressionValueIsNotNull(versionFormat, "getString(R.string.about_version_string)");
        // Three values fill the version format string in this order: the version string resource,
        // the fixed "3.9.1", and the build label from getVersionSuffix.
        Object[] formatArgs = new Object[]{version, "3.9.1", suffixBuild};
        String versionText = String.format(versionFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(versionText, "java.lang.String.format(format, *args)");
        versionView.setText((CharSequence)versionText);
        ((TextView)this.findViewCached(AppResources.ViewIds.textDescription)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Each click reads its URL resource again through getString, which needs the
                // fragment to still be attached to a context.
                AboutFragment.this.launchUrl(AboutFragment.this.getString(2131755056));
            }
        }));
        ((RelativeLayout)this.findViewCached(AppResources.ViewIds.layoutLicenseAgreement)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AboutFragment.this.launchUrl(AboutFragment.this.getString(2131755051));
            }
        }));
        ((RelativeLayout)this.findViewCached(AppResources.ViewIds.layoutPrivacyPolicy)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AboutFragment.this.launchUrl(AboutFragment.this.getString(2131755053));
            }
        }));
    }

    /**
     * Builds the build label from two constants: the build number, replaced by "dev" only when it
     * equals "0", and the branch name, appended after a space only when it is not "master". With
     * the values here, "24176" is not "0" and the branch is "master", so the result is "24176".
     */
    private final String getVersionSuffix() {
        String suffix = "24176";
        if(Intrinsics.areEqual("24176", "0")) {
            suffix = "dev";
        }

        String suffixBranch = "master";
        String suffixBuild = suffix;
        if(!TextUtils.equals((CharSequence)suffixBranch, (CharSequence)"master")) {
            suffixBuild = suffix + ' ' + suffixBranch;
        }

        return suffixBuild;
    }

    /**
     * Hands the URL to whichever app handles a view intent; startActivity throws
     * ActivityNotFoundException when no app can handle it.
     */
    private final void launchUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        this.startActivity(intent);
    }

    @Override
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(Integer.valueOf(id));
        Object result = cached;
        if(cached == null) {
            View root = this.getView();
            if(root == null) {
                result = null;
            } else {
                View found = root.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), found);
                result = found;
                return (View)result;
            }
        }

        return (View)result;
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }

    /**
     * super.onDestroyView also calls clearViewCache on this object, which dispatches to this
     * override, so the map is cleared twice; the second clear finds it already empty.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public AboutFragment() {
        super(SettingsController.SettingsOptions.ABOUT);
    }

}
