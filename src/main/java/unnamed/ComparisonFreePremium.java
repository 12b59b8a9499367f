/*
 * Immutable value that pairs a name with two flags and two descriptions, one flag and one
 * description for the free side and one of each for the premium side. Equality, hashing and
 * toString all cover the five fields and accept nulls, so two instances built from the same values
 * compare equal and can serve as map or set keys.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ComparisonFreePremium
{
  private final String name;
  private final boolean isFree;
  private final boolean isPremium;
  private final String freeDescription;
  private final String premiumDescription;
  
  public ComparisonFreePremium(String paramString1, boolean paramBoolean1, boolean paramBoolean2, String paramString2, String paramString3)
  {
    name = paramString1;
    isFree = paramBoolean1;
    isPremium = paramBoolean2;
    freeDescription = paramString2;
    premiumDescription = paramString3;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final boolean isFree()
  {
    return isFree;
  }
  
  public final boolean isPremium()
  {
    return isPremium;
  }
  
  public final String getFreeDescription()
  {
    return freeDescription;
  }
  
  // default-arguments constructor: mask bits 8 and 0x10 replace the descriptions with ""
  public ComparisonFreePremium(String paramString1, boolean paramBoolean1, boolean paramBoolean2, String paramString2, String paramString3, int defaultsMask, DefaultConstructorMarker marker)
  {
    // Other mask bits are ignored, so the name and both flags are always taken as passed. For
    // example, a mask of 0x18 blanks both descriptions, while a mask of 8 blanks only the free one
    // and keeps the premium one.
    this(paramString1, paramBoolean1, paramBoolean2, (defaultsMask & 8) != 0 ? "" : paramString2, (defaultsMask & 0x10) != 0 ? "" : paramString3);
  }
  
  public final String getPremiumDescription()
  {
    return premiumDescription;
  }
  
  @Override
  public boolean equals(Object o)
  {
    // A call with the same instance returns true at once. Any object of another type, including
    // null, falls through to false.
    if (this != o)
    {
      if (o instanceof ComparisonFreePremium)
      {
        ComparisonFreePremium other = (ComparisonFreePremium)o;
        // Two null strings count as equal, and a null never equals a non-null string. The flags
        // are compared directly.
        if ((name == null ? other.name == null : name.equals(other.name))
            && isFree == other.isFree
            && isPremium == other.isPremium
            && (freeDescription == null ? other.freeDescription == null : freeDescription.equals(other.freeDescription))
            && (premiumDescription == null ? other.premiumDescription == null : premiumDescription.equals(other.premiumDescription))) {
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
    // Folds the fields in the same order equals checks them and multiplies the running value by 31
    // before each addition. A null string adds 0 and true adds 1, so instances that are equal
    // under equals always get the same hash.
    int result = (name != null ? name.hashCode() : 0) * 31;
    result = (result + (isFree ? 1 : 0)) * 31;
    result = (result + (isPremium ? 1 : 0)) * 31;
    result = (result + (freeDescription != null ? freeDescription.hashCode() : 0)) * 31;
    return result + (premiumDescription != null ? premiumDescription.hashCode() : 0);
  }
  
  @Override
  public String toString()
  {
    return "ComparisonFreePremium(name=" + name + ", isFree=" + isFree + ", isPremium=" + isPremium + ", freeDescription=" + freeDescription
        + ", premiumDescription=" + premiumDescription + ")";
  }
}
