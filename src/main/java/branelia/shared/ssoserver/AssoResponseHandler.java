/*
 * Turns an XML reply into a flat Properties map, filled in as the SAX parser calls startElement
 * and characters. Each recognized element writes its own keys, while every problem (a missing
 * attribute, an ERROR element, an unrecognized element, stray text) lands under the single
 * PROPERTY_ERROR key. Callers run the parse with this handler and then read processedResponse().
 */
package branelia.shared.ssoserver;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AssoResponseHandler extends DefaultHandler {

    private static final String XML_TAG_CHALLENGE = "Challenge";
    private static final String XML_TAG_SOCKET = "Session";
    private static final String XML_TAG_WEB = "Token";
    private static final String XML_TAG_ERROR = "ERROR";
    private static final String XML_ATTRIBUTE_VALUE = "value";
    private static final String XML_ATTRIBUTE_TYPE = "type";

    public static final String PROPERTY_ERROR = XML_TAG_ERROR;
    public static final String PROPERTY_CHALLENGE = XML_TAG_CHALLENGE;
    public static final String PROPERTY_URL = "URL";

    /**
     * Results accumulate for the handler's whole lifetime and are never cleared, so reusing one
     * handler for a second parse mixes both replies.
     */
    private Properties m_processedResponse = new Properties();

    /**
     * Returns the live map, so later callbacks still change what the caller holds.
     */
    public Properties processedResponse() {
        return m_processedResponse;
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {

        // Dispatch is by localName against the four known element names; any other name, at any
        // depth, is treated as an unknown response.
        if( XML_TAG_CHALLENGE.equals( localName ) ) {
            String challenge = attributes.getValue(XML_ATTRIBUTE_VALUE);
            if( challenge != null ) {
                m_processedResponse.put( PROPERTY_CHALLENGE, challenge);
            } else {
                m_processedResponse.put( PROPERTY_ERROR, "Missing challenge");
            }
        } else if( XML_TAG_WEB.equals( localName ) ) {

            String url = attributes.getValue(XML_ATTRIBUTE_VALUE);
            if( url != null ) {
                m_processedResponse.put( PROPERTY_URL, url);
            } else {
                m_processedResponse.put( PROPERTY_ERROR, "Missing URL for WEB access");
            }
        } else if( XML_TAG_SOCKET.equals( localName ) ) {
            // A Session element contributes all of its attributes, keyed by qualified name,
            // instead of a single fixed key.
            readAttributes(m_processedResponse, attributes);
        } else if( XML_TAG_ERROR.equals(localName)) {
            String errorType = attributes.getValue( XML_ATTRIBUTE_TYPE );
            m_processedResponse.put( PROPERTY_ERROR, errorType != null ? errorType : "unknown");
        } else {
            // unknown tag
            m_processedResponse.setProperty( PROPERTY_ERROR, "Unknown response: " + localName);
            readAttributes(m_processedResponse, attributes);
        }
    }


    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Character data from any element, except whitespace-only chunks, is appended to the error
        // value with a space separator. One text node may arrive over several calls.
        String details = new String(ch, start, length);
        if( details.trim().length() == 0 ) {
            return;
        }
        String prefix = m_processedResponse.getProperty( PROPERTY_ERROR );
        // Text joins any earlier error with a space. For example, "Missing challenge" followed by
        // text "bad sig" becomes "Missing challenge bad sig".
        m_processedResponse.setProperty( PROPERTY_ERROR, prefix == null ? details : prefix + " " + details);
    }

    private static void readAttributes(Properties result, Attributes attributes) {

        // Later attributes with the same qualified name overwrite earlier ones, as do attribute
        // names that equal the fixed keys.
        for( int i = 0, m = attributes.getLength(); i < m; ++i ) {
            result.setProperty( attributes.getQName( i ), attributes.getValue( i ));
        }
    }
}
