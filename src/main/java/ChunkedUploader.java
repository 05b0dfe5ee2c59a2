import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Uploads a file in chunks, sending the progress to a listener to
 * report to the user.
 */
public final class ChunkedUploader implements Runnable
{
	/** Final name that would be given to the uploaded file*/
	public String fileName = "upload";

	/** generated id to upload the chunks*/
	public String mediaId = null;

	/** File Mime Type */
	public String contentType = "image/jpeg";

	/** File size */
	public long fileSize = 0;

	/** Base API URL */
	public String baseUrl = null;

	/**	Indicates the file has been completely uploaded. */
	public boolean uploadComplete = false;

	/**	Indicates current offset of chunk that being uploading. It's important for 
	appending the next chunk to the previous ones. */
	public long chunkOffset = 0;

	/**	Indicates what portion of file already been uploaded.
		Server side code sends this value into response. It tells how much of the file 
		the server has successfully received. */
	public long uploadedLength = 0;

	/**	Input stream for source file that being uploading */
	public InputStream inputStream = null;

	/**	After all file uploaded, server returns a result data. */
	public byte[] resultBytes = null;

	/**
	 * Upload progress listener
	 */
	public TwiteractClient progressListener = null;

	/** Text displayed while connecting to server */
	public String connectingText =  "Connecting...";	
	
	/** Text displayed while updating to server */
	public String updatingText =  "Updating...";	

	/** Text displayed while Processing post-upload */
	public String processingText =  "Processing...";	

	/** HTTP Connection reference. */
	public HttpConnection httpConnection = null;

	/** Upload connection inputStream */
	public InputStream responseInput = null;
	
	/** Upload connection outputStream */
	public OutputStream responseOutput = null;

	/** Cancelled from outside */
	public boolean cancelled = false;

	//-----------------------------------------------------------------------
    // public methods
    //-----------------------------------------------------------------------
    public ChunkedUploader()
    {
    }

	public final byte[] upload() throws ApiException
	{
		progressListener.showStatus(connectingText);

		try
		{
		// step #1
		// request a media id from the server which we will use to upload chunks
		initUpload(fileName, contentType);

		// step #2
		// start uploading the chunks
		while(!uploadComplete)
		{
			uploadChunk(mediaId, fileSize, chunkOffset, 32 * 1024);
		}

		progressListener.setProgress(100);
		progressListener.showStatus(processingText);
		}
		finally
		{
		// Reset the flags
        uploadComplete = false;
        uploadedLength = 0;
        chunkOffset = 0;
        
        try
		{
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
		}
		catch (Exception e) 
		{
		}
		}
		
		return resultBytes;
	}

	//------------------------------------------------------------------------

