package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowComment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses comments elements into RowComment rows. Each comment is one "comments" element whose
 * attributes (id, comment_type_id, comments, entered_date...) become the row's values.
 */
public class CommentParser implements XmlParseable {

	private RootElement mRootElement;
	private Element mElement;

	/**
	 * Reads list/comments, the reply of GET /comments/{type}/{id}.
	 */
	public CommentParser() {
		this("list");
	}

	/**
	 * Reads the comments children of the given document root, for example "customer" for
	 * customer/comments inside a customer detail reply.
	 */
	public CommentParser(String parentElement) {
		mRootElement = new RootElement(parentElement);
		mElement = mRootElement.getChild("comments");
	}

	/**
	 * android.sax lets each listener be set once per element, so one parser instance serves one
	 * call.
	 */
	@Override
	public List<RowComment> parseDataSet(String xml) {
		final List<RowComment> comments = new ArrayList<RowComment>();
		final RowComment comment = new RowComment();

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Cleared per comment so nothing carries over from the previous one.
				comment.clear();
				comment.setTableName("comments");
				comment.setPrimaryKeyField("id");
				for (int i = 0; i < attributes.getLength(); i++) {
					comment.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				comments.add((RowComment) comment.clone());
			}
		});

		// Parse errors are printed, and the comments read before the error are returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return comments;
	}
}
