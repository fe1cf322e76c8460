package unnamed;

import java.io.UnsupportedEncodingException;

public final class TagReader {

    private ByteStreamReader source=null;
    private static String encoding="UTF-8";

    private String tagName="";
    private String tagSource="";

    private boolean hasBody=false;

    private char[] endTagChars;
    private char[] window;

    private StringBuffer content;
    private String text="";

    public TagReader(ByteStreamReader source, boolean isNew) {
        this.source=source;
    }

    /**
     * Reads up to the first '>' that closes a tag with a non-empty name. Closing tags, "<?" and
     * "<!" leave the name empty, so they are skipped.
     */
    public final int readTag() {
        boolean inTags=false,firstDone=false,inTag=false,captureSource=false;
        int c=source.read();
        while( (c!=-1)&&(!firstDone) ) {
            char ch=((char)c);
            if( (ch=='/')&&(inTag) ) inTags=false;
              else if( (inTag)&&((ch=='?')||(ch=='!'))&&(tagSource.charAt(tagSource.length()-1)=='<') ) inTags=false;
            if( inTags ) {
                // The name stops at a space or '/'; the rest of the tag is only recorded in
                // tagSource.
                if( (ch==' ')||(ch=='/') ) {inTags=false;captureSource=true;} else {if( ch!='>' ) tagName+=ch;}// If we have encountered a space, then the previous section until now is our tag
            }
            if( ch=='<' ) {inTag=true;inTags=true;tagName="";tagSource="";captureSource=true;} // start capturing markup source
            if( captureSource ) tagSource+=ch; // as long as we are capturing, record markup
            if( (ch=='>')&&(tagName.length()>0) ) {firstDone=true;inTags=false;} // end loop, finished reading this tag
            if( !firstDone ) c=source.read();
        }
        // A source ending in "/>" marks a self-terminating tag, which gets no body read.
        if( (tagSource.charAt(tagSource.length()-2)=='/')&&(tagSource.charAt(tagSource.length()-1)=='>') ) hasBody=false; else hasBody=true;// need to prevent body reads on self-terminating tags or breaks happen

        // Returns 0 at the end of the stream and 1 when more input remains.
        if( c==-1 ) return 0; // we have read to end of the tag, and to end of stream now
         else return 1; // we have read to end of the tag, and there is more to go
    }

    public final String getTagName() {
        return tagName;
    }

    public final String readContent() {
        if( !hasBody ) return "";

        boolean done=false;
        content=new StringBuffer();
        window=new char[3];
        window[0]=' '; window[1]=' '; window[2]=' ';
        endTagChars=new char[2];
        // These are the last two characters of "/"+name, e.g. 'e','m' for "item" or '/','b' for
        // "b". They give a cheap test before the endsWith check.
        endTagChars[0]=("/"+tagName).charAt(tagName.length()-1);
        endTagChars[1]=tagName.charAt(tagName.length()-1);

        int c;
        // The read comes before the done test, so the character after the closing name, normally
        // '>', is consumed and not appended.
        while( (c=source.read())!=-1&&(!done) ) {
            char ch=((char)c);
            window[0]=window[1]; window[1]=ch;
            content.append(ch);
            if( (window[0]==endTagChars[0])&&(window[1]==endTagChars[1])&&(content.toString().endsWith("</"+tagName)) ) done=true; // stop once the content ends with the closing tag
        }
        if( encoding.equals("") ) text=content.toString(); else {
            try {text=new String(text.getBytes(),encoding); } catch (UnsupportedEncodingException e) {
                try {text=new String(content.toString().getBytes(), "UTF8"); encoding="UTF8"; } catch (UnsupportedEncodingException f) {
                    encoding=""; text=content.toString();
                }
            }
        }
        text=content.toString();
        // Only the "</"+name marker is removed; the closing '>' was never appended.
        text=StringUtils.replace(text,"</"+tagName,"");
        return text;
    }

    public final String getAttribute(String attrib) {
        String value=null;
        int begin=tagSource.indexOf(attrib);
        if( begin<0 ) return value;
        // The value starts one character after the name (past '=') and runs to the end of the tag.
        // For `<a href="x">` and "href", that is `"x"`, quotes included.
        begin=begin+attrib.length()+1;
        int end=tagSource.length()-(hasBody?1:2); // attributes end before the closing ">", or "/>" on a self-terminating tag
        if( end<0 ) return null;
        value=tagSource.substring(begin,end);
        return value;
    }

    public final void close() {
        if( source!=null ) { source.close(); source=null; }
        
        // Fields are cleared so a closed reader keeps no content.
        content=null; text=null;
    }
}
