package unnamed;

/**
 * Page state holder; the home screen creates one and keeps no reference to it.
 */
final class PageState {
	PageState() {
	}
}
