package unnamed;

/**
 * Application settings, stored by ChannelStore in "~S5".
 */
public final class AppSettings {

	/**
	 * Shown and edited through the Settings page field tagged {synctime}.
	 */
	public int syncTime;
	/**
	 * Caps how many items a list or carousel shows while no search text is set.
	 */
	public int fetchSize;
	public boolean cacheEnabled;
	public int cacheSize;
	public boolean rememberLogin;
	public boolean loadImages;
	// RMS record id of the settings record
	public int recordId;
}
