/*
 * Reads a tag stream from a ByteStreamReader, builds widgets from it, links them into a tree and
 * hands the resulting list to the owning screen. An element tag such as "Button" or "Bt" creates a
 * new widget and makes it current. The attribute tags that follow set properties on that current
 * widget, and a font tag appends it to the list. Once the stream ends, a second pass matches each
 * widget's parent placeholder title against every ItemGroup's title and attaches children
 * according to the group's type. If reading fails, the partial list is still given to a HomeScreen
 * or TemplateScreen before the error is rethrown, and the reader is closed in every case.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

/**
 * Parses screen descriptors into widget trees.
 */
public final class WidgetParser implements Callback {
    /**
     * Created anew by each parse call; close() releases it, and before the first parse it is null,
     * so close() then does nothing.
     */
    private TagReader reader;
    /**
     * Fresh per parse call; turns layout specs into numbers and expands bracketed placeholders in
     * url and icon values.
     */
    private SpecDecoder decoder;
    private Screen screen;
    /**
     * Passed unchanged to the TagReader constructor.
     */
    private boolean isLocalFile;
    /**
     * Name of the last element tag seen. It stays set while attribute tags are read, which is how
     * those attributes reach the current widget. Starting as "" means attribute tags before any
     * element tag are ignored. Being a field, it keeps its value between parse calls on the same
     * instance.
     */
    private String currentTag = "";

    /**
     * Only stores its arguments; no reading happens until parse is called.
     */
    public WidgetParser(Screen screen, boolean isLocalFile) {
        this.screen = screen;
        this.isLocalFile = isLocalFile;
    }

    /**
     * Called from parse's finally block, so the reader is released whether reading ends normally
     * or with an error.
     */
    public final void close() {
        if (reader != null) {
            reader.close();
        }
    }

