/*
 * Volley request that hands back the raw response body as bytes, with caching turned off. The form
 * parameters given to the constructor are supplied through getParams. Volley parses the response
 * on a worker thread, which saves the response headers in responseHeaders. It then delivers on the
 * main thread, passing the bytes to the listener through the overridable notifyResponse.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends Request<byte[]> {
  public Map<String, String> responseHeaders;
  private final Response.Listener<byte[]> listener;
  private Map<String, String> params;

  @Override
  public void deliverResponse(byte[] response) {
    notifyResponse(response);
  }

  public ByteArrayRequest(
      int method, String url,
      Response.Listener<byte[]> listener,
      Response.ErrorListener errorListener, HashMap<String, String> dataParams) {

    super(method, url, errorListener);
    setShouldCache(false);
    this.listener = listener;
    this.params = dataParams;
  }

  @Override
  public Map<String, String> getParams() throws AuthFailureError {
    return params;
  }

  protected void notifyResponse(byte[] response) {
    listener.onResponse(response);
  }

  @Override
  public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
    responseHeaders = response.headers;
    return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
  }
}
