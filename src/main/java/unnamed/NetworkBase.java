package unnamed;

/**
 * Session state shared by all requests: the cookie and the Basic credentials.
 */
public class NetworkBase {

	protected static String cookie;
	protected static String username = "";
	protected static String password = "";

	public NetworkBase() {
	}

	public static void setCredentials(String user, String pass) {
		username = user;
		password = pass;
	}
}
