/*
 * Screen where the user changes their password by entering the current password, a new one and the
 * new one again. onCreate inflates the layout, binds the fields and installs the toolbar as the
 * action bar. The send menu item runs areFieldsValid and, when it passes, starts
 * ChangePasswordTask with the three entered strings. The task shows a progress dialog, posts the
 * values to the server, then either finishes the activity or toasts the error text. The dialog
 * field is shared between the task and the activity so onDestroy can close a dialog that is still
 * open.
 */
package com.tms.android.general;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.CustomEdit;

import java.util.HashMap;

public class ChangePasswordActivity extends LmeActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.currentPassword)
    CustomEdit editCurrentPassword;
    @Bind(R.id.newPassword)
    CustomEdit editNewPassword;
    @Bind(R.id.verifyPassword)
    CustomEdit editVerifyPassword;
    /**
     * Created by ChangePasswordTask.onPreExecute and dismissed in onPostExecute or onDestroy; it
     * stays null until the first submission.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Binding must follow setContentView so the views exist, and setSupportActionBar needs
        // mToolbar already bound.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onDestroy() {
        // Closing a still-showing dialog here keeps its window from outliving the destroyed
        // activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Reuses the report_send menu; its send item is the submit action handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int id = item.getItemId();
        if (id == R.id.menu_report_send) {
            if (areFieldsValid()) {
                // The argument order matters, because doInBackground reads params[0], [1] and [2]
                // as current, new and verify.
                new ChangePasswordTask().execute(
                        editCurrentPassword.getText().toString(),
                        editNewPassword.getText().toString(),
                        editVerifyPassword.getText().toString());
            }
            // The click counts as handled even when validation fails, since areFieldsValid has
            // already shown its toast.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Checks if required fields are set.
     */
    private boolean areFieldsValid() {
        // The checks stop at the first empty field, and the match check runs only when all three
        // are filled. For example, new "abc" with verify "abd" shows "New passwords do not match."
        // and returns false.
        boolean allFieldsAreValid = true;

        if (Util.isEmptyString(editCurrentPassword.getText().toString())) {
            allFieldsAreValid = false;
        } else if (Util.isEmptyString(editNewPassword.getText().toString())) {
            allFieldsAreValid = false;
        } else if (Util.isEmptyString(editVerifyPassword.getText().toString())) {
            allFieldsAreValid = false;
        }

        if (!allFieldsAreValid) {
            Toast.makeText(this, "All fields must be populated to change your password.", Toast.LENGTH_SHORT).show();
        } else if (!editNewPassword.getText().toString().equals(editVerifyPassword.getText().toString())) {
            Toast.makeText(this, "New passwords do not match.", Toast.LENGTH_SHORT).show();
            allFieldsAreValid = false;
        }

        return allFieldsAreValid;
    }

    /**
     * Updates the user password on the server.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Error text shown by onPostExecute; it is only set on failure.
         */
        private String mResponse;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", "Updating password...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String currentPassword = params[0];
            String newPassword = params[1];
            String verifyPassword = params[2];

            Boolean success;

            // Build the request parameters.
            HashMap<String, String> qParams = new HashMap<>();
            // Both copies of the new password are sent under separate keys together with the
            // current one.
            qParams.put("current", currentPassword);
            qParams.put("password1", newPassword);
            qParams.put("password2", verifyPassword);

            try {
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/users/changePassword", qParams, null);

                // An empty body counts as failure even with a success code, as does any status of
                // 400 or above. The body then becomes the toast text, so a 403 with body "Wrong
                // password" shows exactly that.
                if (request.isBodyEmpty() || request.code() >= 400) {
                    success = false;
                    mResponse = request.body();
                } else {
                    success = true;
                }
            } catch (HttpRequest.HttpRequestException e) {
                success = false;
                // Connection-level failures replace the server body with a fixed message.
                mResponse = "Unable to update password. Please check your connection.";
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // onPreExecute always runs before this, so the dialog is set.
            mProgressDialog.dismiss();

            if (isSuccess) {
                Toast.makeText(ChangePasswordActivity.this, "Password successfully updated.", Toast.LENGTH_SHORT).show();
                // Success closes the screen, returning to whatever started it.
                finish();
            } else {
                Toast.makeText(ChangePasswordActivity.this, mResponse, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
