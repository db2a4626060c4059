package com.tms.android.lib.parsers;

import java.util.List;

/**
 * A SAX parser of one kind of service reply. Implementations narrow the element type of the
 * returned list, for example List&lt;RowTractor&gt;.
 */
public interface XmlParseable {

	/**
	 * Parses a whole reply document. A malformed document gives the rows read before the error.
	 */
	List<?> parseDataSet(String xml);
}