	/**
     * Initiates upload.
     * Creates HTTP connection, make request to the server.
     * In case of success, retrieve and store the media id. Otherwise error number is determined. 
     */
    private void initUpload(String fileName, String contentType) throws ApiException
    {
        try
        {
            //This is to retrieve a mediaId from server which is used for subsequent uploads
            String url = baseUrl + "/initChunkUpload/fileName/" + fileName;

            httpConnection = (HttpConnection)Connector.open(url);

            httpConnection.setRequestMethod(HttpConnection.POST);

            httpConnection.setRequestProperty("Content-Type", contentType);

            httpConnection.setRequestProperty("Content-Length", "0");

			int responseCode = httpConnection.getResponseCode();

			// Check if user has cancelled the upload
            if (cancelled)
            {
                throw new InterruptedIOException();
            }

			switch(responseCode)
			{
				case HttpConnection.HTTP_OK:

					// Check if user has cancelled the upload
					if (cancelled)
					{
						throw new InterruptedIOException();
					}

					byte[] data = new byte[512];

                    int ch;

					responseInput = ((InputConnection)httpConnection).openDataInputStream();

					StringBuffer b = new StringBuffer();

					while ((ch = responseInput.read(data)) != -1)
					{
						b.append(new String(data, 0, ch));
					}

                    // Check if user has cancelled the upload
                    if(cancelled)
                    {
                        throw new InterruptedIOException();
                    }

					JsonObject json = new JsonObject(b.toString());					
					mediaId = ((JsonObject)json.get("result")).get("mediaId").toString();

					// Close the inputStream & HTTP connection
					responseInput.close();
					httpConnection.close();
					responseInput = null;
					httpConnection = null;

					break;

				default:
					throw new ServerException(responseCode);
			}
        }
        catch (InterruptedIOException ex)
        {
            ex.printStackTrace();
            throw new ApiException(10);
        }
        catch (ServerException ex)
        {
            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(6);
            }
        }
        catch (ConnectionNotFoundException ex)
        {
            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(1);
            }
        }
        catch (IOException ex)
        {
            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(1);
            }
        }
        catch (Exception ex)
        {
            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(1);
            }
        }
        finally
        {
            // Close the connection at all costs
            try
            {
                // Close the input stream first
                if(responseInput != null)
                {
                    responseInput.close();
                }
                responseInput = null;
				// Close the HTTP connection then
				if(httpConnection != null)
				{
					httpConnection.close();
				}
                httpConnection = null;
            }
            catch (Exception e) 
            {
            }
        }
    }

	/**
     * Uploads data chunk to the server.
     * @param mediaId id returned by the server when the upload was started
     * @param fileSize total size of the file
     * @param chunkOffset offset of this chunk in the file
     * @param chunkLength maximum length of this chunk
     */
	private void uploadChunk(String mediaId, long fileSize, long chunkOffset, long chunkLength) throws ApiException
	{
		int progress = (int)((chunkOffset*100)/fileSize);
		progressListener.showStatus(updatingText);
		progressListener.setProgress(progress);

		if ((fileSize - uploadedLength) <= (chunkLength))
		{
			chunkLength = fileSize - uploadedLength;
		}

		try
        {
            String url = baseUrl + "/chunkUpload/mediaId/" + mediaId + "/fileSize/" + fileSize + "/chunkOffset/" + chunkOffset + "/chunkLength/" + chunkLength;

            httpConnection = (HttpConnection)Connector.open(url);

			httpConnection.setRequestProperty("Content-Type", contentType);

			httpConnection.setRequestProperty("Content-Length", "" + chunkLength);

            httpConnection.setRequestMethod(HttpConnection.POST);

            // Check if user has cancelled the upload
            if (cancelled)
            {
                throw new InterruptedIOException();
            }

			responseOutput = ((OutputConnection)httpConnection).openOutputStream();
            Logger.log("output "+responseOutput);

			byte[] chunkData = new byte[(int)chunkLength];

			new DataInputStream(inputStream).readFully(chunkData);

            responseOutput.write(chunkData, 0, chunkData.length);

            responseOutput.flush();
            responseOutput.close();

			int responseCode = 0;

            Logger.log("httpcon = "+httpConnection);
            if(httpConnection!=null)
            {
                responseCode = httpConnection.getResponseCode();
                Logger.log("responseCode = "+responseCode);

            }
            else
            {
                throw new InterruptedIOException();
            }

			switch(responseCode)
			{
				case HttpConnection.HTTP_OK:

					// Check if user has cancelled the upload
					if (cancelled)
					{
						throw new InterruptedIOException();
					}

                    responseInput = ((InputConnection)httpConnection).openDataInputStream();

					byte[] data = new byte[512];

					int ch;
					StringBuffer b = new StringBuffer();
					while (((ch = responseInput.read(data)) != -1) && !cancelled)
					{
						b.append(new String(data, 0, ch));
					}

                    // Check if user has cancelled the upload
                    if(cancelled)
                    {
                        throw new InterruptedIOException();
                    }

					JsonObject json = new JsonObject(b.toString());

					// check uploadedFileLength here
					this.uploadedLength = Integer.parseInt(((JsonObject)json.get("result")).get("uploadedFileLength").toString());

					// update chunk offset with fileLength per server response
					if (this.uploadedLength > 0)
					{
						this.chunkOffset = uploadedLength;
					}					

					// update uploadComplete flag here
					if (this.uploadedLength == fileSize)
					{
						this.uploadComplete = true;
						resultBytes = json.toString().getBytes();
					}

					// Close the inputStream & HTTP connection
					responseInput.close();
					httpConnection.close();
					responseInput = null;
					httpConnection = null;

					break;

				default:
					throw new ServerException(responseCode);
			}
        }
        catch (InterruptedIOException ex)
        {
            Logger.log("intter = "+ex.toString());

            ex.printStackTrace();
            throw new ApiException(10);
        }
        catch (IllegalStateException ex)
        {
            Logger.log("illl = "+ex.toString());

            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(10);
            }
        }
        catch (ServerException ex)
        {
            Logger.log("serverex = "+ex.toString());

            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(6);
            }
        }
        catch (ConnectionNotFoundException ex)
        {
            Logger.log("con not found = "+ex.toString());

            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(1);
            }
        }
        catch (IOException ex)
        {
            Logger.log("ioe = "+ex.toString());

            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(1);
            }
        }
        catch (Exception ex)
        {
            Logger.log("ex = "+ex.toString());
            if (cancelled)
            {
                throw new ApiException(10);
            }
            else
            {
                ex.printStackTrace();
                throw new ApiException(1);
            }
        }
        finally
        {
            Logger.log("finally");

            // Close the connection at all costs
            try
            {
                // Close the input stream first
                if(responseInput != null)
                {
                    responseInput.close();
                }
                responseInput = null;
				// Close the HTTP connection then
				if(httpConnection != null)
				{
					httpConnection.close();
				}
                httpConnection = null;
				// Close the output stream then
				if (responseOutput != null)
				{
					responseOutput.close();
					responseOutput = null;
				}
            }
            catch (Exception e) 
            {
            }
        }
	}

	/**
     * Cancels upload process.
     */
    public final void cancel()
    {
        cancelled = true;

        try
        {
                // Close the input stream first
                if(responseInput != null)
                {
                    responseInput.close();
                }
                responseInput = null;
				// Close the HTTP connection then
				if(httpConnection != null)
				{
					httpConnection.close();
				}
                httpConnection = null;
				// Close the output stream then
				if(responseOutput != null)
				{
					responseOutput.close();
					responseOutput = null;
				}
				// Close the file stream then
				if (inputStream != null)
				{
					inputStream.close();
					inputStream = null;
				}

				// Reset the flags
				uploadComplete = false;
				uploadedLength = 0;
				chunkOffset = 0;
        }
        catch (Exception e) 
        {
        }
    }
    
	public final void run()
	{
	}

	public final void release()
    {
        fileName = null;
		mediaId = null;
		contentType = null;
		baseUrl = null;
		inputStream = null;
		resultBytes = null;
		progressListener = null;
		connectingText = null;
		updatingText = null;
		processingText = null;
		httpConnection = null;
		responseInput = null;
		responseOutput = null;
    }
}
