/*
 * String helpers for display and URLs: splitting, replacing every occurrence, wrapping text to a
 * pixel width, stripping HTML and percent-encoding. wrapText hands any text that is too wide or
 * holds a newline to wrapWords, which splits it with split and greedily fills lines by measured
 * width. stripHtml rewrites line-break tags, cuts out the remaining tags and passes the result to
 * decodeEntities, a fixed chain of replace calls. All methods are static and share no state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Collection of various string helpers.
 */
public final class StringUtils
{
  /**
   * Returns the pieces between delimiters, always at least one, and keeps empty pieces: "a,,b"
   * split on "," gives "a", "", "b", and "a," gives "a", "". Each match shortens source, so the
   * next search starts at its new beginning.
   */
  public static String[] split( String source, String delim )
  {
    Vector list = new Vector( );
    int index = source.indexOf( delim );

    while ( index >= 0 )
    {
      list.addElement( source.substring( 0, index ) );
      source = source.substring( index + delim.length( ) );
      index = source.indexOf( delim );
    }
    list.addElement( source );

    String[] result = new String[list.size( )];
    if ( list.size( ) > 0 )
    {
      for( int i = 0; i < list.size( ); i++ )
      {
        result [ i ] = ( String )list.elementAt( i );
      }
    }
    return result;
  }

  /**
   * Replaces every occurrence of findString in value; a null value or findString
   * returns value unchanged, a null replaceString counts as empty.
   */
  public static String replace( String value, String findString, String replaceString )
  {
    if ( value == null )
    {
      return value;
    }

    if ( findString == null )
   {
      return value;
    }

    if ( replaceString == null )
    {
      replaceString = "";
    }

    int i = value.indexOf( findString );
    // Searching resumes after the inserted text, so a replacement containing findString is not
    // replaced again; for example, "a" to "aa" in "ab" gives "aab".
    for ( ; i != -1; i = value.indexOf( findString, i + replaceString.length( ) ) )
    {
      value = value.substring( 0, i ) + replaceString + value.substring( i + findString.length( ) );
    }

    return value;
  }

  /**
   * An item that fits width and has no newline stays one line; otherwise it contributes the lines
   * wrapWords makes, so the result can be longer than source.
   */
  public static String[] wrapText( final Object[] source, final String delim, final int width, final Font font )
  {
    final Vector lines = new Vector( source.length );

    for ( int j = 0; j < source.length; j++ )
    {
      if ( font.stringWidth( source[ j ].toString( ) ) > width || source[ j ].toString( ).indexOf( "\n" ) >= 0 )
      {
        final String[] wrappedLines = wrapWords( source[ j ].toString( ), delim, font, width );

        for ( int i = 0; i < wrappedLines.length; i++ )
        {
          lines.addElement( wrappedLines[ i ] );
        }
      }
      else
      {
        lines.addElement( source[ j ].toString( ) );
      }
    }
    final String[] result = new String[ lines.size( ) ];
    for ( int i = 0 ; i < result.length ; i++ )
    {
      result[ i ] = ( String )lines.elementAt( i );
    }

    return result;
  }

