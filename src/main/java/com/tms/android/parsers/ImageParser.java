/*
 * Builds an Image for each image child of a list root and gathers its index children into the
 * image's index list. A single Image and a single Index serve as holders. The image start listener
 * resets the image and reads its attributes, each index end adds a clone of the index to the
 * current image's list, and the image end stores a clone of the image. parseDataSet returns the
 * images that closed before parsing ends or fails.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.Image;
import com.tms.android.lib.models.Index;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;

public class ImageParser {
    private RootElement mRootElement;
    private Element mElement;

    public ImageParser(){
        mRootElement = new RootElement("list");
        mElement = mRootElement.getChild("image");
    }

    public List<Image> parseDataSet(String xml){
        final List<Image> images = new ArrayList<>();
        final Image image = new Image();

        final Index index = new Index();
        final Element indexNode = mElement.getChild("index");


        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes at) {
                // Each image gets its own index list (clone() is shallow, so the list would be shared).
                image.setIndexes(new ArrayList<Index>());
                // The reused image is cleared first, so an attribute that this element lacks is
                // left empty rather than keeping the previous image's value.
                image.setAppId(null);
                image.setImageCount(0);
                image.setDescription(null);
                // The cast picks the Date overload of setScanDate, since a bare null could match
                // more than one overload.
                image.setScanDate((Date) null);
                image.setDocumentTypeID(null);
                image.setId(null);
                if (at.getValue("appId") != null)
                    image.setAppId(at.getValue("appId"));
                if (at.getValue("imageCount") != null)
                    image.setImageCount(Integer.parseInt(at.getValue("imageCount")));
                if (at.getValue("descr") != null)
                    image.setDescription(at.getValue("descr"));
                if (at.getValue("scanDate") != null)
                    image.setScanDate(at.getValue("scanDate"));
                if (at.getValue("documentTypeId") != null)
                    image.setDocumentTypeID(at.getValue("documentTypeId"));
                if (at.getValue("id") != null)
                    image.setId(at.getValue("id"));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                images.add((Image)image.clone());
            }
        });

        indexNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes at) {
                // The type and value are both overwritten for every index, so the reused Index
                // needs no reset. A missing or non-numeric type throws and stops the parse.
                index.setType(Integer.parseInt(at.getValue("type")));
                index.setValue(at.getValue("value"));
            }
        });

        indexNode.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                image.getIndexes().add((Index)index.clone());
            }
        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return images;
    }
}
