/*
 * Turns a stream of feed markup into a Vector of ActionCallback records. parse walks the tags with
 * a TagReader and copies the text of recognised child tags into local fields. Each time the item
 * tag opens again, it packs the fields gathered so far into a record and clears them; the last
 * record is packed after the loop. Records without a title are dropped, and parsing stops once the
 * list reaches the configured fetch size. Date text goes through parseRssDate, which accepts
 * several layouts and returns the current time when it cannot read one.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import com.obrora.app.MainController;

/**
 * A parser for XML based feeds such as RSS.
 */
public final class FeedParser implements Callback {

	/**
	 * Records from the last parse call; parse clears them at its start and getItems hands out this
	 * same Vector, so a later parse replaces what callers hold.
	 */
	private Vector items;
	/**
	 * Tag whose opening ends one record and starts the next; parse overwrites it when a status,
	 * content or company tag appears.
	 */
	private String itemTag;
	/**
	 * Most recent record-level tag seen; it selects which group of child-tag rules below applies.
	 */
	private String currentTag;
	private boolean validate;
	/**
	 * Open only while parse runs; close releases it and sets it back to null.
	 */
	private TagReader reader;

	public FeedParser(String itemTag, boolean validate) {
		this.itemTag = itemTag;
		this.validate = validate;
		items = new Vector();
		currentTag = ""; 
	}
	
	public final Vector getItems() {
		return items;
	}
	
