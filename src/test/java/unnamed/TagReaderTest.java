/*
 * Tests TagReader over an in-memory byte stream. readTag returns 1 while it has read a tag, after
 * which getTagName, readContent and getAttribute give that tag's name, body and attribute text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TagReaderTest {
	private static TagReader reader(String xml) {
		return new TagReader(new ByteStreamReader(new ByteArrayInputStream(xml.getBytes())), true);
	}

	@Test
	public void readsAWidgetDefinitionTagByTag() {
		TagReader r = reader("<Template>\n <Lb><tx>Hello</tx><pr>Ct</pr><fg>0xFFFFFF</fg><ft>BF</ft></Lb>\n</Template>");
		StringBuffer seen = new StringBuffer();
		// The loop ends on the first readTag result other than 1. Container tags get no
		// readContent call, so the next readTag steps into their children.
		while (r.readTag() == 1) {
			String name = r.getTagName();
			if (name.equals("Template") || name.equals("Lb")) {
				seen.append(name).append(';');
			} else {
				seen.append(name).append('=').append(r.readContent()).append(';');
			}
		}
		assertEquals("Template;Lb;tx=Hello;pr=Ct;fg=0xFFFFFF;ft=BF;", seen.toString());
	}

	@Test
	public void selfClosedTagHasNoBodyButKeepsItsAttribute() {
		TagReader r = reader("<item><enclosure url=\"http://h/i1.png\" type=\"image/png\" /><title>A</title></item>");
		r.readTag();
		r.readTag();
		assertEquals("enclosure", r.getTagName());
		assertEquals("", r.readContent());
		// For a self-closed tag, the url attribute's value is the raw text after url= up to the
		// closing slash, quotes and later attributes included.
		assertEquals("\"http://h/i1.png\" type=\"image/png\" ", r.getAttribute("url"));
		r.readTag();
		assertEquals("title", r.getTagName());
		assertEquals("A", r.readContent());
	}

	@Test
	public void tagEndingInAPlainBracketKeepsItsLastAttributeWhole() {
		TagReader r = reader("<item><enclosure url=\"http://h/i2.png\"></enclosure></item>");
		r.readTag();
		r.readTag();
		// When the tag ends in a plain bracket, the lookup by the tag's own name returns
		// everything after the name, with the last attribute's closing quote kept.
		assertEquals("url=\"http://h/i2.png\"", r.getAttribute("enclosure"));
	}

	@Test
	public void oneLetterTagReadsItsBody() {
		TagReader r = reader("<p><b>bold</b></p>");
		r.readTag();
		r.readTag();
		assertEquals("bold", r.readContent());
	}
}
