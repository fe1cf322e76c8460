package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream byte by byte without checked exceptions.
 */
public final class ByteStreamReader {

	private InputStream in;

	public ByteStreamReader(InputStream in) {
		this.in = in;
	}

	// Returns the next byte (0-255), or -1 at the end of the stream or on error
	public final int read() {
		if (in == null) {
			return -1;
		}
		try {
			return in.read();
		} catch (IOException e) {
			return -1;
		}
	}

	public final void close() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		in = null;
	}
}
