/**
 * Parses a JSON response body and keeps only its "result" object, from which getScreenName reads
 * "screenName". getScreenName returns null if parse has not set json. If the body has no "result",
 * the "error" object's "errorMessage" is thrown inside an ApiException, and any other failure
 * becomes ApiException(1).
 */
public final class ApiResponse {
	public JsonObject json = null;

	  public String getScreenName(){
		  try{
		  return this.json.getString("screenName");
		  }catch (Exception e) {
			e.printStackTrace();
		return null;
		}

	  }

	  public void parse(byte[] responseBytes) throws ApiException  {
	    if (this.json == null) {
	      try {
	        this.json = new JsonObject(new String(responseBytes));
	      } catch (Exception e) {
	        throw new ApiException(1);
	      }
	    }

		  this.json = null;

	      try {
	        this.json = new JsonObject(new String(responseBytes));
	        Object result;

	        result = this.json.get("result");

	        if (result == JsonObject.MISSING) {

				JsonObject error = (JsonObject) this.json.get("error");
				String errorMessage = error.get("errorMessage").toString();
				throw new ApiException(new Exception(errorMessage));
			}

	        // From here on json is the inner result object, so getScreenName and toString work on
	        // that object, not the whole body.
	        this.json = this.json.getJsonObject("result");
	        return;
	      }
	      catch (ApiException e) {
	        throw e;
	      } catch (Exception e) {
	        throw new ApiException(1);
	      }
	  }

	  public String toString() {
	    return json.toString();
	  }

}
