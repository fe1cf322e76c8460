/*
 * Restores saved entries for a screen's list-type widgets on this thread and binds them in. run
 * loads the entries stored under the screen title and widget text, and swaps each one for the
 * screen's known entry with the same key, keeping the saved value. It then records the widget and
 * its entries in the screen's parallel loaded vectors and calls the bind method for the widget's
 * type.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

final class LoadModelsThread extends Thread {
    private final TemplateScreen screen;
    private final int delayMs;

    LoadModelsThread(TemplateScreen screen, int delayMs) {
        this.screen = screen;
        this.delayMs = delayMs;
    }

    public final void run() {
        // Work happens only when nothing is loaded yet, a positive delay was passed, or the menu
        // tag is "3" or "7". Otherwise run returns without touching the screen. delayMs is used
        // only in this test.
        if (screen.loadedItems.isEmpty() || delayMs > 0 || screen.getMenu().getTag().equals("3") || screen.getMenu().getTag().equals("7")) {
            // The widget count is read once, so widgets added to screen.items during the loop are
            // not visited.
            int widgetCount = screen.items.size();
            for (int index = 0; index < widgetCount; ++index) {
                Widget widget;
                // Skips widgets whose hint starts with /res/, and any widget that is not a
                // ScrollableList, ListBox, Carousel or ItemCarousel.
                if ((widget = (Widget) screen.items.elementAt(index)).getHint().startsWith("/res/") || !(widget instanceof ScrollableList || widget instanceof ListBox || widget instanceof Carousel || widget instanceof ItemCarousel)) continue;
                try {
                    Vector entries;
                    // The store name joins the title and the widget text with an underscore: title
                    // Home and text News give Home_News. An empty result leaves the widget
                    // unregistered and unbound.
                    if ((entries = new NoteStore().loadNotes(new StringBuffer().append(screen.title).append("_").append(widget.getText()).toString())).size() > 0) {
                        // Replace stored entries with the matching known entries, carrying over the stored value
                        if (screen.slideItems != null && screen.slideItems.size() > 0) {
                            // Only the first non-empty list among slideItems, refreshItems,
                            // feedItems and listItems is used. For a stored key a with value 5,
                            // the known entry with key a gets value 5 and takes the stored slot.
                            // When several known entries share a key, the last one wins. Stored
                            // entries with no match stay as loaded.
                            for (int entryIndex = 0; entryIndex < entries.size(); ++entryIndex) {
                                ContentItem objectA = (ContentItem) entries.elementAt(entryIndex);
                                for (int branchIndex = 0; branchIndex < screen.slideItems.size(); ++branchIndex) {
                                    ContentItem objectB = (ContentItem) screen.slideItems.elementAt(branchIndex);
                                    if (!objectA.getKey().equals(objectB.getKey())) continue;
                                    objectB.setValue(objectA.getValue());
                                    entries.setElementAt(objectB, entryIndex);
                                }
                            }
                        } else if (screen.refreshItems != null && screen.refreshItems.size() > 0) {
                            for (int entryIndex = 0; entryIndex < entries.size(); ++entryIndex) {
                                ContentItem objectA = (ContentItem) entries.elementAt(entryIndex);
                                for (int branchIndex = 0; branchIndex < screen.refreshItems.size(); ++branchIndex) {
                                    ContentItem objectB = (ContentItem) screen.refreshItems.elementAt(branchIndex);
                                    if (!objectA.getKey().equals(objectB.getKey())) continue;
                                    objectB.setValue(objectA.getValue());
                                    entries.setElementAt(objectB, entryIndex);
                                }
                            }
                        } else if (screen.feedItems != null && screen.feedItems.size() > 0) {
                            for (int entryIndex = 0; entryIndex < entries.size(); ++entryIndex) {
                                ContentItem objectA = (ContentItem) entries.elementAt(entryIndex);
                                for (int branchIndex = 0; branchIndex < screen.feedItems.size(); ++branchIndex) {
                                    ContentItem objectB = (ContentItem) screen.feedItems.elementAt(branchIndex);
                                    if (!objectA.getKey().equals(objectB.getKey())) continue;
                                    objectB.setValue(objectA.getValue());
                                    entries.setElementAt(objectB, entryIndex);
                                }
                            }
                        } else if (screen.listItems != null && screen.listItems.size() > 0) {
                            for (int entryIndex = 0; entryIndex < entries.size(); ++entryIndex) {
                                ContentItem objectA = (ContentItem) entries.elementAt(entryIndex);
                                for (int branchIndex = 0; branchIndex < screen.listItems.size(); ++branchIndex) {
                                    ContentItem objectB = (ContentItem) screen.listItems.elementAt(branchIndex);
                                    if (!objectA.getKey().equals(objectB.getKey())) continue;
                                    objectB.setValue(objectA.getValue());
                                    entries.setElementAt(objectB, entryIndex);
                                }
                            }
                        }
                        // loadedItems and loadedItemData are appended together, so a widget and
                        // its entries share an index.
                        screen.loadedItems.addElement(widget);
                        screen.loadedItemData.addElement(entries);
                        // ScrollableList binds page data, ListBox binds feed data, and Carousel
                        // and ItemCarousel both bind slide data.
                        if (widget instanceof ScrollableList) {
                            screen.bindPageData(widget, entries);
                            continue;
                        }
                        if (widget instanceof ListBox) {
                            screen.bindFeedData(widget, entries);
                            continue;
                        }
                        if (widget instanceof Carousel) {
                            screen.bindSlideData(widget, entries);
                            continue;
                        }
                        if (!(widget instanceof ItemCarousel)) continue;
                        screen.bindSlideData(widget, entries);
                    }
                } catch (Exception exception) {
                    // On any failure, the record store under the same name is opened with create
                    // set to true and closed at once. Errors from that are ignored, and then the
                    // original exception is logged.
                    try {
                        RecordStore.openRecordStore(new StringBuffer().append(screen.title).append("_").append(widget.getText()).toString(), true).closeRecordStore();
                    } catch (Exception ignored) {
                    }
                    Logger.logError(new StringBuffer().append("@loadModels: ").append(exception.toString()).toString());
                }
            }
        }
    }
}