    /**
     * Single pass over the tags to build the flat widget list, then a linking pass over that list,
     * then delivery to the screen. The result is not returned; it reaches the screen through
     * setItems.
     */
    public final void parse(ByteStreamReader source) {
        // Widgets are added in the order their font tag is read, and the linking pass depends on
        // that order, for example a ScrollableList directly followed by its ListRow.
        Vector items = new Vector();
        try {
            reader = new TagReader(source, isLocalFile);
            decoder = new SpecDecoder();
            // Never reassigned, so every constructor below that takes it receives an empty
            // caption; visible text comes later from the text attribute.
            String currentText = "";
            // Counts stored widgets and is reported to a TemplateScreen as progress, so after the
            // third font tag it reports 3.
            int widgetCount = 0;
            Widget current = null;

            // Reads until readTag returns 0; each iteration handles exactly one tag name.
            while (reader.readTag() != 0) {
                String tag = reader.getTagName();

                // Each element type has a long and a short name. Matching one replaces current, so
                // a widget whose description never reached a font tag is dropped without being
                // stored.
                if (tag.equals("Button") || tag.equals("Bt") || tag.equals("Component") || tag.equals("Cm") || tag.equals("Container") || tag.equals("Ct") || tag.equals("ChatBox") || tag.equals("Cb") || tag.equals("Choice") || tag.equals("Ch") || tag.equals("Label") || tag.equals("Lb") || tag.equals("SectionNavigator") || tag.equals("Sn") || tag.equals("SlideMenu") || tag.equals("Sm") || tag.equals("iPhoneMenu") || tag.equals("Pm") || tag.equals("Movie") || tag.equals("Mo") || tag.equals("Table") || tag.equals("Tb") || tag.equals("TableRow") || tag.equals("Tr") || tag.equals("PanelSeries") || tag.equals("Ps") || tag.equals("PanelRow") || tag.equals("Pr") || tag.equals("TextField") || tag.equals("Tf") || tag.equals("TextPane") || tag.equals("Tp") || tag.equals("ScrollView") || tag.equals("Sv")) {
                    currentTag = tag;

                    if (tag.equals("Button") || tag.equals("Bt")) {
                        // The if blocks below are independent, but each element name matches only
                        // one of them, so exactly one widget is built.
                        current = new MenuButton(currentText);
                    }
                    if (tag.equals("Component") || tag.equals("Cm")) {
                        current = new Widget();
                    }
                    if (tag.equals("ChatBox") || tag.equals("Cb")) {
                        // Built with a fixed argument of 100.
                        current = new ChatList(100);
                    }
                    if (tag.equals("TableRow") || tag.equals("Tr")) {
                        current = new ListRow(new String[]{""});
                    }
                    if (tag.equals("Table") || tag.equals("Tb")) {
                        // Row size derived from the caption font: a font height of 14 gives 17.
                        // The scroll arrow images are loaded from bundled resources.
                        current = new ScrollableList(MainScreen.captionFont.getHeight() + 3, false);
                        ((ScrollableList) current).setArrowImages(new Image[]{
                                ImageLoader.loadImage("/res/scroll_up.png", true),
                                ImageLoader.loadImage("/res/scroll_down.png", true)
                        });
                    }
                    if (tag.equals("PanelRow") || tag.equals("Pr")) {
                        // Starts with a single empty string; contents come from later attributes
                        // or linking.
                        current = new ColumnItem(new String[]{""});
                    }
                    if (tag.equals("PanelSeries") || tag.equals("Ps")) {
                        current = new ListBox();
                    }
                    if (tag.equals("SectionNavigator") || tag.equals("Sn")) {
                        // Starts with no image argument and an empty string array; tabs are sized
                        // by the windowSize attribute.
                        current = new TabBar(currentText, null, new String[0]);
                    }
                    if (tag.equals("Container") || tag.equals("Ct")) {
                        current = new ItemGroup(currentText);
                    }
                    if (tag.equals("Choice") || tag.equals("Ch")) {
                        current = new CheckListItem(
                                ImageLoader.loadImage("/res/offImage.png", true),
                                ImageLoader.loadImage("/res/onImage.png", true),
                                new String[0]);
                    }
                    if (tag.equals("Label") || tag.equals("Lb")) {
                        current = new IconLabel(currentText, false);
                    }
                    if (tag.equals("SlideMenu") || tag.equals("Sm")) {
                        // Starts with no labels or groups; the linking pass fills both through
                        // addLabel and addItem.
                        current = new Carousel(currentText, new String[0], new ItemGroup[0]);
                    }
                    if (tag.equals("iPhoneMenu") || tag.equals("Pm")) {
                        current = new ItemCarousel(currentText, new String[0], new Image[0]);
                    }
                    if (tag.equals("ScrollView") || tag.equals("Sv")) {
                        // All three trailing arguments are null; the linking pass attaches a
                        // Playback child through attachPlayer.
                        current = new PlaybackSlider(currentText, null, null, null);
                    }
                    if (tag.equals("TextPane") || tag.equals("Tp")) {
                        current = new PageView();
                    }
                    if (tag.equals("TextField") || tag.equals("Tf")) {
                        // Built with a fixed argument of 255.
                        current = new InputField(255);
                    }
                    if (tag.equals("Movie") || tag.equals("Mo")) {
                        // Gets a fixed frame size, speeds and looping before any attribute is
                        // read, and onUpdate runs once right away; the linking pass later adds one
                        // frame per child.
                        current = new SpriteAnimator(screen, currentText);
                        ((SpriteAnimator) current).setFrameSize(8, 32);
                        ((SpriteAnimator) current).setSpeedX(2);
                        ((SpriteAnimator) current).setSpeedY(5);
                        ((SpriteAnimator) current).setLooping(true);
                        ((SpriteAnimator) current).onUpdate();
                    }
                }

                // Runs for every tag once an element tag has been seen, including the element tag
                // itself. That is harmless because equals is case-sensitive: "Pr" (PanelRow) and
                // "pr" (parent) stay distinct, and no element name equals an attribute name.
                if (currentTag.equals("Button") || currentTag.equals("Bt") || currentTag.equals("Component") || currentTag.equals("Cm") || currentTag.equals("Container") || currentTag.equals("Ct") || currentTag.equals("ChatBox") || currentTag.equals("Cb") || currentTag.equals("Choice") || currentTag.equals("Ch") || currentTag.equals("Label") || currentTag.equals("Lb") || currentTag.equals("SectionNavigator") || currentTag.equals("Sn") || currentTag.equals("SlideMenu") || currentTag.equals("Sm") || currentTag.equals("iPhoneMenu") || currentTag.equals("Pm") || currentTag.equals("Movie") || currentTag.equals("Mo") || currentTag.equals("Table") || currentTag.equals("Tb") || currentTag.equals("TableRow") || currentTag.equals("Tr") || currentTag.equals("PanelSeries") || currentTag.equals("Ps") || currentTag.equals("PanelRow") || currentTag.equals("Pr") || currentTag.equals("TextField") || currentTag.equals("Tf") || currentTag.equals("TextPane") || currentTag.equals("Tp") || currentTag.equals("ScrollView") || currentTag.equals("Sv")) {

                    // Any InputField whose id contains "password" in any case, such as
                    // "userPassword", gets edit state 1. A later dispMode tag can overwrite that
                    // state.
                    if (tag.equals("id")) {
                        current.setTag(reader.readContent());
                        if (current instanceof InputField && current.getTag().toLowerCase().indexOf("password") >= 0) {
                            ((InputField) current).setEditState(1);
                        }
                    }
                    if (tag.equals("text") || tag.equals("tx")) {
                        current.setText(reader.readContent());
                    }
                    // The dataSource value is stored through setHint.
                    if (tag.equals("dataSource") || tag.equals("ds")) {
                        current.setHint(reader.readContent());
                    }
                    // Each pass replaces the first "[name]" with entities.decode(name) and repeats
                    // while both brackets remain. For example, "a[x]b[y]" becomes "a" +
                    // decode("x") + "b[y]" and then has its second placeholder expanded.
                    if (tag.equals("url") || tag.equals("ur")) {
                        String content = reader.readContent();
                        while (content.indexOf("[") >= 0 && content.indexOf("]") >= 0) {
                            String refName = content.substring(content.indexOf("[") + 1, content.indexOf("]"));
                            content = content.substring(0, content.indexOf("[")) + decoder.entities.decode(refName) + content.substring(content.indexOf("]") + 1, content.length());
                        }
                        current.setSubtext(content);
                    }
                    // The raw spec string is kept on the widget alongside its decoded number;
                    // ypos, width and height below follow the same pattern.
                    if (tag.equals("xpos") || tag.equals("xx")) {
                        current.setXSpec(reader.readContent());
                        current.setPosX(decoder.decode(current.getXSpec()));
                    }
                    if (tag.equals("ypos") || tag.equals("yy")) {
                        current.setYSpec(reader.readContent());
                        current.setPosY(decoder.decode(current.getYSpec()));
                    }
                    if (tag.equals("width") || tag.equals("wd")) {
                        current.setWidthSpec(reader.readContent());
                        current.setWidth(decoder.decode(current.getWidthSpec()));
                    }
                    if (tag.equals("height") || tag.equals("hg")) {
                        current.setHeightSpec(reader.readContent());
                        current.setHeight(decoder.decode(current.getHeightSpec()));
                    }
                    // Colours are hex. Text up to and including the first "x" is dropped only when
                    // that "x" is past index 0, so "0xFF8800" becomes "FF8800", which is 16746496.
                    // A plain "FF8800" is parsed directly. A non-hex value throws, which ends
                    // reading through the Exception handler.
                    if (tag.equals("background") || tag.equals("bg")) {
                        String value = reader.readContent();
                        if (value.indexOf("x") > 0) {
                            value = value.substring(value.indexOf("x") + 1);
                        }
                        current.setNormalColor(Integer.parseInt(value, 16));
                    }
                    // Same hex rule as background; the colour goes to setSelectedColor.
                    if (tag.equals("focusBackground") || tag.equals("fb")) {
                        String value = reader.readContent();
                        if (value.indexOf("x") > 0) {
                            value = value.substring(value.indexOf("x") + 1);
                        }
                        current.setSelectedColor(Integer.parseInt(value, 16));
                    }
                    // Same hex rule; the colour goes to setPressedColor.
                    if (tag.equals("gradientBackground") || tag.equals("gb")) {
                        String value = reader.readContent();
                        if (value.indexOf("x") > 0) {
                            value = value.substring(value.indexOf("x") + 1);
                        }
                        current.setPressedColor(Integer.parseInt(value, 16));
                    }
                    // Same hex rule; the colour goes to setHoverColor.
                    if (tag.equals("barBackground") || tag.equals("bb")) {
                        String value = reader.readContent();
                        if (value.indexOf("x") > 0) {
                            value = value.substring(value.indexOf("x") + 1);
                        }
                        current.setHoverColor(Integer.parseInt(value, 16));
                    }
                    // Same hex rule; the colour goes to setBaseColor.
                    if (tag.equals("foreground") || tag.equals("fg")) {
                        String value = reader.readContent();
                        if (value.indexOf("x") > 0) {
                            value = value.substring(value.indexOf("x") + 1);
                        }
                        current.setBaseColor(Integer.parseInt(value, 16));
                    }
                    // Same hex rule; the colour goes to setActiveTextColor.
                    if (tag.equals("focusForeground") || tag.equals("ff")) {
                        String value = reader.readContent();
                        if (value.indexOf("x") > 0) {
                            value = value.substring(value.indexOf("x") + 1);
                        }
                        current.setActiveTextColor(Integer.parseInt(value, 16));
                    }
                    // Same hex rule; the colour goes to setBorderColor.
                    if (tag.equals("borderColor") || tag.equals("bc")) {
                        String value = reader.readContent();
                        if (value.indexOf("x") > 0) {
                            value = value.substring(value.indexOf("x") + 1);
                        }
                        current.setBorderColor(Integer.parseInt(value, 16));
                    }
                    // Flag attributes are true only for the integer 1; any other integer gives
                    // false, and non-numeric text throws. This one drives setVisible.
                    if (tag.equals("drawBorders") || tag.equals("db")) {
                        String value = reader.readContent();
                        current.setVisible(Integer.parseInt(value) == 1);
                    }
                    if (tag.equals("drawRoundBorders") || tag.equals("drb")) {
                        String value = reader.readContent();
                        current.setRounded(Integer.parseInt(value) == 1);
                    }
                    // Unlike the flags, the size goes through the spec decoder, just like the
                    // layout attributes.
                    if (tag.equals("roundBorderSize") || tag.equals("rbs")) {
                        String value = reader.readContent();
                        current.setCornerRadius(decoder.decode(value));
                    }
                    if (tag.equals("drawGradient") || tag.equals("dg")) {
                        String value = reader.readContent();
                        current.setGradientEnabled(Integer.parseInt(value) == 1);
                    }
                    // The forceGradient value drives setFlatFill.
                    if (tag.equals("forceGradient") || tag.equals("fdg")) {
                        String value = reader.readContent();
                        current.setFlatFill(Integer.parseInt(value) == 1);
                    }
                    // The focusable value drives setSelected.
                    if (tag.equals("focusable") || tag.equals("fc")) {
                        String value = reader.readContent();
                        current.setSelected(Integer.parseInt(value) == 1);
                    }
                    // The alignment flags from here to wrap, plus alwaysontop, each feed the
                    // setter called in their block, and those setter names differ from the tag
                    // names. Follow the setters, not the tags, when changing behaviour.
                    if (tag.equals("hcenter") || tag.equals("hc")) {
                        String value = reader.readContent();
                        current.setDisabled(Integer.parseInt(value) == 1);
                    }
                    if (tag.equals("hright") || tag.equals("hr")) {
                        String value = reader.readContent();
                        current.setHovered(Integer.parseInt(value) == 1);
                    }
                    if (tag.equals("vcenter") || tag.equals("vc")) {
                        String value = reader.readContent();
                        current.setClipped(Integer.parseInt(value) == 1);
                    }
                    if (tag.equals("vtop") || tag.equals("vt")) {
                        String value = reader.readContent();
                        current.setTransparent(Integer.parseInt(value) == 1);
                    }
                    if (tag.equals("vbottom") || tag.equals("vb")) {
                        String value = reader.readContent();
                        current.setCompact(Integer.parseInt(value) == 1);
                    }
                    if (tag.equals("alwaysontop") || tag.equals("aop")) {
                        String value = reader.readContent();
                        current.setFocusable(Integer.parseInt(value) == 1);
                    }
                    // The tag name is matched exactly as spelled here; its integer goes unchanged
                    // to setSelectedIndex.
                    if (tag.equals("interal") || tag.equals("ivl")) {
                        String value = reader.readContent();
                        current.setSelectedIndex(Integer.parseInt(value));
                    }
                    if (tag.equals("wrap") || tag.equals("wr")) {
                        String value = reader.readContent();
                        current.setClickable(Integer.parseInt(value) == 1);
                    }
                    if (tag.equals("extend") || tag.equals("ex")) {
                        String value = reader.readContent();
                        current.setOutlined(Integer.parseInt(value) == 1);
                    }
                    // Applies only to ScrollableList (step) or ListBox (spacing); for any other
                    // widget the content is not read.
                    if (tag.equals("columns") || tag.equals("cl")) {
                        String value;
                        if (current instanceof ScrollableList) {
                            value = reader.readContent();
                            ((ScrollableList) current).setStep(Integer.parseInt(value));
                        }
                        if (current instanceof ListBox) {
                            value = reader.readContent();
                            ((ListBox) current).setSpacing(Integer.parseInt(value));
                        }
                    }
                    // Decoded like a layout spec and passed with false to whichever of the four
                    // supported types current is; other types skip reading the content.
                    if (tag.equals("windowSize") || tag.equals("ws")) {
                        String value;
                        if (current instanceof ScrollableList) {
                            value = reader.readContent();
                            ((ScrollableList) current).setVisibleCount(decoder.decode(value), false);
                        }
                        if (current instanceof ListBox) {
                            value = reader.readContent();
                            ((ListBox) current).setVisibleCount(decoder.decode(value), false);
                        }
                        if (current instanceof CheckListItem) {
                            value = reader.readContent();
                            ((CheckListItem) current).setVisibleCount(decoder.decode(value), false);
                        }
                        if (current instanceof TabBar) {
                            value = reader.readContent();
                            ((TabBar) current).setTabCount(decoder.decode(value), false);
                        }
                    }
                    // Only InputField widgets read this value; it goes to setInputMode.
                    if (tag.equals("entryMode") || tag.equals("em")) {
                        if (current instanceof InputField) {
                            String value = reader.readContent();
                            ((InputField) current).setInputMode(Integer.parseInt(value));
                        }
                    }
                    // Overwrites any edit state set from an id containing "password", so the order
                    // of id and dispMode in the stream decides the result.
                    if (tag.equals("dispMode") || tag.equals("dm")) {
                        if (current instanceof InputField) {
                            String value = reader.readContent();
                            ((InputField) current).setEditState(Integer.parseInt(value));
                        }
                    }
                    if (tag.equals("focusImageAlways") || tag.equals("fia")) {
                        if (current instanceof InputField) {
                            String value = reader.readContent();
                            ((InputField) current).setFocused(Integer.parseInt(value) == 1);
                        }
                    }
                    // Three tag names share this block; the integer goes to setAlignment.
                    if (tag.equals("iconAlignment") || tag.equals("imageAlignment") || tag.equals("ia")) {
                        String value = reader.readContent();
                        current.setAlignment(Integer.parseInt(value));
                    }
                    // The orientation integer goes to setGradientDirection.
                    if (tag.equals("orientation") || tag.equals("or")) {
                        String value = reader.readContent();
                        current.setGradientDirection(Integer.parseInt(value));
                    }
                    // Decoded like a layout spec, then stored through setExtraSpacing.
                    if (tag.equals("padding") || tag.equals("pd")) {
                        String value = reader.readContent();
                        current.setExtraSpacing(decoder.decode(value));
                    }
                    // The path is loaded as given, with no placeholder expansion and no base URL
                    // prefix, unlike icon below.
                    if (tag.equals("bgImage") || tag.equals("bi")) {
                        String value = reader.readContent();
                        current.setFirstImage(ImageLoader.loadImage(value, false));
                    }
                    if (tag.equals("isRepeatBgImage") || tag.equals("irb")) {
                        String value = reader.readContent();
                        current.setTiled(Integer.parseInt(value) == 1);
                    }
                    // Placeholders are expanded as for url. Then any value that is neither a URL
                    // nor starts with "/" gets MainController.baseUrl prepended, so "img/a.png"
                    // becomes baseUrl + "img/a.png" while "/res/a.png" is kept.
                    if (tag.equals("icon") || tag.equals("ic")) {
                        String value = reader.readContent();
                        while (value.indexOf("[") >= 0 && value.indexOf("]") >= 0) {
                            String refName = value.substring(value.indexOf("[") + 1, value.indexOf("]"));
                            value = value.substring(0, value.indexOf("[")) + decoder.entities.decode(refName) + value.substring(value.indexOf("]") + 1, value.length());
                        }
                        if (!StringUtils.isUrl(value) && !value.startsWith("/")) {
                            value = MainController.baseUrl + value;
                        }
                        current.setImage(ImageLoader.loadImage(value, false));
                    }
                    // Only a Carousel reads this flag; it goes to setFocused.
                    if (tag.equals("isIconic") || tag.equals("icc")) {
                        if (current instanceof Carousel) {
                            String value = reader.readContent();
                            ((Carousel) current).setFocused(Integer.parseInt(value) == 1);
                        }
                    }
                    // The placeholder ItemGroup is made from the content and is set only when no
                    // parent exists yet, so the first parent tag wins. In this file it is read
                    // only by the linking pass, which compares its title.
                    if (tag.equals("parent") || tag.equals("pr")) {
                        if (current.getParent() == null) {
                            current.setParent(new ItemGroup(reader.readContent()));
                        }
                    }
                    // The font attribute closes a widget description; only then is the widget stored
                    if (tag.equals("font") || tag.equals("ft")) {
                        // An unrecognised font name leaves the font unchanged, but the widget is
                        // still stored.
                        String fontName = reader.readContent();
                        if (fontName.equals("MEDIUM_FONT") || fontName.equals("MF")) {
                            current.setFont(MainScreen.mediumFont);
                        } else if (fontName.equals("LARGE_FONT") || fontName.equals("LF")) {
                            current.setFont(MainScreen.largeBoldFont);
                        } else if (fontName.equals("BOLD_FONT") || fontName.equals("BF")) {
                            current.setFont(MainScreen.smallBoldFont);
                        } else if (fontName.equals("TEXTFIELD_FONT") || fontName.equals("TXF")) {
                            current.setFont(MainScreen.labelFont);
                        } else if (fontName.equals("TABLE_FONT") || fontName.equals("TBF")) {
                            current.setFont(MainScreen.captionFont);
                        }

                        // The Vector holds the same object, so attribute tags after the font tag
                        // still change the stored widget, while a second font tag would store it
                        // twice.
                        items.addElement(current);
                        widgetCount++;
                        // Progress is reported only to a TemplateScreen.
                        if (screen instanceof TemplateScreen) {
                            ((TemplateScreen) screen).updateProgress(widgetCount);
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // On memory exhaustion, the widgets built so far are still handed to the screen before
            // the error is rethrown. The linking pass is skipped, so those widgets arrive
            // unlinked.
            System.out.print(e.toString());
            System.gc();
            System.gc();
            if (screen instanceof HomeScreen) {
                ((HomeScreen) screen).setItems(items);
            } else if (screen instanceof TemplateScreen) {
                ((TemplateScreen) screen).setItems(items);
            }
            throw e;
        } catch (Exception e) {
            System.out.print(e.toString());
            if (screen instanceof HomeScreen) {
                ((HomeScreen) screen).setItems(items);
            } else if (screen instanceof TemplateScreen) {
                ((TemplateScreen) screen).setItems(items);
            }
            throw e;
        } finally {
            // Runs after either handler or after normal completion, before the linking pass
            // starts.
            close();
        }

        // Linking pass; it compares every ItemGroup with every item, so the work grows with the
        // square of the item count.
        try {
            int n = items.size();

            for (int i = 0; i < n; i++) {
                // The i + 1 < n guard keeps the look-ahead inside the list; only a ListRow stored
                // immediately after a ScrollableList becomes its focus item.
                if (i + 1 < n && items.elementAt(i) instanceof ScrollableList && items.elementAt(i + 1) instanceof ListRow) {
                    ((ScrollableList) items.elementAt(i)).setFocusItem((ListRow) items.elementAt(i + 1));
                }

                // Every stored item is a Widget; only ItemGroup items can act as parents.
                Widget parent = (Widget) items.elementAt(i);
                if (parent instanceof ItemGroup) {
                    ItemGroup parentGroup = (ItemGroup) parent;

                    for (int j = 0; j < n; j++) {
                        Widget child = (Widget) items.elementAt(j);

                        // Parents are matched purely by title equality, so a child whose parent
                        // title matches several groups is attached to each of them.
                        if (child.getParent() != null && child.getParent().getTitle().equals(parentGroup.getTitle())) {
                            // These two ifs are separate from the chain below, so a matching child
                            // of a Carousel or ListBox also reaches the final addChild branch.
                            if (parentGroup instanceof Carousel && child instanceof ItemGroup) {
                                ((Carousel) parentGroup).addLabel("");
                                ((Carousel) parentGroup).addItem((ItemGroup) child);
                            }
                            if (parentGroup instanceof ListBox && child instanceof ItemGroup) {
                                ((ListBox) parentGroup).addChild((ItemGroup) child);
                            }

                            // Each matching child becomes a new frame at the current frame count,
                            // with a start of delay + 5 and an end of delay + 120. The delay is
                            // then advanced by 120, so frames follow one another: from a delay of
                            // 0, the first runs from 5 to 120 and the second from 125 to 240. Some
                            // table entries and the vertical offset scale with canvas height; at
                            // 320 they are 5, 3, 2 and -24.
                            if (parentGroup instanceof SpriteAnimator) {
                                try {
                                    int delay = ((SpriteAnimator) parentGroup).getDelay();
                                    ((SpriteAnimator) parentGroup).addFrame(((SpriteAnimator) parentGroup).getFrameCount(), "Notification", null, child, "",
                                            new int[][]{{-15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, -2, -3, -5, -5, -10, -100},
                                            {0, screen.getCanvasHeight() / 60, screen.getCanvasHeight() / 60, screen.getCanvasHeight() / 60, screen.getCanvasHeight() / 100,
                                            screen.getCanvasHeight() / 160, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, 75, -(screen.getCanvasHeight() / 13), delay + 5, delay + 120, false);
                                    ((SpriteAnimator) parentGroup).setDelay(delay + 120);
                                } catch (Exception e) {
                                    // A failed frame is reported and skipped; onUpdate still runs
                                    // afterwards.
                                    System.out.print(e.toString());
                                }
                                ((SpriteAnimator) parentGroup).onUpdate();
                            } else if (parentGroup instanceof PlaybackSlider && child instanceof Playback) {
                                ((PlaybackSlider) parentGroup).attachPlayer((Playback) child);
                            } else {
                                // Default attachment for any group that is neither a
                                // SpriteAnimator nor a PlaybackSlider with a Playback child.
                                parentGroup.addChild(child);
                            }
                        }
                    }
                }
            }

            // HomeScreen is checked first; a screen of neither type never receives the list.
            if (screen instanceof HomeScreen) {
                ((HomeScreen) screen).setItems(items);
                return;
            }

            if (screen instanceof TemplateScreen) {
                ((TemplateScreen) screen).setItems(items);
                return;
            }
        } catch (Exception e) {
            // Errors in the linking pass are printed and not rethrown, and if one happens before
            // setItems the screen gets no list.
            System.out.print(e.toString());
        }
    }

    /**
     * Decodes a layout spec (xpos, width...) to a number; entities decodes [token] placeholders.
     */
    private static final class SpecDecoder {
        /**
         * Shared by the spec decoding below and by the placeholder expansion in parse.
         */
        final EntityDecoder entities = new EntityDecoder();

        /**
         * Delegates entirely to evaluate, so any rule for number formats lives there.
         */
        int decode(String spec) {
            return entities.evaluate(spec);
        }
    }
}
