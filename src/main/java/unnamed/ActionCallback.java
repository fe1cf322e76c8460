package unnamed;

import java.util.Date;

/**
 * A feed item as built by FeedParser, with the extra fields of a home widget record.
 */
public class ActionCallback extends ContentItem {

	private String subtitle = "";
	private String name = "";
	private int promoted;
	private String attribute1 = "";
	private String attribute2 = "";

	public ActionCallback() {
	}

	public ActionCallback(String id, String title, String description, String price, int promoted,
			String attribute1, String attribute2, String link, String category, String imageUrl, Date date) {
		setId(id);
		setTitle(title);
		setDescription(description);
		setPrice(price);
		this.promoted = promoted;
		this.attribute1 = attribute1;
		this.attribute2 = attribute2;
		setLink(link);
		setCategory(category);
		setImageUrl(imageUrl);
		setDate(date);
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
