/*
 * Shows the current user's profile in six fields and lets the user edit it and save it to the
 * server. The shared state is the static MODE: onCreate starts in view mode with the fields
 * disabled and filled from RowUsers.getCurrentUser(), and the edit menu item switches to mode 1,
 * enabling the fields. Cancel compares the fields with the stored row and asks before discarding
 * changes. Send runs PostUpdatesTask, which PUTs one XML users element to "/users/update", stores
 * the returned user as current, and on success finishes the activity with a toast. Each mode
 * change invalidates the menu, so onCreateOptionsMenu re-hides the items for the new mode.
 */
package com.tms.android.general;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

import java.net.HttpURLConnection;
import java.util.List;

public class EditProfileActivity extends LmeActivity
{
    /**
     * ButterKnife actions that set the enabled flag on each view they are applied to; the index
     * argument is ignored.
     */
    static final ButterKnife.Action<View> DISABLE = new ButterKnife.Action<View>()
	{
		@Override
		public void apply(View view, int index)
		{
			view.setEnabled(false);
		}
	};

	static final ButterKnife.Action<View> ENABLE = new ButterKnife.Action<View>()
	{
		@Override
		public void apply(View view, int index)
		{
			view.setEnabled(true);
		}
	};

	@SuppressWarnings("unused") @Bind(R.id.name) CustomEdit editName;
	@SuppressWarnings("unused") @Bind(R.id.companyName) CustomEdit editCompany;
	@SuppressWarnings("unused") @Bind(R.id.emailAddress) EmailEdit editEmail;
	@SuppressWarnings("unused") @Bind(R.id.phone) PhoneNumberEdit editPhone;
	@SuppressWarnings("unused") @Bind(R.id.defaultSearch) CustomEdit editSearchDays;
	@SuppressWarnings("unused") @Bind(R.id.deliveredLoadDay) CustomEdit editDeliveredDays;
    
