package unnamed;

import java.util.Date;

/**
 * A feed item as built by FeedParser, also the record of a home widget (RecordStorage).
 * Its subtitle is stored as the record's artist and its name as the album.
 */
public class ActionCallback extends ContentItem {

	private String note = "";
	private String name = "";

	public ActionCallback() {
	}

	public ActionCallback(String id, String title, String description, String price, int promoted,
			String attribute1, String attribute2, String link, String category, String imageUrl, Date date) {
		setId(id);
		setTitle(title);
		// a feed's <name> is read as its title
		setName(title);
		setDescription(description);
		setPrice(price);
		setSubtitle(attribute1);
		this.note = attribute2;
		setLink(link);
		setCategory(category);
		setImageUrl(imageUrl);
		setDate(date);
	}

	public final String getNote() {
		return note;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getArtist() {
		return getSubtitle();
	}

	public final void setArtist(String artist) {
		setSubtitle(artist);
	}

	public final String getAlbum() {
		return name;
	}

	public final void setAlbum(String album) {
		this.name = album;
	}

	// The reply text of a one-item feed ("could not login")
	public final String getMessage() {
		return getDescription();
	}

	// The search token of a default widget entry
	public final String getHint() {
		return getCategory();
	}

	// The page's price text, e.g. "Credits 5"
	public final String getText() {
		return getPrice();
	}
}
