/*
 * Holds one parsed timeline response and reads each status entry's fields by index. parse turns
 * raw bytes into a JsonObject and throws ApiException carrying the server's message when the
 * "result" member is absent. Otherwise it releases the previous data through clear, stores the
 * result array and sets status to PARSED. The per-index getters read from that array and return
 * null when the lookup throws AppException. notifyListeners sends each registered listener the
 * current status, which is PARSED after a successful parse and -1 after reset.
 */
import java.util.Date;
import java.util.Vector;

public final class TweetTimeline {
  public Vector listeners;

  // --- the parsed response and its status array
  public JsonObject response = null;
  public JsonArray statuses = null;
  /**
   * Starts at -1, and reset returns it there; only a successful parse sets it to PARSED.
   */
  public int status = -1;
  
  public static final int PARSED = -4;
  
  public TweetTimeline() {
    listeners = new Vector();
  }

  public final void reset() {
    status = -1;
  }

  /**
   * Parses a timeline response.
   */
  public final void parse(byte[] bytes) throws ApiException {
    Object result = null;
    try {
      JsonObject response = new JsonObject(new String(bytes));
      // A response with no "result" member is treated as an error, and its text comes from
      // error.errorMessage.
      if ((result = response.get("result")) == JsonObject.MISSING) {
        // parse for error..
        JsonObject errorObj = (JsonObject) response.get("error");
        String errorMessage = errorObj.get("errorMessage").toString();
        throw new ApiException(new Exception(errorMessage));
      } 
      // clear runs only after the result check passes, so a response rejected there leaves the
      // previous statuses untouched.
      clear();
      this.response = response;
      this.statuses = this.response.getArray("result");
      this.status = TweetTimeline.PARSED;
    } catch (ApiException ae) {
      throw ae;
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApiException(1);
    }
  }

  public final String getFromUser(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      String fromUser = jsonObject.getString("fromUser");
      return fromUser;
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getLogUrl(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      return jsonObject.getString("logUrl");
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getId(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      return jsonObject.getString("id");
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getMediaStatus(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      return jsonObject.getString("mediaStatus");
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getMobThumbUrl(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      return jsonObject.getString("mobThumbUrl");
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getSourceMediaType(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      return jsonObject.getString("sourceMediaType");
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getStatusId(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      return jsonObject.getString("statusId");
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getStreamUrl(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      return jsonObject.getString("streamUrl");
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getCreatedAt(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      // createdAt is read as a long and formatted by MiscUtils.formatTimestamp.
      long date = jsonObject.getLong("createdAt");
      Date refDate = new Date(date);
      return MiscUtils.formatTimestamp(date);
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getTextTweet(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      String s = jsonObject.getString("textTweet");
      try {
        if (s.indexOf("http://") == -1) 
          return s.trim();
        // strip the first link from the text
        int urlStart = s.indexOf("http://");
        String sCopy = s.substring(urlStart, s.length());
        int spaceIndex = sCopy.indexOf(" ");
        // With no following space the end passed to delete is past the buffer; StringBuffer.delete
        // clamps it, so the link is cut through to the end of the text.
        if (spaceIndex == -1)
          spaceIndex = s.length();
        StringBuffer sb = new StringBuffer(s);
        sb.delete(urlStart, (urlStart + spaceIndex));
        return sb.toString().trim();
      } catch (Exception e) {
        return s.trim();
      }     
    } catch (AppException ne){
      return null;
    }
  }
  
  public final String getFileUrl(int index) {
    try {
      JsonObject jsonObject = statuses.getObject(index);
      return jsonObject.getString("fileUrl");
    } catch (AppException ne){
      return null;
    }
  }
  
  /**
   * Returns -1 rather than 0 when nothing is parsed or after clear, which keeps "no data" apart
   * from an empty array.
   */
  public final int size() {
    if (statuses != null) {
      return statuses.size();
    } else {
      return -1;
    }
  }

  /**
   * Empties every status object's fields and the array's elements before dropping the references;
   * failures are only printed.
   */
  public final void clear() {
    try {
      if (statuses != null) {
        JsonObject jsonObject = null;
        for (int i = 0; i < statuses.size(); i++) {
          jsonObject = statuses.getObject(i);
          jsonObject.fields.clear();
          jsonObject.fields = null;
          jsonObject = null;
        }
        statuses.elements.removeAllElements();
        statuses = null;
      }
      if (response != null) {
        response.fields.clear();
        response.fields = null;
        response = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final String toString() {
    return response == null ? "" : response.toString();
  }

  
    public final void addListener(final BaseScreen bscreen) {
        listeners.addElement(bscreen);
    }

  /**
   * Each listener receives the same status value in the order it was added.
   */
  public final void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            IntListener bscreen = (IntListener) listeners.elementAt(i);
            bscreen.onValue(status);
        }
  }
  
}
