/*
 * Wraps the library pull parser behind an XmlPullParser-like surface and tracks depth itself. open
 * must run first, because parser is null before it. open also resets all state, so one instance
 * can parse several streams in turn. After that, next advances through the events and the getters
 * read the current tag and its attributes.
 */
package Axml;

import com.shazam.axmlparser.AXMLParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pull parser for Android binary XML (a compiled AndroidManifest.xml), over com.shazam:axmlparser.
 * Events are XmlPullParser's: 1 end of document, 2 start tag, 3 end tag. The depth of an end tag
 * is that of its start tag. The underlying parser does not report namespace declarations, so
 * getNamespaceCount is 0 and attribute prefixes come from the namespace URI.
 */
public final class AxmlParser {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private AXMLParser parser = null;
	private int depth = 0;
	/**
	 * Set on an end tag, so that the matching depth decrement waits for the following next call.
	 */
	private boolean closing = false;

	public void open(InputStream in) throws IOException {
		parser = new AXMLParser(in);
		depth = 0;
		closing = false;
	}

	public int next() throws IOException {
		// The decrement is deferred. For <manifest><application/></manifest> the depths read 1, 2,
		// then 2 at the end of application, 1 at the end of manifest, and 0 once the end of
		// document is read.
		if (closing) {
			depth--;
			closing = false;
		}
		int type = parser.next();
		if (type == AXMLParser.START_TAG) {
			depth++;
		} else if (type == AXMLParser.END_TAG) {
			closing = true;
		}
		return type;
	}

	public String getName() {
		return parser.getName();
	}

	public int getDepth() {
		return depth;
	}

	public int getNamespaceCount(int depth) {
		return 0;
	}

	public String getNamespaceUri(int pos) {
		return null;
	}

	public String getNamespacePrefix(int pos) {
		return null;
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttributeName(int index) {
		return parser.getAttributeName(index);
	}

	public String getAttributePrefix(int index) {
		// Only the android namespace URI maps to a prefix. Attributes in any other namespace, or
		// in none, get null.
		return ANDROID_NS.equals(parser.getAttributeNamespace(index)) ? "android" : null;
	}

	public int getAttributeValueType(int index) {
		return parser.getAttributeValueType(index);
	}

	public int getAttributeValueData(int index) {
		// The int comes from the library's getAttributeValue and the string from its
		// getAttributeValueString, so these two getters swap names relative to the library.
		return parser.getAttributeValue(index);
	}

	public String getAttributeValue(int index) {
		return parser.getAttributeValueString(index);
	}
}
