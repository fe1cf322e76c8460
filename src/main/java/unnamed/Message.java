package unnamed;

/**
 * The user's profile: its user name.
 */
public final class Message {

	private String username = "";

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getName() {
		return username;
	}

	public final String getValue() {
		return username;
	}
}
