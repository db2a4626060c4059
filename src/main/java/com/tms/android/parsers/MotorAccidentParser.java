package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowComment;
import com.tms.android.lib.parsers.XmlParseable;
import com.tms.android.models.RowMotorAccident;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses motoraccident elements, either as the document root or as children of a list root.
 */
public class MotorAccidentParser implements XmlParseable {

	public static final int ACCIDENT_LIST = 0;
	public static final int ACCIDENT_DETAIL = 1;

	private RootElement mRootElement;
	private Element mElement;

	/**
	 * Any value other than ACCIDENT_LIST selects the single-element layout.
	 */
	public MotorAccidentParser(int queryType) {

		if (queryType == ACCIDENT_LIST) {

			/*
			 * <list> <motoraccident> </motoraccident> </list>
			 */

			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("motoraccident");

		} else {

			/*
			 * <motoraccident></motoraccident>
			 */

			mRootElement = new RootElement("motoraccident");
			mElement = mRootElement;

		}

	}

	/**
	 * A fresh row is started at each motoraccident start and copied into the list at its end. A malformed document still
	 * returns the rows completed before the failure.
	 */
	@Override
	public List<RowMotorAccident> parseDataSet(final String dataSet) {

		final RowMotorAccident[] accident = { new RowMotorAccident() };
		final List<RowMotorAccident> accidents = new ArrayList<RowMotorAccident>();

		Element commentNode = mElement.getChild("comments");

		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				accident[0] = new RowMotorAccident();
				for (int i = 0; i < attributes.getLength(); i++) {
					accident[0].put(attributes.getQName(i), attributes.getValue(i));
				}

			}

		});

		mElement.setEndElementListener(new EndElementListener() {

			public void end() {

				accidents.add((RowMotorAccident) accident[0].clone());

			}

		});

		// Each comments element is added to the accident it stands in, before that accident ends
		// and is cloned, so in a list every row gets only its own comments.
		commentNode.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				RowComment comment = new RowComment();
				comment.setTableName("comments");
				comment.setPrimaryKeyField("id");
				for (int i = 0; i < attributes.getLength(); i++) {
					comment.put(attributes.getQName(i), attributes.getValue(i));
				}
				accident[0].addComment(comment);
			}

		});

		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return accidents;

	}

}
