package com.tms.android.lib.parsers;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowHandlingGroup;
import com.tms.android.lib.models.RowHandlingRequirement;
import com.tms.android.lib.models.TableRow;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML into a tree of {@link TableRow} objects. Each element becomes a row whose class
 * is chosen by its parent row.
 */
public class OneRingParser implements XmlParseable {

	/**
	 * Any parse or instantiation error is logged and turns into an empty list instead of an
	 * exception.
	 */
	@Override
	public List<?> parseDataSet(String xml) {
		List<TableRow> rows;
		
		try {
			rows = readList(xml);
		} catch (Exception e) {
			Log.e(Util.getTag(), "Unable to parse XML.", e);
			rows = new ArrayList<TableRow>();
		}
		
		return rows;
	}
	
	/**
	 * Same as above, but the top-level element is created as rootClass instead of TableRow.
	 */
	public List<?> parseDataSet(String xml, Class<? extends TableRow> rootClass) {
		List<TableRow> rows;
		
		try {
			rows = readList(xml, rootClass);
		} catch (Exception e) {
			Log.e(Util.getTag(), "Unable to parse XML.", e);
			rows = new ArrayList<TableRow>();
		}
		
		return rows;
	}
	
	/**
	 * Builds the row tree with a stack whose bottom is a sentinel row. The sentinel keeps exactly
	 * one child, the top-level element, and that row is returned.
	 */
	public TableRow read(String xml, final Class<? extends TableRow> rootClass) throws Exception {
		if (xml == null) 
			throw new IllegalArgumentException("XML string cannot be null.");
		
		if (rootClass == null)
			throw new IllegalArgumentException("Root class cannot be null.");
		
		
		// Internal handler class for building the object tree
		class OneRingContentHandler extends DefaultHandler {
			private Stack<TableRow> stack;
			
			public OneRingContentHandler() {
				stack = new Stack<TableRow>();
			}
			
			/**
			 * Get the root node.
			 */
			public TableRow getRoot() {
				// After a balanced parse only the sentinel is left on the stack. Its getChild
				// ignores both arguments and returns the top-level row.
				return stack.pop().getChild("doesn't matter",0);
			}
			
			// Never resolve external entities
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty source makes every external entity resolve to nothing instead of being
				// loaded.
				return new InputSource(new StringReader(""));
			}
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				// Get what this tag represents in the context of the parent
				TableRow parentRow = stack.peek();
				// The parent decides the class of each child, so one tag name can map to different
				// classes under different parents.
				Class<TableRow> childClass = (Class<TableRow>) parentRow.getChildClass(qName);
				
				// Create a new row based on that class
				TableRow row;
				// A "list" element becomes a ListRow that passes the class chosen by its parent on
				// to every child. Because of this, all items of a list share one class whatever
				// their tag names.
				if ("list".equals(qName)) {
					ListRow listRow = new ListRow();
					listRow.childClass = childClass;
					row = listRow;
				} else {
					try {
						row = childClass.newInstance();
					} catch (Exception e1) {
						throw new SAXException("Unable to instantiate row having name " + qName + " with class " + childClass + ".", e1);
					}
				}
				
				// Remember table name
				row.setTableName(qName);
				
				// Add the row attributes
				for (int i = 0; i < attributes.getLength(); i++) {
					row.put(attributes.getLocalName(i), attributes.getValue(i));
				}
				
				// Get the row name (if any)
				String name = row.getString("__name");
				// A "__name" attribute overrides the key the row is stored under in its parent. A
				// missing or empty one falls back to the tag name.
				if (name == null || name.isEmpty())
					name = qName;
				
				TableRow parent = stack.peek();
				// Typed values of a RowHandlingGroup parent are copied as strings onto each
				// RowHandlingRequirement child. Only values the parent reports as present are
				// written.
				if (parent instanceof RowHandlingGroup && row instanceof RowHandlingRequirement) {
					RowHandlingGroup parent_hg = (RowHandlingGroup)parent;
					
					// export tag values
					if (parent_hg.hasTextValue()) {
						row.put("text_value", parent_hg.getTextValue());
					}
					if (parent_hg.hasIntValue()) {
						row.put("integer_value", String.valueOf(parent_hg.getIntValue()));
					}
					if (parent_hg.hasFloatValue()) {
						row.put("float_value", String.valueOf(parent_hg.getFloatValue()));
					}
					if (parent_hg.hasDateValue()) {
						row.put("date_value", parent_hg.getDateValue().toString());
					}
					if (parent_hg.hasTimeValue()) {
						row.put("time_value", parent_hg.getTimeValue().toString());
					}
					if (parent_hg.hasTimestampValue()) {
						row.put("timestamp_value", parent_hg.getTimestampValue().toString());
					}
				}
								
				// The current element on the stack is always the parent.
				parent.addChild(name, row);
				
				// Push the new row onto the stack as the current row
				stack.push(row);
			}

