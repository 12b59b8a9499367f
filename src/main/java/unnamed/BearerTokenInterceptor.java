package unnamed;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.core.DefaultClientConfig;
import com.microsoft.graph.core.IClientConfig;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.velvitra.stash.cloud.managers.onedrive.TokenNotFoundException;

/**
 * Adds the bearer token to each request. This class
 * should always be singleton.
 */
public class BearerTokenInterceptor implements IAuthenticationProvider {

  @Override
  public void authenticateRequest(IHttpRequest request) {
    try {
      request.addHeader("Authorization", "Bearer " + OneDriveAuthManager.getInstance().getAccessToken());
    } catch (TokenNotFoundException e) {
      e.printStackTrace();
    }
  }

  private static BearerTokenInterceptor instance;
  private IGraphServiceClient retrofit;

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

  public synchronized IGraphServiceClient getRetrofit() {

    return buildRetrofit(this);

  }

  /**
   * Returns (and if not exists initializes) a singleton of the service client.
   *
   * @return {@Link IGraphServiceClient}
   */
  public synchronized IGraphServiceClient buildRetrofit(IAuthenticationProvider interceptor) {

    if (retrofit == null) {
      IClientConfig httpClient = DefaultClientConfig.createWithAuthenticationProvider(interceptor);
      retrofit = GraphServiceClient.fromConfig(httpClient);
    }
    return retrofit;
  }
}
