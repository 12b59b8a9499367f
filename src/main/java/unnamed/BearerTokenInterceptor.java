package unnamed;

import com.velvitra.stash.cloud.managers.onedrive.TokenNotFoundException;

/**
 * Adds the bearer token to each request. This class
 * should always be singleton.
 */
public class BearerTokenInterceptor implements ejw {

  @Override
  public void a(eti request) {
    try {
      request.a("Authorization", "Bearer " + OneDriveAuthManager.getInstance().getAccessToken());
    } catch (TokenNotFoundException e) {
      e.printStackTrace();
    }
  }

  private static BearerTokenInterceptor instance;
  private emr retrofit;

  /**
   * {@Link getInstance} should always be used instead.
   * Singleton class
   */
  private BearerTokenInterceptor() {
  }

  /**
   * Returns (and if not exists initializes) a singleton of this class.
   *
   * @return {@Link BearerTokenInterceptor}
   */
  public static synchronized BearerTokenInterceptor getInstance() {

    if (instance == null) {
      instance = new BearerTokenInterceptor();
    }

    return instance;
  }

  public synchronized emr getRetrofit() {

    return buildRetrofit(this);

  }

  /**
   * Returns (and if not exists initializes) a singleton of the service client.
   *
   * @return {@Link emr}
   */
  public synchronized emr buildRetrofit(ejw interceptor) {

    if (retrofit == null) {
      ekh httpClient = ekf.a(interceptor);
      retrofit = new
          elp.a()
          .a(httpClient)
          .a();
    }
    return retrofit;
  }
}
