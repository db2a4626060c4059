/*
 * Loads and describes comment rows. getCommentsForRecord builds a /comments/<type>/<id> path from
 * one of the single-letter record type codes below, performs a GET and parses the body into
 * RowComment rows. The remaining methods format the comment type and copy a row.
 */
package com.tms.android.lib.models;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.parsers.CommentParser;

import java.util.List;

public class RowComment extends TableRow {

    /**
     * Record type codes are placed into the comments URL as-is, e.g. DRIVER with id 42 gives
     * /comments/D/42.
     */
    public static final String CARRIER = "P";

    public static final String CUSTOMER = "C";

    public static final String DRIVER = "D";

    public static final String TRACTOR = "T";

    public static final String TRAILER = "E";

    public static final String LOCATION = "L";

    public static final String USER = "U";

    public static final String OSD_HDR = "H";

    public static final String PROSPECT_ACTION = "3";


    public static List<RowComment> getCommentsForRecord(Context context, String recordType, String id) {

        // Stays null when the response body is empty, so callers need to check for null as well as
        // for an empty list.
        List<RowComment> rowComments = null;

        String url = "/comments/" + recordType + "/" + id;
        HttpRequest request = TmsHttpRequest.get(context, url, null);

        if (!request.isBodyEmpty()) {
            CommentParser parser = new CommentParser();
            rowComments = parser.parseDataSet(request.body());
        }

        return rowComments;
    }

    /**
     * Returns the comment type id and description, separated by a ":", or if only one or the other then only one of them...if neither then an empty string
     *
     * @return A string containing the comment type id and description.
     */
    public String getCommentTypeIdAndDescription() {
        // With id GEN and description General the result is GEN: General; with only the
        // description it is : General, with only the id it is GEN, and with neither it is an empty
        // string.
        StringBuilder commentTypeIdDescriptionBuilder = new StringBuilder();

        if (!Util.isEmptyString(getString("comment_type_id"))) {
            commentTypeIdDescriptionBuilder.append(getString("comment_type_id"));
        }

        if (!Util.isEmptyString(getString("__CommentTypeDescr"))) {
            commentTypeIdDescriptionBuilder.append(": " + getString("__CommentTypeDescr"));
        }

        return commentTypeIdDescriptionBuilder.toString();
    }

    @Override
    public Object clone() {

        // Does not call super.clone; the new row shares the source's value and child row objects
        // through putAll.
        RowComment rowComment = new RowComment();

        if (mDataFormatter != null) {
            rowComment.mDataFormatter = mDataFormatter;
        }

        if (!Util.isEmptyString(getTableName())) {
            rowComment.setTableName(getTableName());
        }

        if (!Util.isEmptyString(getPrimaryKeyField())) {
            rowComment.setPrimaryKeyField(getPrimaryKeyField());
        }

        if (!Util.isEmptyString(getDescriptionField())) {
            rowComment.setDescriptionField(getDescriptionField());
        }

        rowComment.getValues().putAll(getValues());

        if (getChildRows().size() > 0) {
            rowComment.getChildRows().putAll(getChildRows());
        }

        return rowComment;
    }

}
