package com.tms.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;

/**
 * Activity that shows sign-in utility. Inputs are checked by server for valid credentials.
 * 
 */
public class SignInActivity extends LmeActivity {

    /**
	 * UserName view.
	 */
    @Bind(R.id.userName)
    EditText editUserName;
    /**
	 * User name view container.
	 */
    @Bind(R.id.userNameContainer)
    TextInputLayout textInputUserName;
    /**
	 * Password entry view.
	 */
    @Bind(R.id.password)
    EditText editPassword;
    /**
	 * Password view container.
	 */
    @Bind(R.id.passwordContainer)
    TextInputLayout textInputPassword;
    /**
	 * Sign-in button.
	 */
    @Bind(R.id.signInButton)
    Button btnSignIn;
    /**
	 * Signin layout.
	 */
    @Bind(R.id.mainLayout)
    LinearLayout mLinearLayout;
    
    /**
	 * Login task in progress, or null if none is running.
	 */
	private UserLoginTask mUserLoginTask = null;

	/**
	 * Sets the main view, assigns click listeners, and handles autofill behavior for keyboard.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in, false);

        ButterKnife.bind(this);

		Util.showSoftKeyboard(editUserName, this);
		// Assigns keyboard behavior on option selected
		editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// R.id.login is the layout's custom IME action. IME_NULL covers a hardware Enter
				// key.
				if (id==R.id.login || id==EditorInfo.IME_NULL || id==EditorInfo.IME_ACTION_DONE) {
					submitForm();
					return true;
				}
				return false;
			}
		});
		// Add click listener to sign in button
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
	}

    @Override
    public void onBackPressed() {
        // Back leaves sign-in for the welcome screen rather than whatever screen came before.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(),WelcomeScreenActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Check for valid input then attempt login.
     */
    private void submitForm() {
				// A non-null task blocks a second concurrent login from repeated taps or key
				// presses. Because of short-circuiting, the password is not checked and shows no
				// error while the name is empty.
				if (mUserLoginTask==null && validateName() && validatePassword()) {
					showProgress(true);
					mUserLoginTask = new UserLoginTask(editUserName.getText().toString(), editPassword
							.getText().toString());
					mUserLoginTask.execute((Void) null);
				}
    }

    /**
     * Check if username has been entered.
     * @return true if username is valid
     */
	private boolean validateName() {
        if (TextUtils.isEmpty(editUserName.getText().toString())) {
            textInputUserName.setError(getString(R.string.error_field_required));
            requestFocus(editUserName);
            return false;
        } else {
            textInputUserName.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Check if password has been entered.
     * @return true if a password was entered.
     */
    private boolean validatePassword() {
        if (TextUtils.isEmpty(editPassword.getText().toString())) {
            textInputPassword.setError(getString(R.string.error_field_required));
            requestFocus(editPassword);
            return false;
        } else {
            textInputPassword.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Call to show error text on input fields if invalid input was detected.
     * @param view which input field to request focus on
     */
    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus actually moved to the field.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

	/**
	 * Shows the progress UI and hides the login form.
	 * 
	 * @param show true to show the progress UI, false to show the form
	 */
	public void showProgress(final boolean show) {
		// This sets the loader spinner to appear while the form fades out
		final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Visibility is set before each fade starts, and the end listeners set the same state
		// again once the animation finishes.
		mLinearLayout.setVisibility(show ? View.GONE : View.VISIBLE);
		mLinearLayout.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(final Animator animation) {
						mLinearLayout.setVisibility(show ? View.GONE : View.VISIBLE);
					}
				});

		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		mProgressBar.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(final Animator animation) {
						mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});
	}

	/**
	 * Background task that signs the user in with the entered credentials.
	 * 
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * UserName string.
		 */
		private final String mUserName;
		/**
		 * Password string.
		 */
		private final String mPassword;
		/**
		 * DeviceId for logged-in device.
		 */
		private String mDeviceId;
		/**
		 * Server response code for request.
		 */
		private int mResponseCode;

		/**
		 * UserLoginTask constructor.
		 * 
		 * @param userName entered user name
		 * @param password entered password
		 */
		UserLoginTask(final String userName, final String password) {
			mUserName = userName;
			mPassword = password;
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			Boolean success;
			try {
				// Any exception counts as failure with mResponseCode left at 0. That lands in the
				// "server unavailable" branch, not the invalid-credentials one.
				final HttpRequest request = TmsHttpRequest.login(getApplicationContext(), mUserName, mPassword);
				mDeviceId = request.body();
				Log.d(Util.getTag(getApplicationContext()), "Login response received.");
				mResponseCode = request.code();
				// Any status below 400 is success, for example 200 or 302. The body is read as the
				// device id before the code is checked.
				success = mResponseCode < HttpURLConnection.HTTP_BAD_REQUEST;

			} catch (final Exception e) {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			/* Store the device id returned by the server */
			mUserLoginTask = null;
			showProgress(false);
			if (success) {
				final SharedPreferences prefs =
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				final SharedPreferences.Editor editor = prefs.edit();
				// Stored under "deviceId". apply() writes asynchronously, so the write may not
				// have finished before the next activity starts.
				editor.putString("deviceId", mDeviceId);
				editor.apply();
				startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
				finish();
			} else {
				// Only 401 marks both fields invalid. Every other failure, including code 0 from
				// an exception, shows the toast.
				if (mResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    textInputUserName.setError(getString(R.string.error_invalid));
                    textInputPassword.setError(getString(R.string.error_invalid));
				} else {
					Toast.makeText(getApplicationContext(), "Server is currently unavailable. Please try again later.", Toast.LENGTH_LONG).show();
					Log.d(Util.getTag(getApplicationContext()), "Server unavailable: auth responseCode='"
							+ mResponseCode + "'");
				}
				requestFocus(editUserName);
			}
		}

		@Override
		protected void onCancelled() {
			// Resets the same state as onPostExecute so a new login can start.
			mUserLoginTask = null;
			showProgress(false);
		}
	}
}
