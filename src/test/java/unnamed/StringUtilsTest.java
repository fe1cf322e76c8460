/*
 * Checks that stripHtml decodes an entity, drops a break tag and trims the surrounding spaces.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
	@Test
	public void textWhoseOnlyTagsAreBreaksIsDecodedAndTrimmed() {
		assertEquals("Tea & coffee", StringUtils.stripHtml(" Tea &amp; coffee<br> "));
	}
}
