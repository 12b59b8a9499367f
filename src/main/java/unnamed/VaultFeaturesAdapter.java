/*
 * Shows premium features in a RecyclerView. The list is filled once in the constructor from
 * VaultFeatures.getPremiumFeatures and is not changed here afterward. Each row shows an icon, a
 * title and a headline, and its info button opens a feature dialog when the row's context is a
 * BaseActivity.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.premium.data.VaultFeatures;

import java.util.ArrayList;
import java.util.List;

public class VaultFeaturesAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private List<VaultFeatures> features = new ArrayList<>();
  
  public VaultFeaturesAdapter()
  {
    // addAll puts the elements into the adapter's own list, so later changes to the source list
    // are not seen.
    features.addAll(VaultFeatures.getPremiumFeatures());
  }
  
  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup paramViewGroup, int paramInt)
  {
    // Inflates with the parent's context. One layout serves every row, and viewType is ignored.
    return new VaultFeatureViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(2131493101, paramViewGroup, false));
  }
  
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
  {
    final VaultFeatures viewFeature = features.get(position);
    final VaultFeatureViewHolder featureHolder = (VaultFeatureViewHolder)viewHolder;
    featureHolder.iconView.setImageResource(viewFeature.getIcon());
    featureHolder.titleView.setText(viewFeature.getTitle());
    featureHolder.headlineView.setText(viewFeature.getHeadline());
    // The final locals capture this bind's feature and holder, and rebinding puts a new handler in
    // place of the old one.
    featureHolder.infoButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        Context context = featureHolder.itemView.getContext();
        // With any other context there is no fragment manager to use, so the click does nothing.
        if ((context instanceof BaseActivity)) {
          PremiumFeatureDialog.newInstance(viewFeature).show(((BaseActivity)context).getSupportFragmentManager(), "premiumfeatureinfo");
        }
      }
    });
  }
  
  @Override
  public int getItemCount()
  {
    return features.size();
  }
  
  /**
   * Views are looked up once, when the holder is created, and reused on every bind. Because the
   * class is inner rather than static, each holder keeps a reference to its adapter.
   */
  class VaultFeatureViewHolder
    extends RecyclerView.ViewHolder
  {
    ImageView iconView;
    TextView titleView;
    TextView headlineView;
    View infoButton;
    
    VaultFeatureViewHolder(View view)
    {
      super(view);
      iconView = ((ImageView)view.findViewById(R.id.icon));
      titleView = ((TextView)view.findViewById(R.id.title));
      headlineView = ((TextView)view.findViewById(2131297052));
      infoButton = view.findViewById(R.id.info);
    }
  }
}