    /**
     * Static, so every instance shares it. 1 means editing and 2 means viewing; onCreate sets 2.
     */
    static int MODE;
    /**
     * Snapshot of the current user taken in onCreate. When it is null, the fields open for input,
     * hasChanged reports a change, and PostUpdatesTask returns 400 without sending anything.
     */
    private RowUsers mRowUsers;
    private ProgressDialog mProgressDialog;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.edit_profile, menu);
		
		int i;
		// Only MODE 1 counts as editing; 2 and any other value are treated as viewing.
		boolean editMode = (MODE == 1) ? true : false;
		
		// In edit mode this hides edit and change password; in view mode it hides cancel and send.
		// Items not hidden here keep the visibility they have in the inflated menu.
		for(i = 0; i < menu.size(); i++)
		{
			switch(menu.getItem(i).getItemId())
			{
				case R.id.menu_edit		 		: if(editMode) menu.getItem(i).setVisible(false); break;
				case R.id.change_password 		: if(editMode) menu.getItem(i).setVisible(false); break;
				case R.id.menu_cancel		 	: if(!editMode) menu.getItem(i).setVisible(false); break;
				case R.id.menu_send		 		: if(!editMode) menu.getItem(i).setVisible(false); break;
			}
		}

        // Runs after the mode pass, so a missing META or a disallowed screen hides the edit item
        // in either mode.
        for(i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.menu_edit) {
				if ((ContextWrapper.META == null) || (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")))
					menu.getItem(i).setVisible(false);
            }
        }

		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		switch(id)
		{
            case R.id.menu_cancel:
				cancelEdit();
                break;

            case R.id.menu_edit:
                // Enters edit mode: changeMode enables the fields and rebuilds the menu.
                changeMode(1);
                break;

            case R.id.change_password:
		    	Intent i = new Intent(this.getApplicationContext(), ChangePasswordActivity.class);
		    	startActivity(i);
                break;
            
            case R.id.menu_send:
                // Sends the current field values without checking hasChanged first.
                new PostUpdatesTask().execute();
                break;
		}
		
		// Every handled item also falls through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edit_profile, Boolean.FALSE);
		ButterKnife.bind(this);
        
        // Each visit opens in view mode (MODE is static and a save leaves it at 1).
        MODE = 2;
        // May be null, which selects the else branch below.
        mRowUsers = RowUsers.getCurrentUser();

        if (mRowUsers != null) {
            // The title joins the edit_profile string with the user id, for example
            // "<edit_profile> - 42".
            setTitle(getString(R.string.edit_profile) + " - " + mRowUsers.getId());
            setupDisplay();
        } else {
            // The fields are enabled, but MODE stays 2, so the menu still shows the view-mode
            // items.
            setFieldsEnabled(Boolean.TRUE);
        }
	}
    
    private void setupDisplay()
    {
		// Disables the fields and then reloads their text from the stored row, which discards any
		// unsaved edits; the discard path of cancelEdit relies on this.
		setFieldsEnabled(Boolean.FALSE);
        if (mRowUsers != null) {
            editCompany.setText(mRowUsers.getString("company_name"));
            editName.setText(mRowUsers.getString("name"));
            editPhone.setText(mRowUsers.getString("phone"));
            editEmail.setText(mRowUsers.getString("email_address"));
            editSearchDays.setText(mRowUsers.getString("default_search"));
            editDeliveredDays.setText(mRowUsers.getString("delivered_load_day"));
        }
	}
	
	/**
	 * TRUE opens all six fields for input and FALSE locks them, through each view's
	 * setEnabledMode.
	 */
	private void setFieldsEnabled(boolean value)
	{
		editName.setEnabledMode(value);
		editCompany.setEnabledMode(value);
		editEmail.setEnabledMode(value);
		editPhone.setEnabledMode(value);
		editSearchDays.setEnabledMode(value);
		editDeliveredDays.setEnabledMode(value);
	}

    private String getXmlPayload()
    {
        // Builds one self-closing users element. Field values are htmlEncoded so quotes or
        // ampersands cannot break an attribute; for example, name Tom & Co becomes name="Tom &amp;
        // Co". The id is appended unencoded.
        StringBuilder xml = new StringBuilder("<users ");
        xml.append("id=\"").append(mRowUsers.getId()).append("\" ");
        xml.append("company_name=\"").append(TextUtils.htmlEncode(editCompany.getText().toString())).append("\" ");
        xml.append("name=\"").append(TextUtils.htmlEncode(editName.getText().toString())).append("\" ");
        xml.append("email_address=\"").append(TextUtils.htmlEncode(editEmail.getText().toString())).append("\" ");
        xml.append("phone=\"").append(TextUtils.htmlEncode(editPhone.getText().toString())).append("\" ");
        xml.append("default_search=\"").append(TextUtils.htmlEncode(editSearchDays.getText().toString())).append("\" ");
	    xml.append("delivered_load_day=\"").append(TextUtils.htmlEncode(editDeliveredDays.getText().toString())).append("\" ");
        xml.append(" />");
        
        return xml.toString();
    }
	
	/**
	 * Uses Util.hasChanged on each stored value and field text pair; the first difference found
	 * ends the check.
	 */
	private boolean hasChanged()
	{
		// True if any of the six fields differs from the stored row; with no stored row the
		// discard is always confirmed.
		if (mRowUsers == null) {
			return true;
		}
		return (Util.hasChanged(mRowUsers.getString("company_name"), editCompany.getText().toString())
			|| Util.hasChanged(mRowUsers.getString("name"), editName.getText().toString())
			|| Util.hasChanged(mRowUsers.getString("email_address"), editEmail.getText().toString())
			|| Util.hasChanged(mRowUsers.getString("phone"), editPhone.getText().toString())
			|| Util.hasChanged(mRowUsers.getString("default_search"), editSearchDays.getText().toString()))
			|| Util.hasChanged(mRowUsers.getString("delivered_load_day"), editDeliveredDays.getText().toString());
	}
    
    private void cancelEdit()
    {
        // With nothing changed, it returns straight to view mode without a prompt.
        if (!hasChanged())
        {
			changeMode(2);
        }
        else
        {
            // The prompt offers to discard changes, or to keep editing with the mode unchanged.
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
            alert.setMessage(getResources().getString(R.string.cancel_message));
            alert.setCancelable(true)
            
            .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int id) 
                {
					changeMode(2);
					
                    setupDisplay();
                }
            })
            
            .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int id) 
                {
                    // Closes the prompt only; the fields stay enabled with their edited text.
                    dialog.dismiss();
                }
            })
            .show();
        }
    }
    
    /**
     * Mode 2 calls setupDisplay, which disables the fields and refills them; any other value
     * enables the fields. For example, changeMode(1) enables all six fields and shows cancel and
     * send.
     */
    private void changeMode(int mode)
    {
        MODE = mode;

        if (MODE == 2)
            setupDisplay();
        else
            setFieldsEnabled(Boolean.TRUE);
        
        // Forces onCreateOptionsMenu to run again so the visible items match the new MODE.
        ActivityCompat.invalidateOptionsMenu(this);
    }
    
	/**
	 * Returns an HTTP status for onPostExecute to judge: the server's code, 400 when there is no
	 * user, or 503 when the request throws.
	 */
	private class PostUpdatesTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// The dialog is dismissed unconditionally in onPostExecute.
			mProgressDialog = ProgressDialog.show(EditProfileActivity.this, "", 
					"Saving profile changes...", true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
            if (mRowUsers == null) {
                // No request is sent; 400 makes onPostExecute show the failure toast.
                return HttpURLConnection.HTTP_BAD_REQUEST;
            }
            try {
            HttpRequest request = TmsHttpRequest.put(getApplicationContext(),
                    "/users/update", getXmlPayload());
            // The code is read before the body, and it alone decides success: a status below 400
            // with an empty body still counts as saved, although the current user is not replaced.
            int code = request.code();
            if (!request.isBodyEmpty() && code < HttpURLConnection.HTTP_BAD_REQUEST) {
                UserParser parser = new UserParser (1);
                List<RowUsers> raw_list = parser.parseDataSet(request.body());
                // Only the first parsed row becomes the current user.
                if (raw_list.size() > 0) {
                    RowUsers.setCurrentUser(raw_list.get(0));
                }
            }

            return code; 
            } catch (HttpRequest.HttpRequestException e) {
                // HttpRequest wraps connection and IO errors in HttpRequestException; they are
                // reported as 503 so that the failure toast is shown.
                return HttpURLConnection.HTTP_UNAVAILABLE;
            }
		}

		@Override
		protected void onPostExecute(Integer code) {
			mProgressDialog.dismiss();

            // Uses the same below-400 rule as doInBackground: 200 shows success and finishes,
            // while 503 keeps the activity open with the edited fields intact.
            if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
				Toast.makeText(EditProfileActivity.this, "Profile successfully updated",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(EditProfileActivity.this,
						"Could not update profile. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
