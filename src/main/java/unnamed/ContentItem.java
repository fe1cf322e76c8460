package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Image;

/**
 * A feed item (title, description, link...) as parsed from a feed or stored in a NoteStore.
 */
public class ContentItem {

	// 0: saving a note replaces its old record
	public static int mode;

	private String id = "-1";
	private String title = "";
	private String description = "";
	private String price = "";
	private String link = "";
	private String category = "";
	private String imageUrl = "";
	private String subtitle = "";
	private String dateText = "";
	private Date date;
	private Image image;

	public ContentItem() {
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getBody() {
		return description;
	}

	public final void setBody(String body) {
		this.description = body;
	}

	public final String getPrice() {
		return price;
	}

	public final void setPrice(String price) {
		this.price = price;
	}

	public final String getLink() {
		return link;
	}

	public final void setLink(String link) {
		this.link = link;
	}

	public final void setUrl(String url) {
		this.link = url;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final void setIcon(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final String getPath() {
		return imageUrl;
	}

	public final Date getDate() {
		return date;
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	// The date as shown in a list ("5 min ago")
	public final String getDateText() {
		return dateText;
	}

	public final void setDateText(String dateText) {
		this.dateText = dateText;
	}

	// Image loaders read the item's image path as its url
	public final String getUrl() {
		return imageUrl;
	}

	// LoadModelsThread matches stored and fresh items by title and carries over the stored body
	public final String getKey() {
		return title;
	}

	public final String getValue() {
		return description;
	}

	public final void setValue(String value) {
		this.description = value;
	}
}
