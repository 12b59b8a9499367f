package unnamed;

import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.IBaseClient;
import com.microsoft.graph.http.BaseRequest;
import com.microsoft.graph.http.HttpMethod;
import com.microsoft.graph.models.extensions.UploadSession;
import com.microsoft.graph.options.Option;

import java.util.List;

/**
 * The Create Upload Session request class
 */
public class CreateUploadSessionRequest extends BaseRequest {

  /**
   * The request for the CreateUploadSession
   *
   * @param targetFolderId the folder  id on which file to upload
   * @param fileName the file name to create on one drive
   * @param client   the IBaseClient for the service
   * @param requestOptions the options for the request
   */
  public CreateUploadSessionRequest(final String targetFolderId, final String fileName, final IBaseClient client,
      final List<Option> requestOptions) {
    super("https://graph.microsoft.com/v1.0/me/drive/items/" + targetFolderId + ":/" + fileName + ":/createUploadSession", client, requestOptions, UploadSession.class);
  }

  public void sendRequest(final ICallback<?> callback) throws ClientException{
    send(HttpMethod.POST, callback, null);
  }
}