  private static String[] wrapWords( final String string, final String delim, final Font font, final int windowWidth )
  {
    final String[] words = split( string, delim );
    final Vector lines = new Vector( );
    StringBuffer temp = new StringBuffer( );
    int currentSize = 0;

    // Greedy fill: a word that does not fit flushes the current line and starts the next; a single
    // word wider than the window still gets its own line. With delim "\n", each word after a line
    // with width starts a new line.
    for ( int d = 0; d < words.length; d++ )
    {
      String currentWord = words[ d ];

      // For example, window 100, a line at 80 px and " word" at 30 px: 110 > 100, so the line is
      // emitted.
      if ( currentSize != 0 && ( ( currentSize + font.stringWidth( " " + currentWord ) > windowWidth ) || delim.equals( "\n" ) ) )
      {
        lines.addElement( temp.toString( ) );
        temp.delete( 0, temp.length( ) );
        temp.append( currentWord );
        currentSize = font.stringWidth( currentWord );
      }
      else
      {
        // Zero width means the line is still empty, so no leading space is added.
        if ( currentSize == 0 )
        {
          temp.append( currentWord );
          currentSize += font.stringWidth( currentWord );
        }
        else
        {
          temp.append( ' ' ).append( currentWord );
          currentSize += font.stringWidth( " " + currentWord );
        }
      }
    }

    // The last buffered line is split on newlines; empty text buffers nothing and yields an empty
    // array.
    if ( temp.length( ) != 0 )
    {
      final String[] newlineParts = split( temp.toString( ), "\n" );
      for ( int i = 0; i < newlineParts.length; i++ )
      {
        lines.addElement( newlineParts[ i ] );
      }
    }

    final String[] result = new String[ lines.size( ) ];
    for ( int i = 0 ; i < result.length ; i++ )
    {
      result[ i ] = ( String )lines.elementAt( i );
    }

    return result;
  }

 /**
  * Strips any HTML tags from the provided string.
  *
  * @param input The string to strip of HTML tags.
  * @return the HTML-free string.
  */
  public static String stripHtml( final String input )
  {
    // Any exception is logged and the original input is returned unchanged.
    try
    {
      String output = "";
      int pos, tagStart;
      if ( ( pos = input.indexOf( "<" ) ) == -1 ) {
        // no tags, only expand HTML entities
        return decodeEntities( input );
      }
      String tmp = input;
      // </p> and <br/> become line breaks before tags are removed, <br> is dropped, and the CDATA
      // markers are cut so their content stays as text.
      tmp = replace( tmp, "</p>", "\n" );
      tmp = replace( tmp, "<br/>", "\n" );
      tmp = replace( tmp, "<br>", "" );
      tmp = replace( tmp, "<![CDATA[", "" );
      tmp = replace( tmp, "]]>", "" );
      pos = 0;
      // Nothing tag-like remains after these replacements, so the tag loop is skipped.
      if ( ( tagStart = tmp.indexOf( "<", pos ) ) == -1 ) {
        return decodeEntities( tmp.trim( ) );
      }
      // normal case
      while ( tagStart >= 0 ) {
        // Each pass keeps the text before the next '<' and drops everything through the matching
        // '>'. For example, "<b>Hi</b> &amp; bye" becomes "Hi &amp; bye", then "Hi & bye" after
        // decoding.
        final int tagEnd = tmp.indexOf( ">", tagStart );
        if ( tagEnd == -1 ) {
          // an unclosed '<' stays as text
          break;
        }
        output += tmp.substring( 0, tagStart );
        tmp = tmp.substring( tagEnd + 1 );

        tagStart = tmp.indexOf( "<", pos );
      }
      // Joins the kept text with whatever follows the last tag or an unclosed '<'.
      tmp = output + tmp;
      tmp = tmp.trim( );
      output = tmp;
      // expand HTML entities
      output = decodeEntities( output );
      return output;
    }
    catch ( final Exception ex )
    {
      Logger.logError( "Error while removing HTML: " + ex.toString( ) );
    }

    return input;
  }

