/*
 * Performs one blocking HTTP GET or POST over the MIDP Generic Connection Framework and returns
 * the whole response body as bytes. Callers set url, method and headers, then call get or post.
 * openConnection turns those fields into a configured HttpConnection, and the body is read into
 * memory in 4096-byte chunks. A 302 redirect is followed by recursing with the Location URL, up to
 * five times per chain, and credential headers are removed when that URL has another origin. The
 * connection, input stream and cancelled flag are fields so that cancel can close the live
 * connection, and each step of get or post rechecks the flag.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * An abstraction over J2ME's HttpConnection API.
 * This is the base class for requests.
 */
public class HttpRequest {

  /** Recipient of the status messages */
  public TwiteractClient listener;
  /** Message displayed when starting the connection */
  public String connectingMessage = "Connecting...";
  /** Message displayed when starting to read data */
  public String loadingMessage = "Loading...";
  /** Message displayed after finishing to read data */
  public String waitMessage = "Please wait...";
  /** Headers to be sent with the request */
  public Hashtable headers = new Hashtable();
  /** URL to request */
  public String url = null;
  /** @see javax.microedition.io.HttpConnection#setRequestMethod(String) */
  public String method = HttpConnection.GET;

  /**
   * Set by cancel and never cleared by any method here, so the object stays cancelled. get and
   * post test it after each blocking step and inside the read loop.
   */
  public boolean cancelled = false;
  /**
   * Holds the connection of the call in progress so that cancel can close it. get and post store
   * openConnection's result here, and nested redirect calls overwrite it.
   */
  public HttpConnection connection;
  /**
   * Response stream of the call in progress, kept in a field for the same reason as connection. It
   * is closed by the finally blocks, before a redirect and by cancel.
   */
  public InputStream inputStream = null;
  
  /**
   * Number of 302 redirects followed in the current chain. It is shared across the recursive get
   * or post calls and set back to zero only after a body has been read.
   */
  public int redirectCount = 0;
  /** The number of times the request has been retried */
  public int retryCount = 0;

  /**
   * Sets a header value.
   * @param name header name
   * @param value header value
   */
  public final void setHeader(String name, String value) {
    // Replaces any earlier value for the same name, since Hashtable keys are unique. A null name
    // or value makes Hashtable.put throw NullPointerException.
    headers.put(name, value);
  }

  private void dropCredentialsOnOriginChange(String from, String to) {
    String target = origin(to);
    if (target != null && !target.equals(origin(from)) && headers != null) {
      headers.remove("Authorization");
      headers.remove("twiteract-api-access-token");
    }
  }

  private static String origin(String u) {
    if (u == null) return null;
    int start = u.indexOf("://");
    if (start < 0) return null;
    int end = start + 3;
    while (end < u.length()) {
      char ch = u.charAt(end);
      if (ch == '/' || ch == '?' || ch == '#') break;
      end++;
    }
    return u.substring(0, end).toLowerCase();
  }

  /**
   * Clears fields.
   */
  public void reset() {
    // The table is emptied before the field is dropped. Because headers becomes null, setHeader
    // and openConnection would then throw NullPointerException, so this object cannot send another
    // request.
    if (headers != null) headers.clear();
    headers = null;
    url = null;
    method = null;
    listener = null;
    connectingMessage = null;
    loadingMessage = null;
    waitMessage = null;
    connection = null;
    inputStream = null;
  }

