/*
 * Shows one carousel item, passed in as a Serializable argument. newInstance is the intended way
 * to build it: onCreate checks that the argument is there and of the right type, keeps it in item,
 * and onViewCreated binds the item's image, title and message into the inflated layout.
 */
package unnamed

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.widgets.carouselView.CarouselItem
import kotlinx.android.synthetic.main.fragment_carousel_item.*

class CarouselItemFragment : BaseFragment() {

    private lateinit var item: CarouselItem

    companion object {
        private const val ARG_ITEM = "arg_item"

        /**
         * The item goes into the arguments Bundle rather than a field, so the framework can
         * restore it when it recreates the fragment.
         */
        fun newInstance(item: CarouselItem): CarouselItemFragment {
            return CarouselItemFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_ITEM, item)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both checks throw IllegalArgumentException, so a fragment built without newInstance
        // fails in onCreate instead of later when the view is bound.
        if (!hasArgument(ARG_ITEM)) {
            throw IllegalArgumentException("Carousel Item shouldn't be null")
        }

        if (arguments?.getSerializable(ARG_ITEM)!! !is CarouselItem) {
            throw IllegalArgumentException("Argument should be of type CarouselItem")
        }

        item = arguments?.getSerializable(ARG_ITEM)!! as CarouselItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_carousel_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // item.image is used as a drawable resource id and resolved against the current context.
        itemImg.setImageDrawable(ContextCompat.getDrawable(requireContext(), item.image))
        itemTitle.setText(item.title)
        itemMessage.setText(item.message)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