	public final void parse(ByteStreamReader source) {
		try {	
			reader = new TagReader(source, validate);
			String id = "",title = "", content = "", price="", attribute1 ="", attribute2 ="", image = "", category="", prettyLink = "";
			Date date = null;
			boolean promoted = false;
			items.removeAllElements();
			// The fetch size is read from settings on every pass, and a readTag result of 0 ends
			// the loop.
			while (reader.readTag() != 0 && items.size() < MainController.loadSettings().fetchSize) {
				String tag = reader.getTagName();
				if (tag.equals("item") || tag.equals("status") || tag.equals("content") || tag.equals("user") || tag.equals("company") || tag.equals("incident") || tag.equals("location")) {
					currentTag = tag;
					// These three kinds make themselves the record boundary, so a feed of status
					// elements is split on status even if the constructor named another tag.
					if (tag.equals("status") || tag.equals("content") || tag.equals("company") ) itemTag = tag;
					// The fields here belong to the previous record; at the first opening they are
					// all empty, so the title check skips it.
					if (tag.equals(itemTag)) {
						ActionCallback item = new ActionCallback(id, title, content, price, 
								promoted?1:0,
								attribute1, 
								attribute2, 
								prettyLink, 
								category, 
								image,
								date );
						if ((itemTag.equals("item") || itemTag.equals("status") || itemTag.equals("content") || itemTag.equals("company") || itemTag.equals("incident") || itemTag.equals("location")) && title.length() > 0) items.addElement(item);
					}
					// The date must go back to null because the date rule below keeps only the
					// first date seen per record.
					if (tag.equals(itemTag)) { id = ""; title = ""; content=""; price=""; attribute1=""; attribute2=""; promoted = false; image="";prettyLink = ""; category = "";  date=null;}
				}
				
				if (currentTag.equals("item") || currentTag.equals("status") || currentTag.equals("content") || currentTag.equals("company") || currentTag.equals("incident") || currentTag.equals("location") ) 
				{
				// Any tag ending in id, in any case, fills id, so guid counts too.
				if (tag.equalsIgnoreCase("id") || tag.toLowerCase().endsWith("id"))				id = reader.readContent(); 
				// Matches any tag containing title, such as media:title, as well as name; a later
				// match overwrites an earlier one.
				if (tag.toLowerCase().indexOf("title")>=0 || tag.equalsIgnoreCase("name"))		title = reader.readContent();
				// Status records take their body from text, all others from any tag whose name
				// contains description.
				if (itemTag.equals("status")? tag.equals("text"):tag.indexOf("description")>=0)	content = reader.readContent();
				if (tag.equals("link"))															prettyLink = reader.readContent();
				if (tag.equals("content:encoded"))												content = reader.readContent();
				// The text is stored as category and also read as a number: 3 sets promoted, 0
				// clears it, and non-numeric text leaves promoted as it was.
				if (tag.equals("category") || tag.equals("promoted")) 							{category = reader.readContent();try{promoted = (Integer.parseInt(category)>0?true:false);}catch(Exception ex){}}
				if (tag.equals("price"))														price = reader.readContent();
				if (tag.equals("attribute1"))													attribute1 = reader.readContent();
				if (tag.equals("attribute2"))													attribute2 = reader.readContent();
				// For media:thumbnail the value comes from the tag's attribute rather than its
				// text. When it holds url= and a quote, the +5 skips url= and the opening quote,
				// and the value is cut at the next quote, so url="a.jpg" w="5" gives a.jpg; with
				// no quote, everything after url= is kept.
				if (tag.equals("image") || tag.equals("thumb") || tag.equals("media:thumbnail") || tag.equals("profile_image_url"))													{image = reader.readContent();if (tag.equals("media:thumbnail")) image=reader.getAttribute(tag);if (image.indexOf("url=")>=0) if (image.indexOf("\"")>=0) {image=image.substring(image.indexOf("url=")+5);image=image.substring(0, image.indexOf("\""));} else image=image.substring(image.indexOf("url=")+4);}
				// Enclosures carry the address only in an attribute, and the same url= extraction
				// applies.
				if (tag.equals("enclosure")) {image = reader.getAttribute(tag);if (image.indexOf("url=")>=0) if (image.indexOf("\"")>=0) {image=image.substring(image.indexOf("url=")+5);image=image.substring(0, image.indexOf("\""));} else image=image.substring(image.indexOf("url=")+4);}
				if (tag.equals("artist")) 														content = reader.readContent();
				if (tag.equals("slug")) 														prettyLink = reader.readContent();
				// Source, landline, address and district text is appended to content on a new line
				// instead of replacing it.
				if (tag.equals("source")) 														content += "\n" + reader.readContent();

				if (tag.equals("georss:point")) {
													String point = reader.readContent();
													// Spaces become commas and the pair is appended
													// after a |, so a point of 1.5 36.8 adds |1.5,36.8
													// to prettyLink.
													prettyLink += "|" + StringUtils.replace(point, " ", ",");}
				if (tag.equals("landline")) 													content += "\n" + reader.readContent();
				if (tag.equals("address")) 														content += "\n" + reader.readContent();
				if (tag.equals("district")) 													content += "\n" + reader.readContent();
				// Latitude starts a new | segment and longitude appends to it, so the result is
				// |lat,lon only when latitude comes first.
				if (tag.equals("longitude")) 													{prettyLink += "," + reader.readContent();}
				if (tag.equals("latitude"))													{prettyLink += "|" + reader.readContent();}

												
				/* === Dates ========================================================= */
				
				if (tag.equals("date")  || tag.equals("created_at")|| tag.equals("pubDate") || tag.equals("dc:date")) {
													String feedDate = reader.readContent();
													// Only the first date tag of a record is used, since
													// a date already set is kept.
													try { date = date == null?parseRssDate(feedDate):date;} 
														catch (final Exception e) { Logger.logError(e.toString()); }
				}
				}
				
				if (currentTag.equals("user") ) 
				{
				if (tag.equals("name"))																	{String atitle = reader.readContent();
																										// A user name becomes the title, and a title already
																										// gathered moves into content; with no earlier
																										// title, content stays as it was.
																										content=title.equals("")?content:title;
																										title = atitle;}
				// The description is read and dropped, so it fills no field.
				if (tag.equals("description"))															{String description = reader.readContent();
																										}
				if (tag.equals("profile_image_url"))													{String imageurl = reader.readContent();
																										// The profile image address replaces the current
																										// image in every case.
																										if (image.endsWith(""))image=imageurl;}
				}	
				
				if (currentTag.equals("location") ) 
				{
				if (tag.equals("id"))																	try{int aid = Integer.parseInt(reader.readContent());}catch(Exception ex){}
				if (tag.equals("name"))																	{reader.readContent();}
				if (tag.equals("latitude"))																	{reader.readContent();}
				if (tag.equals("longitude"))																	{reader.readContent();}
																									
				}
				
				if (currentTag.equals("media") ) 
				{			
				if (tag.equals("link"))																	{reader.readContent();}
				if (tag.equals("thumb"))																{image = reader.readContent();}
																										
				}
			}
			// add last item
			ActionCallback item = new ActionCallback(id, title, content, price, 
					promoted?1:0,
					attribute1, 
					attribute2, 
					prettyLink, 
					category, 
					image,
					date );
			// Records are emitted only when the next one opens, so the final record is emitted
			// here under the same title rule.
			if ((itemTag.equals("item") || itemTag.equals("status") || itemTag.equals("content") || itemTag.equals("company") || itemTag.equals("incident") || itemTag.equals("location")) && title.length() > 0) items.addElement(item);
		} finally {
			// Runs even when parsing throws, so the reader is released on every path.
			this.close();
		}
	}
	
