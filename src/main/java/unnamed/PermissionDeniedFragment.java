/*
 * Shows a screen with two buttons: one sends the activity back and the other finishes it. Creating
 * the fragment turns face recognition on in settings and sets the action bar title, and the
 * buttons are wired once the view exists. Views are found through a lazy id cache that is emptied
 * when the view is destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.widgets.TextViewRoboto;

import java.util.HashMap;

public final class PermissionDeniedFragment extends BaseFragment {
    private HashMap mViewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_denied, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in onCreate, so the setting is turned on every time the fragment is created,
        // before any view exists.
        FaceRecognitionSettings.setFaceRecognitionEnabled(getContext(), true);
        setActionBarTitleRes(2131755140);
    }

    /**
     * The casts below expect a Button with id done and a TextViewRoboto with id go_to_settings in
     * the layout; a missing id gives null here.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Button) findViewCached(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        ((TextViewRoboto) findViewCached(R.id.go_to_settings)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // This button finishes the whole activity, while the done button only triggers
                // back navigation.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Returns null when the fragment has no view. An id that finds nothing is cached as null and
     * looked up again on the next call.
     */
    public View findViewCached(int i) {
        if (mViewCache == null) {
            mViewCache = new HashMap();
        }
        View view = (View) mViewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            mViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void clearViewCache() {
        if (mViewCache != null) {
            mViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache keeps views of a destroyed hierarchy from being returned after the
        // view is recreated.
        clearViewCache();
    }
}
