/*
 * Builds buttons from the links the server returns and places them in an activity's link button
 * area. loadLinkButtons starts GetLinkButtonsTask, which fetches and parses /links in the
 * background. onPostExecute then removes earlier tagged buttons, fills user and company
 * placeholders in each URL, inserts one button per link before the spacer view and loads each icon
 * with Picasso. Each button's id tag keys a cloned link in mLinkMap, which its click listener
 * reads to open the URL.
 */
package com.tms.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.MobileLinkParser;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkButtonHelper {
    /**
     * Captured once at construction from the static ContextWrapper.CONTEXT; if it was still null
     * then, loadLinkButtons does nothing.
     */
    private Context mContext = ContextWrapper.CONTEXT;
    private Activity mActivity;

    public LinkButtonHelper(Activity curActivity) {
        mActivity = curActivity;
    }

    /**
     * Each call runs a new task, and buttons from an earlier call are removed when the new results
     * arrive.
     */
    public void loadLinkButtons() {
        if (mContext != null && mActivity != null) {
            new GetLinkButtonsTask().execute();
        }
    }

    //get index of the spacer view in the link button area
    private int findIndexOfSpacer() {
        // Stays -1 when no spacer child is found, and addView treats index -1 as appending at the
        // end.
        int spacerIndex = -1;
        LinearLayout linkWrapLayout = (LinearLayout) mActivity.findViewById(R.id.link_button_area);
        for (int i = 0; i < linkWrapLayout.getChildCount(); i++) {
            View childView = linkWrapLayout.getChildAt(i);
            if (childView.getId() == R.id.link_spacer_afterbuttons) {
                spacerIndex = i;
                break;
            }
        }
        return spacerIndex;
    }

    /**
     * Opens the URL with ACTION_VIEW; when no app can handle it, a toast is shown instead.
     */
    private void startWebActivity(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "No application found to open this link", Toast.LENGTH_SHORT).show();
        }
    }

    private class GetLinkButtonsTask extends AsyncTask<Void, Void, List<TableRow>> {

        /**
         * Rebuilt on each run and read later by this run's click listeners through the task
         * instance.
         */
        private HashMap<String, TableRow> mLinkMap;
        private Exception mException;

        @Override
        protected List<TableRow> doInBackground(Void... arg0) {

            mLinkMap = new HashMap<>();
            // Stays null on an empty body or any exception, and onPostExecute treats that like an
            // empty list.
            List<TableRow> linkList = null;
            try {
                HttpRequest request = TmsHttpRequest.get(mContext, "/links", null);
                if (!request.isBodyEmpty()) {
                    MobileLinkParser parser = new MobileLinkParser(MobileLinkParser.MOBILELINK_LIST);
                    linkList = parser.parseDataSet(request.body());
                } else {
                    Log.d(Util.getTag(), "GetLinkButtonsTask.doInBackground: no link buttons returned, hiding.");
                }
            } catch (Exception e) {
                mException = e;
                Log.e(Util.getTag(), "GetLinkButtonsTask.doInBackground: failed to load link buttons.", e);
            }

            return linkList;
        }

        @Override
        protected void onPostExecute(List<TableRow> linkList) {

            //remove the link buttons added before (they carry a tag)
            LinearLayout linkWrapLayout = (LinearLayout) mActivity.findViewById(R.id.link_button_area);
            // Walks backwards so removals do not shift the indexes still to visit; only children
            // with a non-empty tag are removed, so untagged children such as the spacer stay.
            for (int i = linkWrapLayout.getChildCount() - 1; i >= 0; i--) {
                Button curButton = (Button) linkWrapLayout.getChildAt(i);
                if (curButton.getTag() != null && !curButton.getTag().toString().isEmpty()) {
                    linkWrapLayout.removeView(curButton);
                }
            }

            // A null or empty list leaves the area with no link buttons and the spacer hidden.
            if (linkList == null || linkList.size() == 0) {
                //hide the spacer
                mActivity.findViewById(R.id.link_spacer_afterbuttons).setVisibility(View.GONE);
            } else {
                mActivity.findViewById(R.id.link_spacer_afterbuttons).setVisibility(View.VISIBLE);

                // MobileLinkComparator sorts by seq descending, so reversing it gives ascending
                // seq, e.g. 3, 1, 2 becomes 1, 2, 3. Each button is then inserted just before the
                // spacer, so they appear in that same ascending order.
                Collections.sort(linkList, Collections.reverseOrder(new MobileLinkComparator()));

                for (final TableRow link : linkList) {
                    String url = link.getString("url");
                    String tempPattern = url;

                    // Placeholders look like $user.field$ or $company.field$, and the lazy group
                    // stops at the next dollar sign.
                    Pattern pattern = Pattern.compile("\\$(.*?)\\$");
                    Matcher matcher = pattern.matcher(tempPattern);
                    while (matcher.find()) {
                        String placeHolder = matcher.group();
                        // The field name is the text between the first dot and the closing $: for
                        // $user.name$, indexOf(".") is 5 and the length is 11, giving substring(6,
                        // 10), which is name.
                        String value = placeHolder.substring(placeHolder.indexOf(".") + 1, placeHolder.length() - 1);
                        if (placeHolder.contains("$user.")) {
                            // Matching runs on the unchanged copy tempPattern, so replacing in url
                            // does not disturb the matcher; replace swaps every occurrence of that
                            // placeholder, and other prefixes are left as they are.
                            url = url.replace(placeHolder, RowUsers.getCurrentUser().getString(value));
                        } else if (placeHolder.contains("$company.")) {
                            url = url.replace(placeHolder, ContextWrapper.CURRENT_COMPANY.getString(value));
                        }
                    }

                    //URL was possibly altered, so save it in the link
                    link.setString("url", url);

                    // The map holds a clone keyed by id, which the click listener reads back
                    // through the view's tag; with a duplicate id, only the last row is kept.
                    mLinkMap.put(link.getString("id"), (TableRow) link.clone());

                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    Button myBtn = (Button) inflater.inflate(R.layout.link_button_menu, linkWrapLayout, false);
                    myBtn.setText(link.getString("caption"));
                    // The id tag marks the button for removal on the next load and lets the icon
                    // callbacks find it with findViewWithTag.
                    myBtn.setTag(link.getString("id"));
                    myBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow link = mLinkMap.get(v.getTag());
                            if (link != null) {
                                startWebActivity(link.getString("url"));
                            }
                        }
                    });

                    // Looked up again for each button because every insertion moves the spacer one
                    // position further.
                    int spacerIndex = findIndexOfSpacer();
                    linkWrapLayout.addView(myBtn, spacerIndex);

                    String imageUpoadId;
                    try {
                        //need to encode the id because it can have special characters
                        imageUpoadId = URLEncoder.encode(link.getString("id"), "UTF-8");
                    } catch (Exception e) {
                        imageUpoadId = link.getString("id");
                    }

                    // Example: an id of a b is encoded as a+b, which gives /links/a+b/icon under
                    // the base URL.
                    String urlSuffix = "/links/" + imageUpoadId + "/icon";
                    Log.d(Util.getTag(), "GetLinkButtonsTask: icon url=" + TmsHttpRequest.getBaseUrl(mContext) + urlSuffix);
                    // Picasso holds a Target only weakly, so the button keeps its icon's target as a tag.
                    Target iconTarget;
                    Picasso.with(mActivity)
                        .load(TmsHttpRequest.getBaseUrl(mContext) + urlSuffix)
                        .into(
                                iconTarget = new Target() {
                                    Button btn;

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // The button is looked up by its id tag when the callback
                                        // runs; if none is found, the icon is dropped and a toast
                                        // is shown.
                                        LinearLayout linkWrapLayout = (LinearLayout) mActivity.findViewById(R.id.link_button_area);
                                        btn = (Button) linkWrapLayout.findViewWithTag(link.getString("id"));
                                        if (bitmap != null) {
                                            // The icon is scaled to 100x100 pixels, and
                                            // setTargetDensity then adjusts its reported size to
                                            // the screen density.
                                            final BitmapDrawable bmd = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                                            bmd.setTargetDensity(mContext.getResources().getDisplayMetrics());

                                            if (btn != null) {
                                                // The first call sets the bounds from the drawable's
                                                // intrinsic size, and the second places the same
                                                // drawable at the left with those bounds.
                                                btn.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                                                btn.setCompoundDrawables(bmd, null, null, null);
                                            } else {
                                                Toast.makeText(mActivity, "Unable to set bitmap for button (was null)", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            CharSequence btnText = "null";
                                            if (btn != null) {
                                                btnText = btn.getText();
                                            }
                                            Toast.makeText(mActivity, "Unable to load bitmap for button [" + btnText + "]", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                        LinearLayout linkWrapLayout = (LinearLayout) mActivity.findViewById(R.id.link_button_area);
                                        btn = (Button) linkWrapLayout.findViewWithTag(link.getString("id"));
                                        CharSequence btnText = "null";
                                        if (btn != null) {
                                            btnText = btn.getText();
                                        }
                                        Toast.makeText(mActivity, "FAILED to load bitmap for button [" + btnText + "]", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    // Stored under the R.id.icon key so it does not overwrite the plain id tag
                    // that removal and lookups use.
                    myBtn.setTag(R.id.icon, iconTarget);
                }
            }
        }
    }

    private class MobileLinkComparator implements Comparator<TableRow> {
        @Override
        public int compare(TableRow lhs, TableRow rhs) {
            // Returns -1 when lhs has the larger seq, so on its own it sorts descending, e.g. seq
            // 5 against 2 gives -1.
            return lhs.getInt("seq") > rhs.getInt("seq") ? -1 : (lhs.getInt("seq") < rhs.getInt("seq") ? 1 : 0);
        }
    }

}
