/*
 * Shows a list of RowComment records in a RecyclerView, each row with a type line, comment text,
 * entry date, entering user and an optional thumbnail. onBindViewHolder fills the text views from
 * the record's keyed values. When the record has an attachment filename, it starts
 * GetThumbnailTask, which builds the thumbnail URL off the main thread and hands it to Picasso
 * with RoundedCornersTransform. The ImageView's tag holds the task that currently owns that view,
 * so a recycled row ignores a result from an earlier bind.
 */
package com.tms.android.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowComment;

import java.net.URLEncoder;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Protected so subclasses can read rows by adapter position, as the click handler in
     * CommentListFragment does.
     */
    protected List<RowComment> mRowCommentList;

    public CommentAdapter(Context context, List<RowComment> commentables) {
        mContext = context;
        mRowCommentList = commentables;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mRowCommentList != null ? mRowCommentList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because the RecyclerView attaches rows itself.
        View commentView = inflater.inflate(R.layout.comment_listrow, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(commentView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        RowComment rowComment = mRowCommentList.get(i);

        StringBuilder sb = new StringBuilder();

        // Set the comment type and description.
        if (!Util.isEmptyString(rowComment.getString("comment_type_id"))) {
            sb.append(rowComment.getString("comment_type_id"));
        }
        if (!Util.isEmptyString(rowComment.getString("__commentTypeDescr"))) {
            sb.append(": ").append(rowComment.getString("__commentTypeDescr"));
        }

        // The type line is filled only when at least one part exists; otherwise it is cleared.
        if (!Util.isEmptyString(sb.toString())) {
            viewHolder.tvCommentType.setText(sb.toString());
            viewHolder.tvCommentType.setSingleLine();
            viewHolder.tvCommentType.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            viewHolder.tvCommentType.setText("");
        }

        // The comment body is cut to one line ending in an ellipsis.
        viewHolder.tvComment.setSingleLine();
        viewHolder.tvComment.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.tvComment.setText(rowComment.getString("comments"));
        viewHolder.tvEnteredDate.setText(rowComment.getDateTimeAsString("entered_date"));
        viewHolder.tvEnteredBy.setText(rowComment.getString("entered_user_id"));

        // Set the comment thumbnail.
        String fileName = rowComment.getString("attach_filename");
        // Rows are recycled, so any earlier Picasso load, image and owning task are cleared first;
        // otherwise a stale thumbnail or a late load could appear on a row without an attachment.
        Picasso.with(mContext).cancelRequest(viewHolder.ivAttachment);
        viewHolder.ivAttachment.setImageDrawable(null);
        viewHolder.ivAttachment.setTag(null);
        // The tag is set before execute so onPostExecute can check it still owns this ImageView.
        if (!fileName.isEmpty()) {
            GetThumbnailTask task = new GetThumbnailTask(viewHolder);
            viewHolder.ivAttachment.setTag(task);
            task.execute(rowComment.getString("id"));
        }
    }

    /**
     * Holds the row's views; the constructor fills the fields through the generated
     * CommentAdapter$ViewHolder$$ViewBinder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.commentType) TextView tvCommentType;
        @Bind(R.id.comment) TextView tvComment;
        @Bind(R.id.enteredDate) TextView tvEnteredDate;
        @Bind(R.id.enteredBy) TextView tvEnteredBy;
        @Bind(R.id.imageView) ImageView ivAttachment;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Builds the thumbnail URL in the background and loads it into the holder it was created for.
     */
    private class GetThumbnailTask extends AsyncTask<String, Void, String> {
        private ViewHolder mViewHolder;

        GetThumbnailTask(ViewHolder vh) {
            mViewHolder = vh;
        }

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];

            try {
                //make sure the commentId is url-legal
                id = URLEncoder.encode(id, "UTF-8");
            } catch (Exception e) {
                // fall back to the unencoded id
            }

            String p;
            String baseUrl = TmsHttpRequest.getBaseUrl(mContext);
            // For id 42 the result is the base URL followed by "/comments/42/thumbnail".
            String url = "/comments/" + id + "/thumbnail";
            p = baseUrl + url;
            return p;
        }

        @Override
        protected void onPostExecute(String url) {
            // If the holder was rebound since this task started, its tag is another task or null,
            // and this result is dropped.
            if (url != null && mViewHolder.ivAttachment.getTag() == this) {
                Picasso.with(mContext)
                        .load(url)
                        .transform(new RoundedCornersTransform())
                        .into(mViewHolder.ivAttachment);
            }
        }
    }

    /**
     * Redraws a bitmap at its own size with rounded corners whose radius is one eighth of the
     * shorter side. For example, a 200x120 image gives size 120 and radius 15.
     */
    public class RoundedCornersTransform implements Transformation {

        public RoundedCornersTransform() {
        }

        @Override
        public Bitmap transform(Bitmap source) {
            final int size = Math.min(source.getWidth(), source.getHeight());
            Log.d(Util.getTag(), "transform: size=[" + size + "] pixels");
            Bitmap squaredBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
            // Picasso expects a transform to recycle its input when it returns a different bitmap.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // The CLAMP shader paints the same-sized copy into the rounded rectangle, so the
            // pixels map one to one.
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 8f;
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), r, r, paint);

            // Only the new bitmap is returned, so the copy is recycled; when the copy is the
            // source itself, this recycles the source.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache; it is constant because the transform takes no
            // parameters.
            return "rounded_corners";
        }
    }
}
