/*
 * Shows the free-versus-premium comparison paywall and hands every decision to a presenter built
 * in onViewCreated from a comparison data provider, the subscription item, a premium manager and a
 * trial tracker. Button taps and onResume go to the presenter, which calls back through the View
 * methods to fill two RecyclerViews, set the trial button prices, show progress or errors, or
 * close the paywall through the hosting activity's listener. Each list's adapter is created on its
 * first show call and reused afterwards. The subscription item must be supplied through
 * newInstance before the view is created.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velvitra.stash.BaseActivity
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.premium.activity.fragments.trial.TrialBenefitsTracker
import com.velvitra.stash.premium.data.PremiumManager

class PremiumComparisonFragment : BaseFragment(), PremiumComparisonContract.View {
    companion object {
        /**
         * The plan is stored in a lateinit field rather than in fragment arguments, so a fragment
         * created without this factory throws when onViewCreated reads subscriptionItem.
         */
        fun newInstance(plan: SubscriptionItem): PremiumComparisonFragment {
            val fragment = PremiumComparisonFragment()
            fragment.subscriptionItem = plan
            return fragment
        }
    }

    /**
     * Assigned in onViewCreated; onResume and onDestroyView both depend on that having happened
     * first.
     */
    private lateinit var presenter: PremiumComparisonContract.Presenter
    /**
     * Stays null unless the host context implements PremiumComparisonListener, in which case
     * closePaywall does nothing.
     */
    private var listener: PremiumComparisonListener? = null
    /**
     * Null until the first showComparison call, which is how that method tells first setup apart
     * from a later refresh.
     */
    private var comparisonAdapter: ComparisonAdapter? = null
    private var featuresAdapter: TrialPremiumFeaturesAdapter? = null
    private lateinit var subscriptionItem: SubscriptionItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_premium_comparison, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = this.requireContext()
        // The free limit from StashFileController is passed to the provider that builds the
        // comparison rows.
        val dataProvider = ComparisonDataProvider(context, StashFileController.getInstance(context).freeLimit)
        val premiumManager = PremiumManager(requireContext())
        val trackInstance = TrialBenefitsTracker(requireContext())

        presenter = PremiumComparisonPresenter(dataProvider, subscriptionItem, premiumManager, trackInstance)
        // Attached once the view exists, so the show methods the presenter calls can find their
        // views through view!!.
        presenter.attachView(this)

        view.findViewById<MaterialButton>(R.id.buttonFirstStartTrial).setOnClickListener {
            // The two trial buttons differ only in the index passed, 0 or 1.
            presenter.startTrial(0)
        }

        view.findViewById<MaterialButton>(R.id.buttonSecondStartTrial).setOnClickListener {
            presenter.startTrial(1)
        }

        view.findViewById<AppCompatButton>(R.id.buttonStartFree).setOnClickListener {
            presenter.startFree()
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching here stops the presenter from calling show methods after the view is gone,
        // when their view!! lookups would throw.
        presenter.detachView()
    }

    override fun showComparison(comparisonItems: List<ComparisonFreePremium>) {
        val adapter = comparisonAdapter
        if (adapter != null) {
            adapter.setItems(comparisonItems)
        } else {
            comparisonAdapter = ComparisonAdapter(mContext, comparisonItems)

            val linearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            // If the drawable cannot be loaded, the decoration keeps its default divider.
            val dividerDrawable = requireContext().getDrawable(R.drawable.divider_without_margins)

            if (dividerDrawable != null) {
                dividerDrawable.setTint(ContextCompat.getColor(requireContext(), R.color.divider_color))
                dividerItemDecoration.setDrawable(dividerDrawable)
            }

            val recyclerView: RecyclerView = view!!.findViewById(R.id.recyclerPremiumComparison)
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = comparisonAdapter
            // The decoration is added only in this first-call branch; adding it on every refresh
            // would stack extra dividers.
            view!!.findViewById<RecyclerView>(R.id.recyclerPremiumComparison).addItemDecoration(dividerItemDecoration)
        }
    }

    /**
     * Follows the same create-once, then setItems pattern as showComparison, but uses the
     * rounded-divider decoration below.
     */
    override fun showFeatures(features: List<TrialDiscoveryPremiumFeatures>) {
        val adapter = featuresAdapter
        if (adapter != null) {
            adapter.setItems(features)
        } else {
            featuresAdapter = TrialPremiumFeaturesAdapter(mContext, features)
            val linearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

            val recyclerView: RecyclerView = view!!.findViewById(R.id.recyclerPremiumFeatures)
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = featuresAdapter

            view!!.findViewById<RecyclerView>(R.id.recyclerPremiumFeatures).addItemDecoration(ItemDividerDecoration(requireContext()))
        }
    }

    override fun showTrialPrice(value: Int) {
        // Both trial buttons show the same formatted price.
        view!!.findViewById<MaterialButton>(R.id.buttonFirstStartTrial).text = getString(R.string.button_start_discovery_trial_price, value)
        view!!.findViewById<MaterialButton>(R.id.buttonSecondStartTrial).text = getString(R.string.button_start_discovery_trial_price, value)
    }

    /**
     * A true value shows dialog id 0; a false value calls trackScreen rather than dismissing a
     * dialog.
     */
    override fun showProgress(display: Boolean) {
        if (display) {
            showDialogById(0, true)
        } else {
            trackScreen()
        }
    }

    override fun getBaseActivity(): BaseActivity {
        // Casts the hosting activity, so this fragment must be hosted by a BaseActivity.
        return activity as BaseActivity
    }

    override fun showMessage(errorResId: Int) {
        (activity as BaseActivity).showConnectionError(errorResId)
    }

    override fun closePaywall() {
        listener?.closePaywall()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checked each time the fragment attaches; a host that does not implement the listener
        // leaves the previous value in place.
        if (context is PremiumComparisonListener) listener = context
    }

    /**
     * Draws the rounded divider below each attached child except the last one, spanning the
     * RecyclerView's width inside its horizontal padding.
     */
    inner class ItemDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.divider_rounded)

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val paddingParentLeft = parent.paddingLeft
            // Right edge is measured from the left, e.g. width 1080 with right padding 32 gives
            // 1048.
            val paddingParentRight = parent.width - parent.paddingRight
            val childCount = parent.childCount

            for (i in 0 until childCount) {
                // Skipping the last attached child leaves no divider under the final visible row.
                if (i != childCount - 1) {
                    val child = parent.getChildAt(i)
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    // The divider starts at the child's bottom plus its bottom margin and is as
                    // tall as the drawable's intrinsic height, e.g. bottom 200, margin 8, height 2
                    // gives 208 to 210.
                    val top = child.bottom + params.bottomMargin
                    val bottom = top + divider!!.intrinsicHeight
                    divider?.setBounds(paddingParentLeft, top, paddingParentRight, bottom)
                    divider?.draw(canvas)
                }
            }
        }
    }
}