			/**
			 * Every start pushes and every end pops, which keeps the enclosing element's row on
			 * top.
			 */
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				// Pop the current row from the stack
				stack.pop();
			}
		}
		
		// Instantiate root item
		TableRow root = new TableRow() {
			private static final long serialVersionUID = 1L;
			
			// Holds the single top-level row. Each addChild call replaces it.
			TableRow row;
			
			@Override
			public void addChild(String name, TableRow valueIn) {
				row = valueIn;
			}
			
			@SuppressWarnings({ "rawtypes" })
			@Override
			public TableRow getChild(String tableName, int index) {
				return row;
			}
			
			@Override
			public Class getChildClass(String tableName) {
				// rootClass decides the class of the top-level element only.
				return rootClass;
			}
			
		};
		
		// Create new content handler instance
		OneRingContentHandler handler = new OneRingContentHandler();
		
		// Push root node
		handler.stack.push(root);
		
		// Instantiate new SAX parser instance
		SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
		
		// Parse
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		saxParser.parse(is, handler);
		
		// Grab root node and return
		return handler.getRoot();
	}
	
	/**
	 * Parse from a String
	 */
	private List<TableRow> readList(String xml) throws Exception {
		if (xml == null)
			throw new IllegalArgumentException("XML cannot be null.");
		
		// Without a root class, the top-level element is a plain TableRow.
		return readList(xml, TableRow.class);
	}
	
	/**
	 * Parse from a String
	 */
	private List<TableRow> readList(String xml, Class<? extends TableRow> rootClass) throws Exception {
		if (xml == null)
			throw new IllegalArgumentException("XML cannot be null.");
		if (rootClass == null)
			throw new IllegalArgumentException("Root class cannot be null.");
		
		// Get the root node
		TableRow root = read(xml, rootClass);
		// Order of checks: a null root yields null. A root whose "__name" is set and is not "list"
		// (in any case) is returned alone. Otherwise the child lists are merged, and with no
		// children the result is an empty list.
		List<TableRow> rows = null;
		
		// If root is null, we're done
		if (root == null) {
			rows = null;
		}
		
		// If the root is not a list, return a singleton list
		else if (root.get("__name") != null &&
				!root.get("__name").equalsIgnoreCase("list")) {
			// Return a list with the root as the only element 
			rows = Collections.singletonList(root);
		}
		
		// If root is not null and has children, merge from each element and return a complete list
		else if (root.getChildRows() != null && !root.getChildRows().isEmpty()) {
			rows = null;
			
			// The first child list becomes the result itself, and later lists are appended to it
			// in map iteration order.
			for (List<TableRow> list : root.getChildren().values()) {
				if (rows == null)
					rows = list;
				else
					rows.addAll(list);
			}
		}
		
		// If all else fails, there are no rows, so return an empty list
		else {
			rows = new ArrayList<TableRow>();
		}
		
		return rows;
	}
	
	/**
	 * Internal class used to differentiate the root list node from regular nodes.
	 */
	private static class ListRow extends TableRow {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Set from the class the parent gave for the "list" tag.
		 */
		Class<? extends TableRow> childClass;
		
		@Override
		public Class<? extends TableRow> getChildClass(String tableName) {
			return childClass;
		}
	}
}
