/*
 * Shows a screen for replying to an EDI order: the user picks an action, and optionally a reason
 * code and a remark, then sends the reply from the menu. onCreate reads the order id and the
 * decline-reason flag from the launching intent, wires both spinners and starts loading reason
 * codes for that order. The two spinner listeners keep mActionCode and mReasonCode current, and
 * sendMessage reads them to check the input and build the PUT path. Network calls run on
 * background threads, and their results reach the UI through Runnables posted to handlers created
 * on the main thread.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.parsers.EdiCodeInfoParser;

import java.util.List;

public class EdiOrderReplyActivity extends LmeActivity {
    /**
     * Functional area code handed to LmeActivity's setContentView together with the layout.
     */
    public final String functionalArea = "E";
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.action) Spinner spinAction;
    @Bind(R.id.reason) Spinner spinReason;
    @Bind(R.id.remark) CustomEdit editRemark;
    /**
     * Both background loads use this field; each new dialog replaces the reference, and the posted
     * dismiss calls act on whatever dialog it holds when they run.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created with the activity on the main thread, so Runnables posted to it from worker threads
     * show toasts and dialogs on the UI thread.
     */
    private final Handler mToastHandler = new Handler();
    private String mId;
    /**
     * Read from the intent extra requireDeclineReason, default false; when true, a decline must
     * pick a reason.
     */
    private boolean mRequireDeclineReason;
    /**
     * First character of the selected action label, set by ActionSelectedListener; sendMessage
     * compares it with "D" and "C".
     */
    private String mActionCode;
    /**
     * Row currently selected in the reason spinner, which may be the blank placeholder row added
     * ahead of the server codes.
     */
    private TableRow mReasonCode;
    private ArrayAdapter<TableRow> mCodeAdapter;
    /**
     * Static, so the first onCreate creates it on the main thread and later instances reuse it;
     * worker threads post adapter changes and dialog dismissal here.
     */
    private static Handler sHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edi_reply, false, functionalArea);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        if (sHandler == null) {
            sHandler = new Handler();
        }
        final Intent i = getIntent();
        // The launching intent must carry extras; the id inside may still be null, in which case
        // no codes load and sending is refused.
        mId = i.getExtras().getString("id");
        mRequireDeclineReason = i.getBooleanExtra("requireDeclineReason", false);

        // Create the action Spinner
        final ArrayAdapter<CharSequence> actionAdapter = ArrayAdapter.createFromResource(
                this, R.array.edi_order_reply_action, android.R.layout.simple_spinner_item);
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinAction.setAdapter(actionAdapter);
        // Android also calls this listener for the spinner's initial selection, so mActionCode
        // gets the first entry's letter without any user action.
        spinAction.setOnItemSelectedListener(new ActionSelectedListener());

        // Create the reason code Spinner
        mCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReason.setAdapter(mCodeAdapter);
        spinReason.setOnItemSelectedListener(new ReasonSelectedListener());
        getReasonCodes(mId);
    }

    /**
     * Get a list of reply reason codes from the server for the given order
     */
    private void getReasonCodes(final String id) {
        // A null or empty id skips loading entirely, leaving the reason list empty and showing no
        // dialog.
        if (id != null && !id.equals("")) {
            // Indeterminate dialog; the finally block dismisses it whether the request succeeds,
            // returns an empty body or throws.
            mProgressDialog = ProgressDialog.show(this, "", "Populating list of reason codes", true);

            Thread t = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();

                    try {
                        // Example: id 42 requests the path /ediOrder/42/replyReasonCodes.
                        HttpRequest request = TmsHttpRequest.get(EdiOrderReplyActivity.this.getApplicationContext(),
                                "/ediOrder/" + id + "/replyReasonCodes", null);
                        // An empty body adds nothing to the adapter, not even the blank row.
                        if (!request.isBodyEmpty()) {
                            final EdiCodeInfoParser parser = new EdiCodeInfoParser();
                            final List<TableRow> codes = parser.parseDataSet(request.body());

                            // Adapter changes have to happen on the main thread, so the parsed
                            // list is handed over through sHandler.
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (codes != null) {
                                        // The blank row goes first so position 0 means no reason
                                        // chosen; sendMessage treats position 0 or less as a
                                        // missing decline reason.
                                        mCodeAdapter.add(new TableRow());
                                        for (TableRow c : codes) {
                                            mCodeAdapter.add(c);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure in the request or the parse is only logged; the list keeps
                        // whatever it held before.
                        Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                    } finally {
                        // remove the progress dialog
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                            }
                        });
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Build response text and send to server
     */
    private void sendMessage() {
        // Decline ("D") needs a reason other than the blank first row, but only when the intent
        // asked for one. "C" needs a non-empty remark. An id is needed to build the request. If any
        // check fails, a toast is shown and nothing is sent.
        if (mRequireDeclineReason && mActionCode.equals("D") && spinReason.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "A decline reason is required to reply to this record.", Toast.LENGTH_LONG).show();
        } else if (mActionCode.equals("C") && Util.isEmptyString(editRemark.getText().toString())) {
            Toast.makeText(this, "Remarks are required to reply to this record.", Toast.LENGTH_LONG).show();
        } else if (mId == null) {
            Toast.makeText(this, "No record was given to reply to.", Toast.LENGTH_LONG).show();
        } else {
            // Build the reply request text
            final StringBuilder requestText = new StringBuilder(mId);
            requestText.append("/reply/submit");
            requestText.append("?action=").append(mActionCode);

            if (mReasonCode != null && !Util.isEmptyString(mReasonCode.getString("code"))) {
                requestText.append("&reason=").append(mReasonCode.getString("code"));
            }
            if (editRemark != null && !Util.isEmptyString(editRemark.getText().toString())) {
                // The remark is URI-encoded so spaces or ampersands in the text do not split the
                // query; "late load" becomes late%20load.
                requestText.append("&remark=").append(android.net.Uri.encode(editRemark.getText().toString()));
            }

            mProgressDialog = ProgressDialog.show(this, "", "Sending reply", true);

            Thread t = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    // Stays empty if the request throws; a toast is then shown instead of the
                    // dialog and the screen stays open.
                    String result = "";
                    boolean failed = false;

                    try {
                        HttpRequest request = TmsHttpRequest.put(EdiOrderReplyActivity.this.getApplicationContext(),
                                "/ediOrder/" + requestText.toString(), null);
                        // The body returned by the server, whatever it says, becomes the message
                        // of the dialog shown below.
                        result = request.body();
                    } catch (Exception e) {
                        Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                        failed = true;
                    }

                    // remove the progress dialog
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });

                    // show the server's reply in a dialog, closing the screen when acknowledged
                    final String returnMessage = result;
                    final boolean sendFailed = failed;
                    // mToastHandler belongs to the main thread, so the toast or dialog is shown on
                    // the UI thread, one second after the request finishes.
                    mToastHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sendFailed) {
                                Toast.makeText(EdiOrderReplyActivity.this, "Unable to send reply.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            new AlertDialog.Builder(EdiOrderReplyActivity.this, R.style.McLeod_Dialogs)
                                    .setMessage(returnMessage)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The screen closes only after the user acknowledges
                                                    // the server's message; on a failed send it stays
                                                    // open.
                                                    finish();
                                                }
                                            }
                                    ).show();
                        }
                    }, 1000);
                }
            };
            t.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu supplies the send item that onOptionsItemSelected handles.
        this.getMenuInflater().inflate(R.menu.report_send, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item returns true, so the event counts as handled even for ids other than send.
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                sendMessage();
                break;
            default:
                break;
        }

        return true;
    }

    private class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view,
                                   final int pos, final long id) {
            // The selected row is read from the adapter rather than by pos; the placeholder row at
            // position 0 is stored here too.
            mReasonCode = (TableRow) parent.getSelectedItem();
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // do nothing
        }
    }

    private class ActionSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view,
                                   final int pos, final long id) {
            // Keeps only the first character of the label, e.g. a label starting with D yields
            // "D"; the action array's labels must begin with the code letter sendMessage checks,
            // and an empty label would throw here.
            mActionCode = parent.getSelectedItem().toString().substring(0, 1);
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // do nothing
        }
    }
}
