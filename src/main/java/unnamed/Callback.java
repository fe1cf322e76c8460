package unnamed;

/**
 * A consumer of a fetched stream (FeedParser, WidgetParser).
 */
public interface Callback {

	void parse(ByteStreamReader reader);

	void close();
}
