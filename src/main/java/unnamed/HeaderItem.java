/*
 * Builds and fills a list section title row that shows a fixed string resource. createView
 * inflates the row and caches its title view in the view's tag; bindView reads that tag, so it
 * needs a view made by createView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.widgets.TextViewRoboto;

public class HeaderItem {

    /**
     * String resource id, passed to setText as a resource and not as text.
     */
    private final int titleResId;

    public HeaderItem(int titleResId) {
        this.titleResId = titleResId;
    }

    public View createView(Context context, ViewGroup parent) {
        // section title row layout
        View convertView = LayoutInflater.from(context).inflate(2131493050, parent, false);
        convertView.setTag(new TitleHolder(convertView));
        return convertView;
    }

    public void bindView(View convertView) {
        // Throws ClassCastException if the view's tag is not a TitleHolder.
        TitleHolder holder = (TitleHolder) convertView.getTag();
        holder.titleView.setText(titleResId);
    }

    class TitleHolder {

        private TextViewRoboto titleView;

        private TitleHolder(View rowView) {
            this.titleView = (TextViewRoboto) rowView.findViewById(R.id.title);
        }
    }
}
