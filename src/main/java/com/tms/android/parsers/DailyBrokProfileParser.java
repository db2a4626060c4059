/*
 * Builds a RowDailyBrokProfile for each daily_brok_profile element under a list root, keeping its
 * attributes and the text of its imageFileName children. The profile object and the file-name list
 * are shared across elements, and both are cleared at each profile's start. Image names are
 * appended as each child ends. At the profile's end, the names are copied into a new list stored
 * under imageFileNames, and a clone of the profile is added.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowDailyBrokProfile;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DailyBrokProfileParser {

	private RootElement mRootElement;
	private Element mProfileNode;
	private Element mImageNode;
	
	public DailyBrokProfileParser() {
		mRootElement = new RootElement("list");
		mProfileNode = mRootElement.getChild("daily_brok_profile");
		mImageNode = mProfileNode.getChild("imageFileName");
	}
	public List<RowDailyBrokProfile> parseDataSet(String xml) {
		final RowDailyBrokProfile profile = new RowDailyBrokProfile();
		final List<RowDailyBrokProfile> profiles = new ArrayList<RowDailyBrokProfile>();
		final List<String> imageFileNames = new ArrayList<String>();
		
		mProfileNode.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {

				imageFileNames.clear();
				profile.clear();
				for (int i = 0; i < at.getLength(); ++i) {
					profile.put(at.getQName(i), at.getValue(i));
				}
			}
		});

		mProfileNode.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// The copy is needed because imageFileNames is cleared at the next profile's
				// start; storing it directly would empty the lists of profiles already read. For a
				// profile with two imageFileName children, the stored list holds those two names
				// in document order.
				List<String> tmpFileNames = new ArrayList<String>();
				for(String s: imageFileNames)
					tmpFileNames.add(s);
				profile.getChildRows().put("imageFileNames", tmpFileNames);
				profiles.add((RowDailyBrokProfile)profile.clone());
			}
		});
		
		mImageNode.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				imageFileNames.add(body);
				
			}
		});
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return profiles;
	}
}
