package com.tms.android.lib.models;

import java.io.Serializable;
import java.util.List;

/**
 * A row that owns comments. The comment screens receive it as a Serializable extra and use the
 * row type code and id to address /comments/{type}/{id}.
 */
public interface Commentable extends Serializable {

	String getId();

	/**
	 * One of the RowComment type codes, for example RowComment.CUSTOMER ("C").
	 */
	String getCommentRowType();

	/**
	 * Null until comments have been loaded or set.
	 */
	List<RowComment> getComments();

	void setComments(List<RowComment> comments);

	void addComment(RowComment comment);
}
