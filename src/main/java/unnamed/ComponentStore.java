/*
 * Stores UI widgets in an MIDP record store, one record per widget, and rebuilds them from it.
 * saveComponents writes each widget as a fixed sequence: type name, text, geometry, colours,
 * flags, type-specific ints, parent title, font key and optional pixel data. loadComponents reads
 * that sequence back in the same order, so a field added to one side must be added to the other at
 * the same position. Loading runs in two passes: first each record becomes a widget, then, with
 * the store closed, widgets are attached to the group whose title matches their saved parent
 * title. Record IDs are kept in each widget's index, which an update save uses to overwrite the
 * right record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Holds no state of its own; each call opens the named record store and closes it again through
 * closeStore, inherited from RecordStoreUtil.
 */
public final class ComponentStore extends RecordStoreUtil
{
	
	public ComponentStore()
	{
	}

	/**
	 * Returns one widget per readable record, in record ID order, after linking children to their
	 * parents. Records that fail to parse are logged and left out, and the load carries on. The
	 * store is created if it does not exist, in which case the result is an empty Vector.
	 */
	public final Vector loadComponents(final Screen mainScreen, final String recordName)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(recordName, true);
			Vector components = new Vector();
			DataInputStream aInputStream = null;
			ByteArrayInputStream bInputStream = null;
			// Shared read buffer, reused across records; it is replaced only when a record is
			// larger than it.
			byte data[] = new byte[250];
			try
			{
				if (store.getNumRecords() > 0)
				{
					bInputStream = new ByteArrayInputStream(data);
					aInputStream = new DataInputStream(bInputStream);
					// Walks every ID below getNextRecordID instead of counting records, because
					// deleted records leave gaps; IDs that do not exist, including 0, throw
					// InvalidRecordIDException and are skipped by the empty catch below.
					for (int i = 0; i < store.getNextRecordID(); i++)
					{
						try
						{
							int size = 0;
							// Example: a 400-byte record exceeds the 250-byte buffer, so a
							// 500-byte buffer is allocated and both streams are rebuilt over it,
							// since the old streams still wrap the old array.
							if ((size = store.getRecordSize(i)) > data.length)
							{
								data = new byte[size + 100];
								bInputStream = new ByteArrayInputStream(data);
								aInputStream = new DataInputStream(bInputStream);
							}
							//load the record
							store.getRecord(i, data, 0);
							// Rewinds to the start of the buffer; without this the next record
							// would be read from where the previous one stopped. Bytes past this
							// record's end may be left from an earlier, longer record, but parsing
							// stops at this record's last field.
							aInputStream.reset();
							
							Widget obj = null;
							
							String type = aInputStream.readUTF();
							String tag = aInputStream.readUTF();
							// Read to keep the stream aligned with the writer; the widget's index
							// is taken from the record ID further down.
							int index = aInputStream.readInt();
							String text = aInputStream.readUTF();
							String hint = aInputStream.readUTF();
							String subtext = aInputStream.readUTF();

							// Maps the saved type name back to a widget class, mirroring the names
							// written in saveComponents; several types get fixed defaults, such as
							// arrow images, empty item arrays and animation speeds, that the
							// stored fields do not cover. An unrecognised name leaves obj null, so
							// the first setter throws and the generic catch logs and drops the
							// record.
							if (type.equals("Button"))
								obj = new MenuButton(text);
							else if (type.equals("Table"))
							{
								// Row height is the caption font height plus 3 pixels.
								obj = new ScrollableList(MainScreen.captionFont.getHeight() + 3, false);
								((ScrollableList)obj).setArrowImages(new Image[]{
								  ImageLoader.loadImage("/res/scroll_up.png", true) ,
									ImageLoader.loadImage("/res/scroll_down.png", true)
								});
							}
							else if (type.equals("PanelSeries"))
								obj = new ListBox();
							else if (type.equals("SlideMenu"))
								obj = new Carousel(text, new String[] {}, new ItemGroup[] {});
							else if (type.equals("iPhoneMenu"))
								obj = new ItemCarousel(text, new String[] {}, new Image[] {});
							else if (type.equals("ScrollView"))
								obj = new PlaybackSlider(text, null, null, null);
							else if (type.equals("SectionNavigator"))
								obj = new TabBar(text, null, new String[] {});
							else if (type.equals("Movie"))
							{
								obj = new SpriteAnimator(mainScreen, text);
								((SpriteAnimator)obj).setFrameSize(8, 32);
								((SpriteAnimator)obj).setSpeedX(2);
								((SpriteAnimator)obj).setSpeedY(5);
								((SpriteAnimator)obj).setLooping(true);
								((SpriteAnimator)obj).onUpdate();
							}
							else if (type.equals("Container"))
								obj = new ItemGroup(text);
							else if (type.equals("ChatBox"))
								obj = new ChatList(100);
							else if (type.equals("Gradient"))
								obj = new HighlightButton();
							else if (type.equals("Choice"))
								obj = new CheckListItem(ImageLoader.loadImage("/res/offImage.png", true), ImageLoader.loadImage("/res/onImage.png", true), new String[] {});
							else if (type.equals("Label"))
								obj = new IconLabel(text, false);
							else if (type.equals("Map"))
								obj = new MapCursor();
							else if (type.equals("PanelRow"))
								obj = new ColumnItem(new String[] { "" });
							else if (type.equals("TableRow"))
								obj = new ListRow(new String[] { "" });
							else if (type.equals("TextPane"))
								obj = new PageView();
							else if (type.equals("TextField"))
								obj = new InputField(0xFF);
							else if (type.equals("Component"))
								obj = new Widget();
							
							obj.setTag(tag);
							// Uses the record ID so that a later saveComponents with update set
							// writes back to this same record.
							obj.setIndex(i);
							// Check-list items were saved with toDelimitedString, so their text
							// goes through the one-argument setText; every other widget uses the
							// two-argument form with false.
							if (obj instanceof CheckListItem)
								obj.setText(text);
							else
								obj.setText(text, false);
							obj.setHint(hint);
							obj.setSubtext(subtext);
							obj.setPosX(aInputStream.readInt());
							obj.setPosY(aInputStream.readInt());
							obj.setWidth(aInputStream.readInt());
							obj.setHeight(aInputStream.readInt());
							obj.setXSpec(aInputStream.readUTF());
							obj.setYSpec(aInputStream.readUTF());
							obj.setWidthSpec(aInputStream.readUTF());
							obj.setHeightSpec(aInputStream.readUTF());
							obj.setNormalColor(aInputStream.readInt());
							obj.setSelectedColor(aInputStream.readInt());
							obj.setPressedColor(aInputStream.readInt());
							obj.setHoverColor(aInputStream.readInt());
							obj.setBaseColor(aInputStream.readInt());
							obj.setActiveTextColor(aInputStream.readInt());
							obj.setBorderColor(aInputStream.readInt());
							// Booleans are stored as ints, 1 for true and 0 for false; any other
							// value reads as false.
							obj.setVisible(aInputStream.readInt() == 1);
							obj.setRounded(aInputStream.readInt() == 1);
							obj.setCornerRadius(aInputStream.readInt());
							obj.setGradientEnabled(aInputStream.readInt() == 1);
							obj.setFlatFill(aInputStream.readInt() == 1);
							obj.setSelected(aInputStream.readInt() == 1);
							obj.setDisabled(aInputStream.readInt() == 1);
							obj.setHovered(aInputStream.readInt() == 1);
							obj.setClipped(aInputStream.readInt() == 1);
							obj.setTransparent(aInputStream.readInt() == 1);
							obj.setCompact(aInputStream.readInt() == 1);
							obj.setExtraSpacing(aInputStream.readInt());
							obj.setFocusable(aInputStream.readInt() == 1);
							obj.setSelectedIndex(aInputStream.readInt());
							obj.setClickable(aInputStream.readInt() == 1);
							// Type-specific fields exist only for widgets of that type, so these
							// instanceof checks must cover the same types as the writer or every
							// later field shifts.
							if (obj instanceof ScrollableList)
								((ScrollableList)obj).setOutlined(aInputStream.readInt() == 1);
							if (obj instanceof ListBox)
								((ListBox)obj).setOutlined(aInputStream.readInt() == 1);
							if (obj instanceof ScrollableList)
								((ScrollableList)obj).setStep(aInputStream.readInt());
							if (obj instanceof ListBox)
								((ListBox)obj).setSpacing(aInputStream.readInt());
							if (obj instanceof ScrollableList)
								((ScrollableList)obj).setVisibleCount(aInputStream.readInt(), false);
							if (obj instanceof ListBox)
								((ListBox)obj).setVisibleCount(aInputStream.readInt(), false);
							if (obj instanceof CheckListItem)
								((CheckListItem)obj).setVisibleCount(aInputStream.readInt(), false);
							if (obj instanceof TabBar)
								((TabBar)obj).setTabCount(aInputStream.readInt(), false);
							if (obj instanceof InputField)
								((InputField)obj).setInputMode(aInputStream.readInt());
							if (obj instanceof InputField)
								((InputField)obj).setEditState(aInputStream.readInt());
							if (obj instanceof InputField)
								((InputField)obj).setFocused(aInputStream.readInt() == 1);
							obj.setAlignment(aInputStream.readInt());
							obj.setGradientDirection(aInputStream.readInt());
							obj.setTiled(aInputStream.readInt() == 1);
							if (obj instanceof Carousel)
								((Carousel)obj).setFocused(aInputStream.readInt() == 1);
							// Only the parent's title is stored, so the parent here is a
							// placeholder group carrying that title; the linking pass below
							// matches on title, not on object identity.
							obj.setParent(new ItemGroup(aInputStream.readUTF()));
							String fontStr = aInputStream.readUTF();
							// Font keys map to the shared fonts on MainScreen; NORMAL_FONT or any
							// other key leaves the widget's font unchanged.
							if (fontStr.equals("MEDIUM_FONT"))
								obj.setFont(MainScreen.mediumFont);
							else if (fontStr.equals("LARGE_FONT"))
								obj.setFont(MainScreen.largeBoldFont);
							else if (fontStr.equals("BOLD_FONT"))
								obj.setFont(MainScreen.smallBoldFont);
							else if (fontStr.equals("TEXTFIELD_FONT"))
								obj.setFont(MainScreen.labelFont);
							else if (fontStr.equals("TABLE_FONT"))
								obj.setFont(MainScreen.captionFont);

							Image normalImage = null;
							Image firstImage = null;
							// Both presence flags come before either image's data, as the writer
							// emits both flags first and then the pixels.
							int normalImageAvailable = aInputStream.readInt();
							int firstImageAvailable = aInputStream.readInt();
							if (normalImageAvailable == 1)
							{
								// Each image is stored as width, height, pixel count and then that
								// many ARGB ints; saveComponents writes w*h pixels, so the count
								// fills the array exactly. A 20 by 20 image thus adds 12 + 1600
								// bytes to the record, which is what usually forces the buffer to
								// grow.
								int w = aInputStream.readInt();
								int h = aInputStream.readInt();
								int size2 = aInputStream.readInt();
								int[] imageData = new int[w * h];
								for (int i2 = 0; i2 < size2; i2++)
								{
									imageData[i2] = aInputStream.readInt();
								}
								// The true flag keeps the alpha channel of the stored ARGB values.
								normalImage = Image.createRGBImage(imageData,w , h, true);
							}
							if (firstImageAvailable == 1)
							{
								int w = aInputStream.readInt();
								int h = aInputStream.readInt();
								
								int size2 = aInputStream.readInt();
								int[] imageData = new int[w * h];
								for (int i2 = 0; i2 < size2; i2++)
								{
									imageData[i2] = aInputStream.readInt();
								}
								firstImage = Image.createRGBImage(imageData, w, h, true);
							}
							if (normalImage != null)
								obj.setImage(normalImage);
							if (firstImage != null)
								obj.setFirstImage(firstImage);	
							
							// A widget tagged password, in any letter case, is set to edit state 1
							// after the stored edit state was applied, so this overrides what was
							// saved.
							if (obj.getTag().toLowerCase().equals("password") && obj instanceof InputField)
								((InputField)obj).setEditState(1);
							
							// Lists are marked selected after loading, overriding the selected
							// flag read earlier.
							if (obj instanceof ScrollableList)
								((ScrollableList)obj).setSelected(true);
							if (obj instanceof ListBox)
								((ListBox)obj).setSelected(true);
							components.addElement(obj);
						}
						catch (InvalidRecordIDException ex)
						{
							
						}
						catch (Exception ex)
						{
							// Any other failure in this record, such as a short or corrupt record,
							// is logged and the loop moves to the next ID.
							Logger.logError(ex.toString());
						}
					}
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			catch (Error e)
			{
				throw e;
			}
			finally
			{
				// Runs on success or failure, so the store is closed before linking starts and is
				// not held open while widgets are wired together.
				if (bInputStream != null) bInputStream.close();
				if (aInputStream != null) aInputStream.close();
				closeStore(store);
			}
			try
			{
				//Add children
				int count = components.size();
				// Works only on the Vector and must follow the full parse, because a child may
				// have a lower or higher record ID than its parent.
				for (int i = 0; i < count; i++)
				{
					// A table record directly followed by a table-row record makes that row its
					// focus item, so this depends on the two being saved next to each other.
					if (i + 1 < count)
						if (components.elementAt(i) instanceof ScrollableList && components.elementAt(i + 1) instanceof ListRow)
							((ScrollableList)components.elementAt(i)).setFocusItem((ListRow)components.elementAt(i + 1));
					Widget fragment = (Widget)components.elementAt(i);
					// For each group, scans the whole list for widgets whose saved parent title
					// equals this group's title; the kind of group decides how each match is
					// attached.
					if (fragment instanceof ItemGroup)
					{
						ItemGroup panel = (ItemGroup)fragment;
						for (int a = 0; a < components.size(); a++)
						{
							Widget view = (Widget)components.elementAt(a);
							if (view.getParent() != null && view.getParent().getTitle().equals(panel.getTitle()))
							{
								// A carousel takes each child group as an item, with an empty
								// label added first.
								if (panel instanceof Carousel && view instanceof ItemGroup)
								{
									((Carousel)panel).addLabel("");
									((Carousel)panel).addItem((ItemGroup)view);
								}
								if (panel instanceof ListBox && view instanceof ItemGroup)
									((ListBox)panel).addChild((ItemGroup)view);
								if (panel instanceof SpriteAnimator)
								{
									try
									{
										// Each child of an animator becomes a new frame appended
										// at the current frame count, with start and end times
										// offset from the animator's delay, which then moves on by
										// 120. Example: with a delay of 0 the first child gets 5
										// and 120 and the delay is set to 120; if getDelay then
										// reports 120, the next child gets 125 and 240. The
										// vertical offset is minus one thirteenth of the canvas
										// height, e.g. -20 on a 260-pixel canvas.
										int delay = ((SpriteAnimator)panel).getDelay();
										((SpriteAnimator)panel).addFrame(((SpriteAnimator)panel).getFrameCount(), "Notification", null, view, "", new int[][] {
										                                 	{
								                                          		-15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
								                                          		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
								                                          		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
								                                          		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, -2, -3, -5, -5, -10,
								                                          		-100
																					      	},
																					      	{
										                                          				0, mainScreen.getCanvasHeight() / 60, mainScreen.getCanvasHeight() / 60, mainScreen.getCanvasHeight() / 60, mainScreen.getCanvasHeight() / 100,
										                                          				mainScreen.getCanvasHeight() / 160, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
										                                          				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
										                                          				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
										                                          				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
									                                          		}
									                                          	}, 75, -(mainScreen.getCanvasHeight() / 13) , delay + 5, delay + 120, false);
										((SpriteAnimator)panel).setDelay(delay + 120);
									}
									catch (Exception ex)
									{
										// A failed frame is printed and skipped; onUpdate still
										// runs for the animator.
										System.out.print(ex.toString());
									}
									((SpriteAnimator)panel).onUpdate();
								}
								else if (panel instanceof PlaybackSlider && view instanceof Playback)
									((PlaybackSlider)panel).attachPlayer((Playback)view);
								else
									panel.addChild(view);
							}
						}
					}
				}
				// Returned only after every group has been populated.
				return components;
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		catch (Throwable undeclared)
		{
			// Checked exceptions from opening the store, reading or closing streams leave
			// unchanged through rethrow; writing throw lets the compiler treat this as the end of
			// the method.
			throw rethrow(undeclared);
		}
	}
	
	
	/**
	 * Writes one record per widget in Vector order and returns null. With update false each widget
	 * is appended as a new record and its index set to the new ID; with update true each widget
	 * whose index is 0 or more overwrites that record, and widgets with a negative index are not
	 * written.
	 */
	public final String saveComponents(final Screen mainScreen, final Vector components, final String recordName, boolean update)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream bOutputStream = null;
			DataOutputStream aOutputStream = null;
			try
			{
				for (int i = 0; i < components.size(); i++)
				{
					// Fresh streams per widget, so each record holds only that widget's bytes.
					bOutputStream = new ByteArrayOutputStream();
					aOutputStream = new DataOutputStream(bOutputStream);

					Widget obj = (Widget)components.elementAt(i);

					// The first matching instanceof wins, so a class must be tested before any
					// class it extends, or it is saved under its parent's name and rebuilt as the
					// wrong type. These names must match those checked in loadComponents.
					if (obj instanceof MenuButton)
						aOutputStream.writeUTF("Button");
					else if (obj instanceof ColumnItem)
						aOutputStream.writeUTF("PanelRow");
					else if (obj instanceof ListBox)
						aOutputStream.writeUTF("PanelSeries");
					else if (obj instanceof ListRow)
						aOutputStream.writeUTF("TableRow");
					else if (obj instanceof ScrollableList)
						aOutputStream.writeUTF("Table");
					else if (obj instanceof Carousel)
						aOutputStream.writeUTF("SlideMenu");
					else if (obj instanceof ItemCarousel)
						aOutputStream.writeUTF("iPhoneMenu");
					else if (obj instanceof PlaybackSlider)
						aOutputStream.writeUTF("ScrollView");
					else if (obj instanceof SpriteAnimator)
						aOutputStream.writeUTF("Movie");
					else if (obj instanceof TabBar)
						aOutputStream.writeUTF("SectionNavigator");
					else if (obj instanceof ItemGroup)
						aOutputStream.writeUTF("Container");
					else if (obj instanceof ChatList)
						aOutputStream.writeUTF("ChatBox");
					else if (obj instanceof HighlightButton)
						aOutputStream.writeUTF("Gradient");
					else if (obj instanceof CheckListItem)
						aOutputStream.writeUTF("Choice");
					else if (obj instanceof IconLabel)
						aOutputStream.writeUTF("Label");
					else if (obj instanceof MapCursor)
						aOutputStream.writeUTF("Map");
					else if (obj instanceof SpriteAnimator)
						aOutputStream.writeUTF("Movie");
					else if (obj instanceof PageView)
						aOutputStream.writeUTF("TextPane");
					else if (obj instanceof PlaybackSlider)
						aOutputStream.writeUTF("ScrollView");
					else if (obj instanceof InputField)
						aOutputStream.writeUTF("TextField");
					else if (obj instanceof Widget)
						aOutputStream.writeUTF("Component");
					aOutputStream.writeUTF(obj.getTag());
					aOutputStream.writeInt(obj.getIndex());
					// Check-list items save their delimited string form in place of plain text,
					// which loadComponents restores with the one-argument setText.
					aOutputStream.writeUTF((obj instanceof CheckListItem) ? ((CheckListItem)obj).toDelimitedString() : obj.getText());
					aOutputStream.writeUTF(obj.getHint());
					aOutputStream.writeUTF(obj.getSubtext());
					aOutputStream.writeInt(obj.getPosX());
					aOutputStream.writeInt(obj.getPosY());
					aOutputStream.writeInt(obj.getWidth());
					aOutputStream.writeInt(obj.getHeight());
					aOutputStream.writeUTF(obj.getXSpec());
					aOutputStream.writeUTF(obj.getYSpec());
					aOutputStream.writeUTF(obj.getWidthSpec());
					aOutputStream.writeUTF(obj.getHeightSpec());
					aOutputStream.writeInt(obj.getNormalColor());
					aOutputStream.writeInt(obj.getSelectedColor());
					aOutputStream.writeInt(obj.getPressedColor());
					aOutputStream.writeInt(obj.getHoverColor());
					aOutputStream.writeInt(obj.getBaseColor());
					aOutputStream.writeInt(obj.getActiveTextColor());
					aOutputStream.writeInt(obj.getBorderColor());
					aOutputStream.writeInt(obj.isVisible() ? 1 : 0);
					aOutputStream.writeInt(obj.isRounded() ? 1 : 0);
					aOutputStream.writeInt(obj.getCornerRadius());
					aOutputStream.writeInt(obj.isGradientEnabled() ? 1 : 0);
					aOutputStream.writeInt(obj.isFlatFill() ? 1 : 0);
					aOutputStream.writeInt(obj.isSelected() ? 1 : 0);
					aOutputStream.writeInt(obj.isDisabled() ? 1 : 0);
					aOutputStream.writeInt(obj.isHovered() ? 1 : 0);
					aOutputStream.writeInt(obj.isClipped() ? 1 : 0);
					aOutputStream.writeInt(obj.isTransparent() ? 1 : 0);
					aOutputStream.writeInt(obj.isCompact() ? 1 : 0);
					aOutputStream.writeInt(obj.getExtraSpacing());
					aOutputStream.writeInt(obj.isFocusable() ? 1 : 0);
					aOutputStream.writeInt(obj.getSelectedIndex());
					aOutputStream.writeInt(obj.isClickable() ? 1 : 0);
					// Written only for the matching types; the set of types and their order must
					// match the reads in loadComponents.
					if (obj instanceof ListBox)
						aOutputStream.writeInt(((ListBox)obj).isOutlined() ? 1 : 0);
					if (obj instanceof ScrollableList)
						aOutputStream.writeInt(((ScrollableList)obj).isOutlined() ? 1 : 0);
					if (obj instanceof ListBox)
						aOutputStream.writeInt(((ListBox)obj).getSpacing());
					if (obj instanceof ScrollableList)
						aOutputStream.writeInt(((ScrollableList)obj).getStep());
					if (obj instanceof ListBox)
						aOutputStream.writeInt(((ListBox)obj).getVisibleCount());
					if (obj instanceof ScrollableList)
						aOutputStream.writeInt(((ScrollableList)obj).getVisibleCount());
					if (obj instanceof CheckListItem)
						aOutputStream.writeInt(((CheckListItem)obj).getVisibleCount());
					if (obj instanceof TabBar)
						aOutputStream.writeInt(((TabBar)obj).getTabCount());
					if (obj instanceof InputField)
						aOutputStream.writeInt(((InputField)obj).getInputMode());
					if (obj instanceof InputField)
						aOutputStream.writeInt(((InputField)obj).getEditState());
					if (obj instanceof InputField)
						aOutputStream.writeInt(((InputField)obj).isFocused() ? 1 : 0);
					aOutputStream.writeInt(obj.getAlignment());
					aOutputStream.writeInt(obj.getGradientDirection());
					aOutputStream.writeInt(obj.isTiled() ? 1 : 0);
					if (obj instanceof Carousel)
						aOutputStream.writeInt(((Carousel)obj).isFocused() ? 1 : 0);
					// Only the parent's title is saved; loadComponents rebuilds a placeholder
					// parent from it and links children by title.
					aOutputStream.writeUTF(obj.getParent() == null ? "" : obj.getParent().getTitle());

					Font theFont = obj.getFont();
					// Fonts are saved by comparing with the shared MainScreen fonts; any other
					// font is saved as NORMAL_FONT, which loadComponents does not map, so the
					// widget keeps its default font on reload.
					if (theFont.equals(MainScreen.mediumFont))
						aOutputStream.writeUTF("MEDIUM_FONT");
					else if (theFont.equals(MainScreen.largeBoldFont))
						aOutputStream.writeUTF("LARGE_FONT");
					else if (theFont.equals(MainScreen.smallBoldFont))
						aOutputStream.writeUTF("BOLD_FONT");
					else if (theFont.equals(MainScreen.labelFont))
						aOutputStream.writeUTF("TEXTFIELD_FONT");
					else if (theFont.equals(MainScreen.captionFont))
						aOutputStream.writeUTF("TABLE_FONT");
					else
						aOutputStream.writeUTF("NORMAL_FONT");

					Image normalImage = obj.getImage();
					Image firstImage = obj.getFirstImage();
					// Both flags are written before any pixel data, so the reader knows which
					// images follow before parsing them.
					if (normalImage != null)
						aOutputStream.writeInt(1);
					else
						aOutputStream.writeInt(0);
					if (firstImage != null)
						aOutputStream.writeInt(1);
					else
						aOutputStream.writeInt(0);
					if (normalImage != null)
					{
						int[] imageData = new int[normalImage.getWidth() * normalImage.getHeight()];
						// getRGB fills the array row by row with a scan length equal to the width,
						// so pixel (x, y) lands at y * width + x, the layout createRGBImage
						// expects on load.
						normalImage.getRGB(imageData , 0 , normalImage.getWidth(), 0, 0, normalImage.getWidth(), normalImage.getHeight());
						aOutputStream.writeInt(normalImage.getWidth());
						aOutputStream.writeInt(normalImage.getHeight());
						aOutputStream.writeInt(imageData.length);
						for (int x = 0; x < imageData.length; x++)
						{
							aOutputStream.writeInt(imageData[x]);
						}
					}
					if (firstImage != null)
					{
						int[] imageData = new int[firstImage.getWidth() * firstImage.getHeight()];
						firstImage.getRGB(imageData, 0 , firstImage.getWidth(), 0, 0, firstImage.getWidth(), firstImage.getHeight());
						aOutputStream.writeInt(firstImage.getWidth());
						aOutputStream.writeInt(firstImage.getHeight());
						aOutputStream.writeInt(imageData.length);
						for (int x = 0; x < imageData.length; x++)
						{
							aOutputStream.writeInt(imageData[x]);
						}
					}
					// Update mode relies on indexes set by an earlier load or add; setRecord on an
					// ID not in the store throws, which ends the whole save.
					if (update)
					{
						int index = obj.getIndex();
						if (index >= 0)
							store.setRecord(index, bOutputStream.toByteArray(), 0, bOutputStream.size());
					}
					else
						obj.setIndex(store.addRecord(bOutputStream.toByteArray(), 0, bOutputStream.size()));
				}
			}
			catch (OutOfMemoryError ex)
			{
				// On running out of memory the whole store is deleted so no partly written store
				// remains, the user is told, and the error is rethrown after asking the VM to
				// collect garbage.
				System.out.print(ex.toString());
				closeStore(store);
				// Cleared after closing, so the finally block passes null instead of the store
				// already closed here.
				store = null;
				deleteStore(recordName);
				MainScreen.getApp().showInfo("Oops..Not enough memory..Please try again later.");
				System.gc();
				System.gc();
				throw ex;
			}
			catch (Exception ex)
			{
				throw ex;
			}
			finally
			{
				// Only the last widget's streams are still referenced here; they are flushed and
				// closed before the store is closed.
				if (aOutputStream != null)
				{
					aOutputStream.flush();
					aOutputStream.close();
				}
				if (bOutputStream != null)
				{
					bOutputStream.flush();
					bOutputStream.close();
				}
				closeStore(store);
			}
			// The result is null on every save that completes.
			return null;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	/**
	 * Removes the whole named store with all its records; failures, such as a missing store or one
	 * still open, are printed and swallowed, so callers get no signal.
	 */
	public static void deleteStore(String storeName)
	{
		try
		{
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception ex)
		{
			System.out.print(ex.toString());
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Because T is erased, the cast is not checked at run time and the original throwable is
		// thrown unchanged, letting checked exceptions escape methods that do not declare them;
		// the RuntimeException return type lets callers write throw rethrow(x).
		throw (T) thrown;
	}
}
