/*
 * Fetches text over HTTP, or from a bundled resource when the address starts with "/", and returns
 * it as a string or hands the stream to a Callback. get, request and post all go through send with
 * a chosen method. send adds a cookie and Basic credentials from static state and stores any
 * cookie the server returns for the next call. openStream returns a raw stream for the caller to
 * read. Checked exceptions leave the undeclared signatures through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.obrora.app.MainController;

public final class HttpFetcher extends NetworkBase {
	
	/**
	 * Running total of characters read by send when no callback is given, shared by all instances.
	 */
	private static long totalBytes = 0;
	
    public HttpFetcher(MainController controller) {
	}
    
    public final String get(String address) throws IOException {
		return send(address, null, "GET", null);
	}
    
    public final String request(String address, Callback callback) throws IOException {
		// POST when "Listener" appears past the address's first character, otherwise GET.
		String postingMethod = ((address.indexOf("Listener") > 0) ? "POST" : "GET");
		return send(address, callback, postingMethod, null);
	}

	public final String post(String address, Callback callback) {
		return send(address, callback, "POST", null);
	}

    // Sends a request (or loads a resource for paths starting with "/") and returns the body,
    // unless a callback consumes the stream instead
	private static String send(String address, Callback callback, String postingMethod, byte[] byteBuffer) {
		try {
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		String result = "";

		try {
			if (!address.startsWith("/")) {
				
				String postCommand = "";
				
				if (address.indexOf("|") >= 0) {
	            	postCommand = address.substring(address.indexOf("|")+1, address.length());
	            }
	            
	            if (address.indexOf("|") >= 0) {
	            	address = address.substring(0, address.indexOf("|")); 
	            }

	            // Only spaces are percent-encoded.
	            address = StringUtils.replace(address, " ", "%20");
	            
	            httpConnection = (HttpConnection) Connector.open(address);
	            httpConnection.setRequestMethod(postingMethod);
	            // Starts at 0 and is replaced by the body length for non-GET requests.
	            httpConnection.setRequestProperty("Content-Length", "0");
	            httpConnection.setRequestProperty("Connection", "close");
	            httpConnection.setRequestProperty("Pragma","no-cache");
	            httpConnection.setRequestProperty("Content-Language","en-US");
	            
	            if (cookie != null && cookie.length() > 0) {
	            	httpConnection.setRequestProperty("Cookie", cookie);
	            }
	            
	            // Basic authentication with username:password in Base64, sent only when a username
	            // is set.
	            if (username.length() > 0) {
	            	Base64Encoder base64Encoder = new Base64Encoder();
					String credentials = username + ":" + password;
					String encodedCredentials = base64Encoder.encode(credentials.getBytes());
					httpConnection.setRequestProperty("Authorization", "Basic " + encodedCredentials);
	            }

				// GET opens only the input stream; other methods write the body first, then read
				// the response.
				if (postingMethod.equals("GET")) {
					inputStream = httpConnection.openInputStream();
				} else {
					httpConnection.setRequestProperty("X-If-No-Redirect", "true");
					byte[] body = String.valueOf(postCommand).getBytes();
					httpConnection.setRequestProperty("Content-Length", String.valueOf(body.length));
					outputStream = httpConnection.openOutputStream();
					outputStream.write(body);
					inputStream = httpConnection.openInputStream();
				}
				
				String cookieHeader;
				// Keeps the name=value part before the first ';' and replaces the stored cookie
				// for later requests.
				if ((cookieHeader = httpConnection.getHeaderField("Set-cookie")) != null) {
					int separator = cookieHeader.indexOf(';');
					cookie = separator >= 0 ? cookieHeader.substring(0, separator) : cookieHeader;
				}
				
			} else {
				inputStream = address.getClass().getResourceAsStream(address);
			}

			ByteStreamReader byteReader = new ByteStreamReader(inputStream);
			// Each byte becomes one char, so multi-byte encodings are not decoded.
			if (callback == null) {
				StringBuffer bytes = new StringBuffer();
				
				int b;
				while( (b = byteReader.read()) != -1 ) {
					bytes.append((char)b);
				}
				
				result = bytes.toString();
				totalBytes += result.length();
				
			} else {
				// The callback reads the stream and the returned string stays empty.
				callback.parse(byteReader);
			}
			
		} catch (IOException e) {
			Logger.logError(e.toString());
			throw e;
			
		} catch (OutOfMemoryError error) {
			// Logged, collection requested twice, then rethrown.
			Logger.logError(error.toString());
			java.lang.System.gc();
			java.lang.System.gc();
			throw error;
			
		} finally {
			// Clean up streams 
			if (inputStream != null) {
				inputStream.close();
			}
			
			if (httpConnection != null) {
				httpConnection.close();
			}
			
			if (outputStream != null) {
				outputStream.close();
			}
		}
		
		return result;
		} catch (Throwable t) {
			// Passes any throwable on unchanged, including IOException, although send declares
			// none.
			throw rethrow(t);
		}
	}
	
	/**
	 * Returns an open stream and closes nothing; the caller reads and closes it. Failures are
	 * rethrown as an Exception carrying the original error's text.
	 */
	public static InputStream openStream(String address) {
		try {
		InputStream inputStream = null;
		HttpConnection httpConnection = null;

		try {
			if (!address.startsWith("/")) {
				httpConnection = (HttpConnection) Connector.open(address);
				httpConnection.setRequestMethod("GET");
				inputStream = httpConnection.openInputStream();
			} else {
				inputStream = address.getClass().getResourceAsStream(address);
			}
			
		} catch (Exception e) {
            throw new Exception("Error while accessing site: " + e.toString());
        }
		
		return inputStream;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so the original throwable is thrown as is; the
		// return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
	
}
