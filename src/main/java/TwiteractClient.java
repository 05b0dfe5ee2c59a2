/*
 * Exposes the service's API calls as methods that each configure a loader or helper and return the
 * raw response bytes. Two loader fields carry state between calls. request serves the credential
 * check, the refreshes, updates and retweets, while timeline serves the first load of each
 * timeline. Each call overwrites url and method and sets its headers. Uploads go through a
 * ChunkedUploader and downloads through a LoginRequest. The client registers itself with each of
 * them, its showStatus and setProgress forward to the AppController, and reset cancels and
 * replaces all of them.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

/**
 * Client used to make calls to the service's REST API.
 * All the methods in this class are synchronous.
 */
public final class TwiteractClient {

  /**
   * Shared loader whose url, method and headers are rewritten by each call that uses it.
   */
  public ResourceLoader request = new ResourceLoader("http://server.com");
  /**
   * Stays null until the first timeline load, and is dropped again by reset.
   */
  public ResourceLoader timeline;
  public ChunkedUploader upload;
  public LoginRequest login;

  /**
   * Wires this client into the shared loader and both helpers. reset repeats the same wiring for
   * their replacements, so the two places must change together.
   */
  public TwiteractClient() throws ApiException {
    request.listener = this;
    login = new LoginRequest();
    login.client = this;

    upload = new ChunkedUploader();
    upload.progressListener = this;
  }

  public final byte[] verifyCredentials() throws ApiException {
    request.url = "http://api.example/client/api/authenticate.json";
    request.method = "GET";
    // Builds the Basic credential from username and password joined by ':' and Base64-encoded. The
    // other calls send the stored AppConfig.authToken instead.
    String authString = AppConfig.username + ":" + AppConfig.password;
    String authToken = Base64.encode(authString.getBytes());
    request.setHeader("Authorization", " Basic " + authToken);
    return request.get();
  }

  public final byte[] getFriendsTimeline() throws ApiException {
    // Always starts from a new loader. The other timeline getters reuse whatever timeline already
    // holds.
    timeline = new ResourceLoader(null);
    timeline.url = "http://api.example/client/api"
        + "/statuses/friends_timeline.json?profile=mobile&page=0";
    timeline.method = "GET";
    timeline.setHeader("Authorization", " Basic " + AppConfig.authToken);
    timeline.setHeader("twiteract-api-access-token", Base64.encode("YOUR_API_KEY".getBytes()));
    return timeline.get();
  }

  public final byte[] refreshFriendsTimeline() throws ApiException {
    // The refresh variants use the shared request instead of timeline, and first restore its
    // default status texts so that messages changed by an earlier caller are not shown.
    request.resetStatusMessages();
    request.url = "http://api.example/client/api"
        + "/statuses/friends_timeline.json?profile=mobile&page=0";
    request.method = "GET";
    request.setHeader("Authorization", " Basic " + AppConfig.authToken);
    request.setHeader("twiteract-api-access-token", Base64.encode("YOUR_API_KEY".getBytes()));
    return request.get();
  }

  public final byte[] getPublicTimeline() throws ApiException {
    if (timeline == null) {
      timeline = new ResourceLoader(null);
    }
    timeline.url = "http://api.example/client/api"
        + "/statuses/public_timeline.json?profile=mobile&page=0";
    timeline.method = "GET";
    timeline.setHeader("Authorization", " Basic " + AppConfig.authToken);
    timeline.setHeader("twiteract-api-access-token", Base64.encode("YOUR_API_KEY".getBytes()));
    return timeline.get();
  }

  public final byte[] refreshPublicTimeline() throws ApiException {
    request.resetStatusMessages();
    request.url = "http://api.example/client/api"
        + "/statuses/public_timeline.json?profile=mobile&page=0";
    request.method = "GET";
    request.setHeader("Authorization", " Basic " + AppConfig.authToken);
    request.setHeader("twiteract-api-access-token", Base64.encode("YOUR_API_KEY".getBytes()));
    return request.get();
  }

  public final byte[] getUserTimeline() throws ApiException {
    if (timeline == null) {
      timeline = new ResourceLoader(null);
    }
    timeline.url = "http://api.example/client/api"
        + "/statuses/user_timeline.json?profile=mobile&page=0";
    timeline.method = "GET";
    timeline.setHeader("Authorization", " Basic " + AppConfig.authToken);
    timeline.setHeader("twiteract-api-access-token", Base64.encode("YOUR_API_KEY".getBytes()));
    return timeline.get();
  }

  public final byte[] refreshUserTimeline() throws ApiException {
    request.resetStatusMessages();
    request.url = "http://api.example/client/api"
        + "/statuses/user_timeline.json?profile=mobile&page=0";
    request.method = "GET";
    request.setHeader("Authorization", " Basic " + AppConfig.authToken);
    request.setHeader("twiteract-api-access-token", Base64.encode("YOUR_API_KEY".getBytes()));
    return request.get();
  }

