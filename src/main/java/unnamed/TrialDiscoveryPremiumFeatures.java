package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A trial feature card holding a title, an icon and a description.
 */
public final class TrialDiscoveryPremiumFeatures
{
  private final String title;
  private final Drawable icon;
  private final String description;
  
  public TrialDiscoveryPremiumFeatures(String paramString1, Drawable paramDrawable, String paramString2)
  {
    title = paramString1;
    icon = paramDrawable;
    description = paramString2;
  }
  
  public final String getTitle()
  {
    return title;
  }
  
  public final Drawable getIcon()
  {
    return icon;
  }
  
  public final String getDescription()
  {
    return description;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this != o)
    {
      if (o instanceof TrialDiscoveryPremiumFeatures)
      {
        TrialDiscoveryPremiumFeatures other = (TrialDiscoveryPremiumFeatures)o;
        if ((title == null ? other.title == null : title.equals(other.title))
            && (icon == null ? other.icon == null : icon.equals(other.icon))
            && (description == null ? other.description == null : description.equals(other.description))) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    int result = (title != null ? title.hashCode() : 0) * 31;
    result = (result + (icon != null ? icon.hashCode() : 0)) * 31;
    return result + (description != null ? description.hashCode() : 0);
  }
  
  @Override
  public String toString()
  {
    return "TrialDiscoveryPremiumFeatures(title=" + title + ", icon=" + icon + ", description=" + description + ")";
  }
}
