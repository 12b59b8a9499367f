package unnamed;

import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.HttpMethod;

import java.util.List;

/**
 * The Create Upload Session request class
 */
public class CreateUploadSessionRequest extends esw {

  /**
   * The request for the CreateUploadSession
   *
   * @param targetFolderId the folder  id on which file to upload
   * @param fileName the file name to create on one drive
   * @param client   the ekg for the service
   * @param requestOptions the options for the request
   */
  public CreateUploadSessionRequest(final String targetFolderId, final String fileName, final ekg client,
      final List<ets> requestOptions) {
    super("https://graph.microsoft.com/v1.0/me/drive/items/" + targetFolderId + ":/" + fileName + ":/createUploadSession", client, requestOptions, eoc.class);
  }

  public void sendRequest(final eka<?> callback) throws ClientException{
    a(HttpMethod.POST, callback, null);
  }
}
