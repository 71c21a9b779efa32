/*
 * Builds an XML document with a Settings/Watchlists node holding one WList element per quote page,
 * each listing a row per quote keyed by its conidEx exchange id, and returns it serialized as
 * UTF-8 bytes. process() creates the path, merges pages and rows, then encodes the tree
 * recursively through an XmlSerializer.
 */
package branelia.shared.activity.storage;

import amc.persistent.QuotePersistentItem;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import branelia.shared.persistent.QuotePagePersistentItem;

import utils.S;

public final class ConfigFileGenerator {

	/**
	 * Element names from the document root down to the node that holds WList children.
	 */
	private static final String[] WATCHLISTS_PATH = new String[] { "Settings", "Watchlists" };
	
	private static final String ENCODING_UTF8 = "UTF-8";
	
	private ConfigFileGenerator() {}
	
	public static byte[] process(Vector<QuotePagePersistentItem> quotePages) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = dbf.newDocumentBuilder();
		Document doc = builder.newDocument();
		// The document is new, so both path elements are created here and the Watchlists node
		// starts with no children.
		Node watchlists = getOrCreatePath(doc, doc, WATCHLISTS_PATH);
		mergeWatchlists(doc, watchlists, quotePages);
		return encodeToXml(doc);
	}
	
	private static byte[] encodeToXml(Document doc) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		serializer.setOutput(os, ENCODING_UTF8);		
		serializer.startDocument(ENCODING_UTF8, null);
		// The first child is the Settings element created by getOrCreatePath, so the whole tree is
		// written under it.
		encode(serializer, doc.getFirstChild());
		serializer.endDocument();
		return os.toByteArray();
	}
	
	/**
	 * Depth-first: writes the start tag and attributes, recurses into each child in order, then
	 * closes the tag.
	 */
	private static void encode(XmlSerializer serializer, Node element) throws Exception {
		serializer.startTag(element.getNamespaceURI(), element.getNodeName());

		NamedNodeMap attrs = element.getAttributes();
		if (attrs != null && attrs.getLength() > 0) {
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				serializer.attribute(attr.getNamespaceURI(), attr.getNodeName(), attr.getNodeValue());
			}
		}
		
		NodeList childList = element.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node child = childList.item(i);
			encode(serializer, child);
		}
		serializer.endTag(element.getNamespaceURI(), element.getNodeName());
	}
	
	/**
	 * Existing named WList elements are detached and indexed by name so each page can reuse its
	 * element; they are appended again in page order. Called from process(), the node is empty, so
	 * every page gets a new element.
	 */
	private static void mergeWatchlists(Document doc, Node watchlists, Vector<QuotePagePersistentItem> quotePages) {
		Map<String, Element> watchlistsByName = new HashMap<String, Element>();
		NodeList childList = watchlists.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node watchlist = childList.item(i);
			if (S.equals("WList", watchlist.getNodeName())) {
				Element element = (Element) watchlist;
				String name = element.getAttribute("name");
				if (S.isNotNull(name)) {
					watchlistsByName.put(name, element);
					watchlists.removeChild(watchlist);
				}
			}
		}

		for (QuotePagePersistentItem item : quotePages) {
			Element watchlist = watchlistsByName.get(item.pageName());
			if (watchlist == null) {
				watchlist = doc.createElement("WList");
				watchlist.setAttribute("name", item.pageName());
			}
			
			mergeRows(doc, watchlist, item);
			watchlists.appendChild(watchlist);
		}
	}
	
	/**
	 * Applies the same detach-and-reattach scheme to rows, keyed by the conidEx attribute, so rows
	 * follow the order of item.quotes().
	 */
	private static void mergeRows(Document doc, Element watchlist, QuotePagePersistentItem item) {
		Map<String, Element> rowsById = new HashMap<String, Element>();
		NodeList childList = watchlist.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node row = childList.item(i);
			if (S.equals("row", row.getNodeName())) {
				Element element = (Element) row;
				String id = element.getAttribute("conidEx");
				if (S.isNotNull(id)) {
					rowsById.put(id, element);
					watchlist.removeChild(row);
				}
			}
		}

		
		for (QuotePersistentItem quote : item.quotes()) {
			String key = quote.conidEx().conIdExchange();
			Element row = rowsById.get(key);
			// A reused row keeps its existing attributes; a new row carries only the conidEx key.
			if (row == null) {
				row = doc.createElement("row");
				row.setAttribute("conidEx", key);
			}
			watchlist.appendChild(row);
		}
	}

	/**
	 * At each step takes the first child with the matching name, creating and appending one if
	 * none exists; for the Watchlists path on an empty document this yields Settings then
	 * Watchlists.
	 */
	private static Node getOrCreatePath(Document doc, Node node, String[] path) {
		Node currentNode = node;
		for (int i = 0; i < path.length; i++) {
			String tagName = path[i];
			NodeList childList = currentNode.getChildNodes();
			Node match = null;
			for (int k = 0; k < childList.getLength(); k++) {
				Node child = childList.item(k);				
				if (S.equals(child.getNodeName(), tagName)) {
					match = child;
					break;
				}
			}
			
			if (match == null) {
				match = currentNode.appendChild(doc.createElement(tagName));
			}
			currentNode = match;
		}
		return currentNode;
	}
}
