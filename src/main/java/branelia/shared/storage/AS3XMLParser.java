/*
 * Extracts strings from a bucket list XML stream by collecting the text of every element reached
 * along BUCKET_LIST_RESPONSE_ELEMENT_KEY_PATH from the document root. initFactory registers this
 * class with the base class, whose factory then creates a new parser on each request.
 * parseBucketListFileNames builds a fresh SAX reader per call and turns off external entities
 * before parsing. It streams the input through PathContentExtractingHandler and returns the
 * collected strings in document order. Parser and configuration errors reach the caller as
 * IOException.
 */
package branelia.shared.storage;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import storage.manager.BaseS3XMLParser;

import utils.ArrayList;
import utils.S;

public class AS3XMLParser extends BaseS3XMLParser {
    /**
     * Tracks two counters. m_depth is the current nesting level, and m_matchingDepth is how many
     * leading path names are matched by the open ancestor chain, so a match holds only while
     * m_matchingDepth equals m_depth.
     */
    private static class PathContentExtractingHandler extends DefaultHandler {
        private ArrayList m_result = new ArrayList();

        private final String[] m_path;

        /**
         * Non-null only while inside a fully matched element, where it buffers that element's
         * text.
         */
        private StringBuilder m_key;

        private int m_depth;

        private int m_matchingDepth;

        public PathContentExtractingHandler( String[] path) {
            // The constructor rejects a null or empty path.
            if( path == null || path.length == 0 ) {
                throw new IllegalArgumentException( "Path must not be empty");
            }

            m_path = path;
        }

   
        public ArrayList result() {
            return m_result;
        }

        
        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            ++m_depth;

            // The next path name counts only as a direct child of the last matched element. With
            // path {A,B,C}, <A><X><B> matches A at depth 1, but B at depth 3 fails because 1+1 is
            // not 3, so B under X is ignored.
            if( m_matchingDepth + 1 == m_depth && m_matchingDepth < m_path.length && 
                    S.equals( m_path[ m_matchingDepth ], localName )) {
                // matching next element in a path
                ++m_matchingDepth;
            }

            // The buffer is created once per matched element; text of its descendants is appended
            // too, because nested starts leave the existing buffer in place.
            if( m_matchingDepth == m_path.length && m_key == null ) {
            	m_key = new StringBuilder();
            }
        }

        
        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {

            // Closing the fully matched element emits its text and clears the buffer for the next
            // sibling.
            if( m_depth == m_matchingDepth && m_depth == m_path.length ) {
                // add key
                m_result.add( m_key.toString() );
                m_key = null;
            }
            // The counter steps back only when closing an element that was part of the match.
            // Closing C brings it back to 2 inside B, so a following sibling C matches again,
            // while closing an unmatched X leaves it unchanged.
            if( m_matchingDepth >= m_depth ) {
                --m_matchingDepth;
            }

            --m_depth;
        }

        
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            if( m_key != null ) {
                m_key.append( ch, start, length);
            }
        }

    }

    /**
     * Each instance() call from the registered factory returns a new parser.
     */
    public static void initFactory() {
        setFactory(new IFactory() {
            public BaseS3XMLParser instance() throws Exception {
                return new AS3XMLParser();
            }
        });
    }

  
    @Override
    public ArrayList parseBucketListFileNames(InputStream is) throws IOException {
        try {
        	SAXParserFactory factory = SAXParserFactory.newInstance();
        	SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // External entities are disabled before any input is read.
            disableExternalEntities( xmlReader);

            PathContentExtractingHandler handler = new PathContentExtractingHandler(
                    BUCKET_LIST_RESPONSE_ELEMENT_KEY_PATH);

            xmlReader.setContentHandler( handler);
            xmlReader.parse( new InputSource( is));

            // Entries keep the order in which matched elements closed.
            return handler.result();
        } catch (SAXException e) {
        	// Both error kinds are logged, then rethrown carrying only their message.
        	S.err(e);
            throw new IOException(e.getMessage());
        } catch (ParserConfigurationException e) {
        	S.err(e);
            throw new IOException(e.getMessage());
        }
    }

    // keeps the parser from resolving external entities; a parser without these features is used as is
    private static void disableExternalEntities(XMLReader xmlReader) {
        try {
            // Each feature is set in its own try, so a reader that lacks one still gets the other.
            xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException e) {
            // feature not supported by this parser
        }
        try {
            xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // feature not supported by this parser
        }
    }
}
