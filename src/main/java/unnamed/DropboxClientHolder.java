package unnamed;

public class DropboxClientHolder {
  private static kk client;

  public static void initialize(String token) {
    jl requestConfig = jl.a("examples-v2-demo")
        .a(new js(
            js.a()
        ))
        .a();
    client = new kk(requestConfig, token);
  }

  public static kk getClient() {
    if (client == null) {
      throw new IllegalStateException("Client not initialized.");
    }
    return client;
  }

  public static boolean isInitialized() {
    return client != null;
  }
}
