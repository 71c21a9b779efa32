package branelia;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX parser as a device has it: Android's (Expat) processes namespaces unless told otherwise, so a handler
 * gets each element's local name (the watchlist file, the storage listing). Expat's native part is not in
 * Robolectric, and the JDK's parser processes no namespaces by default; this is the JDK's parser with them on,
 * chosen through the system property javax.xml.parsers.SAXParserFactory (AppTestRunner).
 */
public class DeviceSaxParserFactory extends SAXParserFactory {
    private final SAXParserFactory m_jdk = SAXParserFactory.newDefaultInstance();

    public DeviceSaxParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        m_jdk.setNamespaceAware(isNamespaceAware());
        m_jdk.setValidating(isValidating());
        return m_jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        m_jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return m_jdk.getFeature(name);
    }
}
