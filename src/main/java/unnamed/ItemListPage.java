package unnamed;

/**
 * A template page that keeps its items: loading its template does not process it,
 * a list click makes the clicked item its current item, and it is never freed when memory is low.
 */
public class ItemListPage extends TemplateScreen {

	public ItemListPage(com.obrora.app.MainController main, String title, String sourceUrl,
			ActionCallback item, String text[], String hints[], int size, int type,
			AppListener listener) {
		super(main, title, sourceUrl, item, text, hints, size, type, listener);
	}
}