  public final byte[] uploadMedia(String fileName, String contentType,
      byte[] imageData) throws ApiException {
    upload.baseUrl = "http://chunk-upload.api.example/client/api";
    // Spaces in the file name become '+', the form encoding of a space. The size is the byte-array
    // length.
    upload.fileName = fileName.replace(' ', '+');
    upload.contentType = contentType;

    ByteArrayInputStream bais = new ByteArrayInputStream(imageData);
    upload.inputStream = bais;
    upload.fileSize = imageData.length;
    return upload.upload();
  }

  public final byte[] uploadMediaFile(String fileName, String contentType,
      FileConnection fc) throws ApiException {
    upload.baseUrl = "http://chunk-upload.api.example/client/api";
    upload.fileName = fileName.replace(' ', '+');
    upload.contentType = contentType;

    try {
      // The opened stream is handed to the uploader through its inputStream field. Any failure
      // opening it or reading the file size is reported as the same ApiException.
      upload.inputStream = fc.openInputStream();
      upload.fileSize = fc.fileSize();
    } catch (IOException ioe) {
      throw new ApiException(15);
    } catch (Exception e) {
      throw new ApiException(15);
    }
    return upload.upload();
  }

  public final byte[] download(String url, String path)
      throws ApiException {
    login.url = url;
    login.path = path;
    return login.execute();
  }

  public final byte[] postUpdate(int mediaId, String message)
      throws ApiException {
    // The message is form-encoded before joining, so '&' or '=' in it cannot split the parameters.
    // With mediaId 7 and the message hi there, the body is mediaId=7&text=hi+there, and the reply
    // id is appended only while AppConfig.replying is set.
    message = urlEncode(message);
    String params = "mediaId=" + mediaId + "&text=" + message;
    if (AppConfig.replying) {
      params += "&in_reply_to_status_id=" + AppConfig.replyStatusId;
    }
    request.url = "http://api.example/client/api/statuses/update.json";
    request.method = "POST";
    request.setHeader("Authorization", " Basic " + AppConfig.authToken);
    request.setHeader("twiteract-api-access-token", Base64.encode("YOUR_API_KEY".getBytes()));
    request.setHeader("Content-Type", "application/x-www-form-urlencoded");
    return request.post(params);
  }
  
  public final byte[] retweet(int richMediaTweetId) throws ApiException {
    String params = "richMediaTweetId=" + richMediaTweetId;
    request.url = "http://api.example/client/api/statuses/retweet.json";
    request.method = "POST";
    request.setHeader("Authorization", " Basic " + AppConfig.authToken);
    request.setHeader("twiteract-api-access-token", Base64.encode("YOUR_API_KEY".getBytes()));
    request.setHeader("Content-Type", "application/x-www-form-urlencoded");
    return request.post(params);
  }

  public final void reset() {

    // Each old helper is cancelled before it is dropped, so a call still running on it sees the
    // cancelled state. request and login are also cleared, and every replacement is wired back to
    // this client as in the constructor.
    request.cancel();
    request.reset();
    request = null;
    
    request = new ResourceLoader(null);
    request.listener = this;
    
    if (timeline != null) {
      timeline.cancel();
      timeline.reset();
      timeline = null;
    }

    login.cancel();
    login.reset();
    login = null;

    login = new LoginRequest();
    login.client = this;

    // cancelled, not released: its thread may still be between two chunks and ends on the cancel
    upload.cancel();
    upload = null;

    upload = new ChunkedUploader();
    upload.progressListener = this;
  }

  /** Encodes a form value as UTF-8 for application/x-www-form-urlencoded ('+' for a space). */
  private static String urlEncode(String value) {
    byte[] bytes;
    try {
      // Falls back to the platform default encoding if UTF-8 is unavailable, and then the escaped
      // bytes follow that encoding.
      bytes = value.getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      bytes = value.getBytes();
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xff turns the signed byte into 0–255 before the comparisons and the hex
      // lookup.
      int c = bytes[i] & 0xff;
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '-' || c == '_' || c == '.' || c == '*') {
        sb.append((char) c);
      } else if (c == ' ') {
        sb.append('+');
      } else {
        // Writes '%' and two uppercase hex digits, high nibble first. For example, a&b c encodes
        // as a%26b+c, and é in UTF-8 as %C3%A9.
        sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
      }
    }
    return sb.toString();
  }

  public final void setProgress(int progress) {
    AppController.getInstance().setProgress(progress);
  }

  public final void showStatus(String status) {
    // Receives the status messages a loader reports through its listener field.
    AppController.getInstance().setStatusText(status);
  }

  public static byte[] checkForUpdate() throws ApiException {
    // Uses its own loader, so it needs no instance and leaves request and timeline untouched. The
    // body is the string form of a JsonObject built from four parameters.
    ResourceLoader request = new ResourceLoader("http://www.vendor.example/mobile/update/getUpdatedApp");
    request.method = "POST";
  
    request.setHeader("Content-Type", "application/javascript");
    
    Hashtable params = new Hashtable();
    params.put("appName", "sampleapp");
    params.put("vendor", "SampleVendor");
    params.put("platform", "j2me");
    params.put("device", "SERIES40_240X320");
    JsonObject json = new JsonObject(params);
    String body = json.toString();
   return  request.post(body);
  }
}
