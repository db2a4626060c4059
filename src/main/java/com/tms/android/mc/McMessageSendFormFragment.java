package com.tms.android.mc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.FormTranslationManager;
import com.tms.android.lib.views.CustomEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Form tab: builds input views from a form definition and joins their text into the message body.
 */
public class McMessageSendFormFragment extends Fragment {

    @Bind(R.id.formLayout) LinearLayout mLinearLayout;

    private List<View> mFormViews = new ArrayList<>();

    private TableRow mFormTableRow;

    public McMessageSendFormFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mc_message_send_form, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    protected void createForm(TableRow form) {
        mFormTableRow = form;

        // Old fields are removed first, so choosing another form replaces the fields instead of
        // appending to them.
        mLinearLayout.removeAllViews();

        FormTranslationManager tm = new FormTranslationManager();
        mFormViews = tm.getDynamicViews(form.getString("form_definition"), "", form.getString("id"), getActivity());

        for (View v : mFormViews) {
            mLinearLayout.addView(v);
        }
    }

    /**
     * Empty until createForm has run, so the send check can say that a form is needed. The result
     * is "|" followed by "|text  " for each EditText;
     * form id "0" has no leading "|". For example, id 5 with fields "A" and "B" gives "||A  |B  ".
     * An empty first field drops the prefix and starts the result with a space.
     */
    protected String getMessageText() {
        if (mFormTableRow == null) {
            return "";
        }
        StringBuilder builder;
        if (mFormTableRow.getString("id").equals("0")) {
            builder = new StringBuilder();
        } else {
            builder = new StringBuilder("|");
        }

        boolean firstPass = true;

        for (View v : mFormViews) {
            if (v instanceof EditText) {
                // Every EditText in the form must be a CustomEdit, or this cast throws.
                String text = ((CustomEdit) v).getText().toString().trim();

                if (firstPass && Util.isEmptyString(text)) {
                    text = " ";
                    builder = new StringBuilder(text);
                }
                firstPass = false;

                builder.append("|")
                        .append(text)
                        .append("  ");
            }
        }

        // Ampersands are escaped after joining, so "A&B" is sent as "A&amp;B".
        return builder.toString().replace("&", "&amp;");
    }
}