  public final HttpConnection openConnection() throws Exception {
    try {
      // The third argument asks the implementation to raise exceptions on timeouts. READ_WRITE
      // mode lets post write a body on the same connection.
      HttpConnection c = (HttpConnection) Connector.open(this.url,
          Connector.READ_WRITE, true);
      // Headers and the method must be set while the connection is still in its setup state, that
      // is, before any stream is opened or the response code is read.
      for (Enumeration e = headers.keys(); e.hasMoreElements();) {
        String key = e.nextElement().toString();
        c.setRequestProperty(key, headers.get(key).toString());
      }
      c.setRequestMethod(method);
      return c;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Convenience method used to close the connection resources 
   * without having to catch any exception.
   * @param c request connection
   * @param out output stream
   * @param in input stream
   * @param buffer buffer that will retain the response
   */
  public static void closeQuietly(HttpConnection c, OutputStream out,
      InputStream in, ByteArrayOutputStream buffer) {
    // Each resource is closed in its own try, in the order out, in, connection, buffer, so a
    // failure on one does not stop the others. Any argument may be null.
    if (out != null) {
      try { out.close(); } catch (IOException ioe) { ; }
    }
    if (in != null) {
      try { in.close(); } catch (IOException ioe) { ; }
    }
    if (c != null) {
      try { c.close(); } catch (IOException ioe) { ; }
    }
    if (buffer != null) {
      try { buffer.close(); } catch (IOException ioe) { ; }
    }
  }

  /**
   * Executes a HTTP POST.
   * @param params parameters
   */
  public byte[] post(String params) throws Exception {
    OutputStream out = null;
    ByteArrayOutputStream buffer = null;
    try {
      connection = openConnection();

      // cancel may have run while Connector.open was blocking; stopping here avoids sending the
      // body.
      if (cancelled) throw new CancelledException("User cancelled the request");
      if (listener != null) {
        listener.showStatus(connectingMessage);
      }

      // Content-Length counts the bytes of params in the platform default encoding, which are the
      // same bytes written next.
      byte[] data = params.getBytes();
      connection.setRequestProperty("Content-Length", "" + data.length);
      out = ((OutputConnection) connection).openOutputStream();
      out.write(data);
      // The output stream is closed before getResponseCode, which sends the request and blocks
      // until the status line arrives.
      out.close();

      int responseCode = connection.getResponseCode();
      if (cancelled) throw new CancelledException("User cancelled the request");
      byte[] result;
      switch(responseCode) {
        case HttpConnection.HTTP_OK: /* do nothing */ break;
        // Only 302 is followed. Any status other than 200 and 302 becomes a ServerException.
        case HttpConnection.HTTP_MOVED_TEMP:
          if (redirectCount < 5) { // retry
            redirectCount++;
            // The current connection is closed before recursing, and the nested call reposts the
            // same params to the new URL and returns its result straight through. Starting from
            // redirectCount 0, five successive 302 replies are followed and the sixth is read as
            // the body.
            String location = connection.getHeaderField("Location");
            dropCredentialsOnOriginChange(this.url, location);
            this.url = location;
            HttpRequest.closeQuietly(connection, out, inputStream, null);
            result = post(params);
            return result;
          }
          /* Past the redirect limit the response body is read as it is */
          break;
        default: throw new ServerException(responseCode);
      }
      if (listener != null) {
        listener.showStatus(this.loadingMessage);
      }
      inputStream = ((InputConnection) connection).openInputStream();
      buffer = new ByteArrayOutputStream();

      // cancelled is tested after each read, so a cancel stops the loop after at most one more
      // chunk. The flag check below then discards the partial body.
      byte[] tmp = new byte[4096];
      int check = 0;
      while((check = inputStream.read(tmp)) != -1 && !cancelled) {
        buffer.write(tmp, 0, check);
      }

      if (listener != null) {
        listener.showStatus(this.waitMessage);
      }
      // Counters are cleared only after a complete read, so the next call starts a fresh redirect
      // and retry chain.
      this.redirectCount = 0;
      this.retryCount = 0;
      if (cancelled) throw new CancelledException("User cancelled the request");
      result = buffer.toByteArray();
      return result;
    } catch (InterruptedIOException iioe) {
      iioe.printStackTrace();
      if (cancelled) throw new CancelledException("User cancelled the request");
      throw iioe;
    } catch (ServerException se) {
      se.printStackTrace();
      throw se;
    } catch (ResourceException re) {
      re.printStackTrace();
      throw re;
    } catch (ConnectionNotFoundException cfe) {
      cfe.printStackTrace();
      // the retry limit is zero
      if (this.retryCount < 0) {
        this.retryCount++;
        HttpRequest.closeQuietly(connection, out, inputStream, buffer);
        return post(params);
      } else {
        // retryCount is cleared before rethrowing so that the next call counts from zero.
        this.retryCount = 0;
        throw cfe;
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      // the retry limit is zero
      if (this.retryCount < 0) {
        this.retryCount++;
        HttpRequest.closeQuietly(connection, out, inputStream, buffer);
        return post(params);
      } else {
        this.retryCount = 0;
        if (cancelled) throw new CancelledException("User cancelled the request");
        throw ioe;
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (cancelled) throw new CancelledException("User cancelled the request");
      throw e;
    } finally {
      // Runs on every exit, including after a nested redirect call has returned. By then the
      // connection field may refer to the nested call's connection, which is already closed;
      // closing a closed connection has no effect.
      HttpRequest.closeQuietly(connection, out, inputStream, buffer);
    }
  }

  /**
   * Executes a HTTP GET.
   */
  public byte[] get() throws Exception {
    // Follows the same sequence as post without a request body. Unlike post, a CancelledException
    // raised in the try is caught by the first handler and rethrown as it is.
    ByteArrayOutputStream buffer = null;
    try {
      connection = this.openConnection();
      if (cancelled) throw new CancelledException("User cancelled the request");
      if (listener != null) {
        listener.showStatus(connectingMessage);
      }

      int responseCode = connection.getResponseCode();
      if (cancelled) throw new CancelledException("User cancelled the request");
      byte[] result;
      switch(responseCode) {
        case HttpConnection.HTTP_OK: /* do nothing */ break;
        case HttpConnection.HTTP_MOVED_TEMP:
          if (this.redirectCount < 5) { // retry
            this.redirectCount++;
            String location = connection.getHeaderField("Location");
            dropCredentialsOnOriginChange(this.url, location);
            this.url = location;
            // The output-stream argument is null because a GET opens none.
            HttpRequest.closeQuietly(connection, null/*out*/, inputStream, null);
            result = get();
            return result;
          }
          /* Past the redirect limit the response body is read as it is */
          break;
        default: throw new ServerException(responseCode);
      }
      if (listener != null) {
        listener.showStatus(this.loadingMessage);
      }
      inputStream = ((InputConnection) connection).openInputStream();
      buffer = new ByteArrayOutputStream();
      byte[] tmp = new byte[4096];
      int check = 0;
      while((check = inputStream.read(tmp)) != -1 && !cancelled) {
        buffer.write(tmp, 0, check);
      }

      if (listener != null) {
        listener.showStatus(this.waitMessage);
      }
      this.redirectCount = 0;
      this.retryCount = 0;
      if (cancelled) throw new CancelledException("User cancelled the request");
      result = buffer.toByteArray();
      return result;
    } catch (CancelledException e) {
      e.printStackTrace();
      throw e;
    } catch (InterruptedIOException iioe) {
      iioe.printStackTrace();
      if (cancelled) throw new CancelledException("User cancelled the request");
      throw iioe;
    } catch (ServerException se) {
      se.printStackTrace();
      throw se;
    } catch (ResourceException re) {
      re.printStackTrace();
      throw re;
    } catch (ConnectionNotFoundException cfe) {
      cfe.printStackTrace();
      // the retry limit is zero
      if (this.retryCount < 0) {
        this.retryCount++;
        HttpRequest.closeQuietly(connection, null, inputStream, buffer);
        return get();
      } else {
        this.retryCount = 0;
        throw cfe;
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      // the retry limit is zero
      if (this.retryCount < 0) {
        this.retryCount++;
        HttpRequest.closeQuietly(connection, null, inputStream, buffer);
        return get();
      } else {
        this.retryCount = 0;
        if (cancelled) throw new CancelledException("User cancelled the request");
        throw ioe;
      }
    } catch (Exception e) {
      e.printStackTrace();
      if(cancelled) throw new CancelledException("User cancelled the request");
      throw e;
    } finally {
      HttpRequest.closeQuietly(connection, null, inputStream, buffer);
    }
  }

  /**
   * Cancels the request.
   */
  public final void cancel() {
    // The flag is set before anything is closed, so any exception the close causes in a thread
    // inside get or post is reported as a cancellation. Each field is nulled only if its close
    // succeeded.
    this.cancelled = true;
    if (this.connection != null) {
      try {
        this.connection.close();
        this.connection = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (this.inputStream != null) {
      try {
        this.inputStream.close();
        this.inputStream = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Restores the same defaults as the field initialisers, which reset sets to null.
   */
  public final void resetStatusMessages() {
    connectingMessage = "Connecting...";
    loadingMessage = "Loading...";
    waitMessage = "Please wait...";
  }
}
