/*
 * Shows a two-page swipeable tutorial for the clock disguise, with a TabLayout that tracks the
 * pager, and a button that switches the launcher to the clock theme. Pressing enable creates a
 * SecretDoorController, applies CLOCK, which disables the other aliases, and then closes the
 * screen. Both pages are inflated from one shared layout with the same title text; only the step
 * image differs.
 */
package com.velvitra.stash.secretdoor.clock;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.secretdoor.SecretDoorController;
import com.velvitra.stash.R;

import unnamed.ViewUtils;

public class ClockTutorialActivity extends RequireLoginActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager) ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_tutorial);
        // Binding must come after setContentView so that the ids resolve.
        ButterKnife.bind(this);

        TutorialPagerAdapter adapter = new TutorialPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The true argument makes the tabs refresh whenever the pager's adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @OnClick(R.id.btnEnable)
    public void onEnableClick()
    {
        // applyTheme does not write the status flag itself; it only switches aliases and the
        // selected path.
        SecretDoorController controller = new SecretDoorController(this);
        controller.applyTheme(SecretDoorController.Theme.CLOCK);
        finish();
    }

    public class TutorialPagerAdapter extends PagerAdapter {

        /**
         * The switch in instantiateItem fills only positions 0 and 1, so a larger count would show
         * pages with the layout's own text and image.
         */
        private int pageCount = 2;
        private Context context;

        TutorialPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, so the page is added to the container only once, by the
            // call below.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(getPageLayout(position), container, false);

            TextView textView = (TextView) layout.findViewById(R.id.title);
            ImageView imageView = (ImageView) layout.findViewById(R.id.image);

            switch (position) {
                case 0:
                    textView.setText(R.string.secret_door_credentials_tutorial_quiz);
                    imageView.setImageResource(R.drawable.secretdoor_clock_step_1);
                    break;

                case 1:
                    textView.setText(R.string.secret_door_credentials_tutorial_quiz);
                    imageView.setImageResource(R.drawable.secretdoor_clock_step_2);
                    break;
            }

            ViewUtils.addViewSafely(container, layout, null);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the layout that instantiateItem returned for this position.
            ViewUtils.removeViewSafely((View) object, null);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        public int getPageLayout(int position) {
            return R.layout.activity_tutorial_item;
        }
    }
}