  private static String decodeEntities( final String output )
  {
    // Applied innermost first, so order matters: "&lt;" is decoded before "&amp;", which turns
    // "&amp;lt;" into the literal "&lt;" rather than "<".
    return replace( replace( replace( replace( replace( replace( replace( replace( replace( replace(
        replace( replace( replace( replace( replace( replace( replace( replace( replace( replace(
        replace( replace( replace( replace( replace( replace( replace( replace( replace( replace(
        replace( replace( replace( replace( replace( replace( replace( replace( replace( replace(
        replace( replace( replace( replace( replace( replace( replace( replace( replace( replace(
        replace( replace( replace( replace( replace( replace( replace( replace( replace( replace(
        replace( replace( replace( replace( replace( replace( replace( replace( replace( replace(
        replace( output,
        "&lt;", "<" ), "&gt;", ">" ), "&nbsp;", " " ), "&amp;", "&" ), "&auml;", "\u00e4" ), "&ouml;", "\u00f6" ),
        "&quot;", "\"" ), "&lquot;", "'" ), "&ldquo;", "\"" ), "&rdquo;", "\"" ), "&bdquo;", "\u201e" ), "&rquot;", "'" ),
        "&rsquo;", "'" ), "&lsquo;", "'" ), "&sbquo;", "\u201a" ), "&#xd;", "\r" ), "&#xD;", " " ), "&#64;", "@" ),
        "&#91;", "[" ), "&#92;", "\\" ), "&#93;", "]" ), "&#94;", "^" ), "&#95;", "_" ), "&#96;", "'" ),
        "&#160;", " " ), "&#163;", "\u00a3" ), "&#165;", "\u00a5" ), "&#215;", "x" ), "&#233;", "\u00e9" ),
        "&#8206;", "" ), "&#8211;", "-" ), "&#8211;", "\u2014" ), "&#8212;", "\u2014" ), "&#8213;", "\u2014" ),
        "&#8214;", "\u2014" ), "&#8215;", "\u2014" ), "&#8216;", "'" ), "&#8217;", "'" ), "&#8220;", "\"" ),
        "&#8221;", "\"" ), "&#8230;", "..." ), "&#8242;", "\u2032" ), "&#8243;", "\u2033" ), "&#34;", "\"" ),
        "&#35;", "#" ), "&#36;", "\u0024" ), "&#37;", "\u0025" ), "&#38;", "&" ), "&#39;", "'" ), "&#034;", "\"" ),
        "&#035;", "#" ), "&#036;", "\u0024" ), "&#037;", "\u0025" ), "&#038;", "&" ), "&#039;", "'" ), "&#145;", "'" ),
        "&#176;", "\u00b0" ), "&#180;", "'" ), "&deg;", "\u00b0" ), "&copy;", "\u00a9" ), "&egrave;", "e" ),
        "\u00c3\u00a4", "\u00e4" ), "\u00c3\u00b6", "\u00f6" ), "\u00e2??", "'" ), "\u00e2\u201a\u00ac", "\u20ac" ),
        "\uffc3\uffa2\uffc2\uff82\uffc2\uffac", "" ), "\u0091", "" ),
        String.valueOf( '\u00e2' ) + String.valueOf( '\u0080' ) + String.valueOf( '\u0099' ), "'" ),
        String.valueOf( '\u00e2' ) + String.valueOf( '\u0080' ) + String.valueOf( '\u00a6' ), "..." ),
        String.valueOf( '\u00e2' ) + String.valueOf( '\u0080' ) + String.valueOf( '\u009c' ), "\"" ),
        String.valueOf( '\u00e2' ) + String.valueOf( '\u0080' ) + String.valueOf( '\u009d' ), "\"" );
  }

  public static boolean isUrl( String address )
  {
    // True on any one of these prefix or suffix matches; the address is not parsed further.
    if ( address.startsWith( "http://" ) || address.startsWith( "www." ) || address.endsWith( ".com" ) || address.endsWith( ".org" ) || address.endsWith( ".net" ) )
    {
      return true;
    }
    return false;
  }

  // Escapes a query parameter's value, each character as its own byte
  public static String encode( String value )
  {
    StringBuffer encoded = new StringBuffer( );
    // String.valueOf turns a null value into the text "null", which is then encoded.
    value = String.valueOf( value );
    for ( int i = 0; i < value.length( ); i++ )
    {
      char c = value.charAt( i );
      if ( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) || ( c >= '0' && c <= '9' ) || "-_.~".indexOf( c ) >= 0 )
      {
        encoded.append( c );
      }
      else
      {
        // OR-ing 0x100 forces three hex digits, so substring(1) keeps two with any leading zero: a
        // space (0x20) gives "120", then "%20". Only the low 8 bits of each char are used.
        encoded.append( '%' ).append( Integer.toHexString( 0x100 | ( c & 0xFF ) ).substring( 1 ).toUpperCase( ) );
      }
    }
    return encoded.toString( );
  }
}
