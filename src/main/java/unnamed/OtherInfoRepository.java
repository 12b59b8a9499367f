/*
 * Supplies one info row's icon and title from a More.OtherInfo value. The icon is loaded through
 * AppCompatResources, which also handles vector drawables on older APIs, and the title is a string
 * resource read through the context's Resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

import com.velvitra.stash.more.More;

import org.jetbrains.annotations.NotNull;

public final class OtherInfoRepository implements InfoItemContract.InfoItemRepository {

    private final Context context;
    private final Resources resources;
    private final More.OtherInfo info;

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(this.context, this.info.getIcon());
    }

    @NotNull
    @Override
    public String getTitle() {
        String title = this.resources.getString(this.info.getTitle());
        return title;
    }

    public OtherInfoRepository(@NotNull Context context, @NotNull More.OtherInfo info) {
        this.context = context;
        this.info = info;
        // Resources is fetched once here, while getIcon and getTitle resolve the icon and title
        // again on every call.
        this.resources = this.context.getResources();
    }
}
