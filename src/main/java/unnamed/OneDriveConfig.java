/*
 * OneDriveAuthManager's constructor reads this, so assign it before the first getInstance call.
 */
package unnamed;

public class OneDriveConfig {
  public static String clientId = "";
}