	/**
	 * Safely frees resources owned by this parser.
	 */
	public final void close() {
		// A second call does nothing because the reader has already been set to null.
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}


	
	
	/**
	 * Chooses a layout from the length and the number of space-separated tokens, then builds the
	 * date with a Calendar. Any failure, including an unknown layout, is logged and gives the
	 * current time, and the return in finally means no exception escapes.
	 */
	public static Date parseRssDate(String dateStr) {
		Date result = new Date();		
		
		try {

			/*
			 * Normalise the date string.
			 */
			int monVal = 1;
			// Default token positions; the five- and six-token layouts overwrite them before they
			// are used.
			int dateVal = 2;
			int timeVal = 3;
			int zoneVal = 4;
			int yearVal = 5;
			
			String tokens[] = StringUtils.split(dateStr, " ");
			int tokenCount = tokens.length;	
			
			//day, month, year, hour, minute, second
			int _d=0,_M=0,_y=0,_h=0,_m=0,_s=0;
			String _z = "GMT+0";

			if(dateStr.length()<=10)
			{   
				if(dateStr.indexOf("/")>=0) {
				// Slash dates are month/day/year: the first part, minus 1, is the zero-based month
				// and the middle part is the day.
				_d = Integer.parseInt(dateStr.substring(dateStr.indexOf("/")+1,dateStr.lastIndexOf('/'))); 
				_M = Integer.parseInt(dateStr.substring(0,dateStr.indexOf("/")))-1; 
				_y = Integer.parseInt(dateStr.substring(dateStr.lastIndexOf('/')+1,dateStr.length()));
				}  
				else 
				{ 
			    // Without a slash the text is read as a time such as 9.30pm on today's date: the
			    // hour comes before the dot and the minutes run to two characters before the end,
			    // giving 9 and 30. The current date string is read as two digits of day, two of
			    // month and four of year.
			    String currentDate = TimeFormat.formatShortDate(); 
			    _d = Integer.parseInt(currentDate.substring(0,2)); 
			    _M = Integer.parseInt(currentDate.substring(2,4));
			    _y = Integer.parseInt(currentDate.substring(4,8));
			    _h = dateStr.indexOf(".")>0?Integer.parseInt(dateStr.substring(0,dateStr.indexOf("."))):0; 
			    _m = dateStr.indexOf(".")>0?(dateStr.length()>2?Integer.parseInt(dateStr.substring(dateStr.indexOf(".")+1, dateStr.length()-2)):0):0; 
			    _s = 0; 
				}
				
			}
			else
			{
			// One or two tokens mean either a slash date or the fixed-position layout YYYY-MM-DD
			// HH:MM:SS, where a month field of 03 becomes index 2.
			if(tokenCount==1 || tokenCount==2)
			{
               if(dateStr.indexOf("/")>=0) {
				_d = Integer.parseInt(dateStr.substring(dateStr.indexOf("/")+1,dateStr.lastIndexOf('/'))); 
				_M = Integer.parseInt(dateStr.substring(0,dateStr.indexOf("/")))-1; 
				_y = Integer.parseInt(dateStr.substring(dateStr.lastIndexOf('/')+1,dateStr.length()));
				}  // MM/DD/YYYY 
               else {  
            	
				// YYYY-MM-DD HH:MM:SS 
				_d = Integer.parseInt(dateStr.substring(8,10)); 
				_M = Integer.parseInt(dateStr.substring(5,7))-1;
				_y = Integer.parseInt(dateStr.substring(0,4));
				_h = Integer.parseInt(dateStr.substring(11,13)); 
				_m = Integer.parseInt(dateStr.substring(14,16)); 
				_s = Integer.parseInt(dateStr.substring(17,19));
               }
			}
			else if (tokenCount==3)
			{
				String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

				// Three tokens are month, day with a trailing comma, and year. The loop starts at
				// 1 and matches by prefix, so January keeps the default 0.
				_d = Integer.parseInt(tokens[1].substring(0,tokens[1].length()-1));
				for (int i = 1; i <= 11; i++) {
					if (tokens[0].startsWith(MONTHS[i])) {
						_M = i;
					}
				}
				_y = Integer.parseInt(tokens[2]);
				_h = 0; 
				_m = 0;
				_s = 0;
			}
			else if (tokenCount==5)
			{dateVal=0;monVal=1;yearVal=2;timeVal=3;zoneVal=4;}
			else if (tokenCount==6)
			{
				// Without a comma, six tokens are weekday, month, day, time, zone, year; with one,
				// they are weekday, day, month, year, time, zone.
				dateVal=2;monVal=1;yearVal=5;timeVal=3;zoneVal=4;
				 
				if (dateStr.indexOf(",")>0)
				{dateVal=1;monVal=2;yearVal=3;timeVal=4;zoneVal=5;} 
			}
			else
			{
				throw new Exception("Invalid date format: " + dateStr);
			}

			String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

			// Only the five- and six-token layouts reach this; five tokens are day, month, year,
			// time, zone. Month names must match exactly, or the month stays 0, and the time must
			// hold hours, minutes and seconds.
			if (tokens.length > 4) {
				_d = Integer.parseInt(tokens[dateVal]);
				String mon = tokens[monVal];
				for (int i = 0; i <= 11; i++) {
					if (mon.equals(MONTHS[i])) {
						_M = i;
					}
				}
				_y = Integer.parseInt(tokens[yearVal]);
				String _time[] = StringUtils.split(tokens[timeVal], ":");
				_h = Integer.parseInt(_time[0]); 
				_m = Integer.parseInt(_time[1]);
				_s = Integer.parseInt(_time[2]);
				_z = tokens[zoneVal];
			}
			// Two-digit years go into the 2000s, so 99 becomes 2099.
			if (_y < 100) {
				_y = _y + 2000;
			} 
			}

			// Create the instance of Date as expected
			Calendar calendar = Calendar.getInstance();
			// The zone token, or GMT+0 when none was read, sets the zone in which the fields are
			// interpreted.
			calendar.setTimeZone(TimeZone.getTimeZone(_z));
			calendar.set(Calendar.DATE, _d);
			calendar.set(Calendar.MONTH, _M);
			calendar.set(Calendar.YEAR, _y);
			calendar.set(Calendar.HOUR_OF_DAY, _h);
			calendar.set(Calendar.MINUTE, _m);
			calendar.set(Calendar.SECOND, _s);

			// Fields not set here, such as milliseconds, keep the values of the current time that
			// getInstance started from.
			result = calendar.getTime();
		    
		} catch (final Exception e) {
			Logger.logError("parseRssDate: "+dateStr+","+e.toString());
			result = new Date();
		} catch (Throwable t) {
			result = new Date();
		} finally {
			return result;
		}
	}

	
	
}
