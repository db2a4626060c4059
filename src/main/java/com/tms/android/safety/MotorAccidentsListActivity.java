/*
 * Shows a list of motor accident reports fetched from the server, either for the current user's
 * driver code or, in search mode, for a typed query. onCreate picks the layout from the
 * "calledFromAnywhere" extra. Plain mode loads at once, while search mode waits for the keyboard's
 * search action. GetReportsTask fetches and parses XML in the background and builds an
 * AccidentAdapter whose row clicks start GetAccidentDetailTask, which loads one record and opens
 * the detail screen. While resumed, the activity listens on an event bus and leaves for a warning
 * screen when an in-vehicle activity value arrives.
 */
package com.tms.android.safety;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.google.android.gms.location.DetectedActivity;

import com.squareup.otto.Subscribe;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowMotorAccident;
import com.tms.android.parsers.MotorAccidentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MotorAccidentsListActivity extends LmeDriverActivity {

  public final String functionalArea = "M";

  RecyclerView mRecyclerViewAccidents;

  /**
   * Replaced by each GetReportsTask run and by its failure path. onPostExecute calls size() on it,
   * so it is expected to be non-null.
   */
  private List<RowMotorAccident> mRowMotorAccidents = new ArrayList<>();
  /**
   * Stays null until a fetch returns XML. A null adapter set on the RecyclerView leaves the list
   * empty.
   */
  private AccidentAdapter mAccidentAdapter;
  /**
   * Created with the activity, so it posts to the main thread, and it is passed to every request.
   */
  private Handler mUiHandler = new Handler();

  CustomEdit mTxtSearch;
  private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
  /**
   * Set true only when the search layout is chosen. It decides the request parameters and where
   * back navigation goes.
   */
  boolean mIsSearchable = false;
  String mQuery;

  /**
   * Request code for the add screen. Any result for it, whatever the result code, reloads the
   * list.
   */
  private static int CREATE_ACCIDENT_RECORD = 1001;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layoutID = R.layout.generic_list;
    Intent i = getIntent();
    // The search layout is used only when the extra is present and true. Otherwise the plain list
    // layout is used.
    if (i.hasExtra("calledFromAnywhere") && i.getBooleanExtra("calledFromAnywhere", Boolean.FALSE)) {
      layoutID = R.layout.activity_generic_search;
    }

    setContentView(layoutID, Boolean.FALSE, "M");
    ButterKnife.bind(this);

    // Setup RecyclerView
    if (layoutID == R.layout.generic_list) {
      // The two layouts use different RecyclerView ids. mTxtSearch is looked up only in search
      // mode, so it stays null in plain mode.
      mRecyclerViewAccidents = (RecyclerView) findViewById(R.id.recyclerView);
    } else {
      mRecyclerViewAccidents = (RecyclerView) findViewById(R.id.searchRecyclerView);
      mTxtSearch = (CustomEdit)findViewById(R.id.txtSearch);
      mIsSearchable = true;
    }
    mRecyclerViewAccidents.setLayoutManager(new LinearLayoutManager(this));
    RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    mRecyclerViewAccidents.addItemDecoration(itemDecoration);

    if (mIsSearchable) {
      // Every search action starts a new GetReportsTask, so repeated searches can run tasks that
      // write the same fields.
      mTxtSearch.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
              mQuery = mTxtSearch.getText().toString();
              new GetReportsTask().execute();
              return true;
            }
            // Other editor actions are not consumed and keep their default handling.
            return false;
          }
      });
      mTxtSearch.setHint("Try Driver ID or Report Number");
    }
    // In search mode nothing is fetched until a query is submitted. The keyboard opens right away
    // and the drawer is hidden.
    if (mIsSearchable) {
      Util.showSoftKeyboard(mTxtSearch, this);
      showNavigationDrawer(Boolean.FALSE);
    } else {
      new GetReportsTask().execute();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.add_only, menu);
    // The add item is hidden unless this permission check allows the add action for the accident
    // entry screen.
    if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident", "toolbar:addAction")) {
      menu.findItem(R.id.menu_add).setVisible(Boolean.FALSE);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.menu_add:
        // Launch add activity.
        Intent i = new Intent();
        i.setClass(getApplicationContext(), MotorAccidentsDetailActivity.class);
        i.putExtra("mode", 0);
        // Started for a result so that onActivityResult reloads the list after the add screen
        // closes.
        startActivityForResult(i, CREATE_ACCIDENT_RECORD);
        return true;
      default:
        // Any other item is also reported as handled.
        return true;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registration here is paired with the unregister in onPause, so bus events reach this screen
    // only while it is resumed.
    getBusInstance().register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Exceptions from unregister are logged instead of thrown, so pausing does not fail here.
    try {
      getBusInstance().unregister(this);
    } catch (Exception ex) {
      Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
    }
  }

  @Subscribe
  public void busEvent(Integer activityType) {
    // Only IN_VEHICLE is handled: it opens the warning screen and closes this one. Other values are
    // ignored.
    if (activityType.intValue() == DetectedActivity.IN_VEHICLE) {
      startActivity(new Intent(getApplicationContext(), DriverWarningActivity.class));
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    Intent parentIntent;
    // Search mode returns to LoadMaster and plain mode returns to the driver menu.
    if (mIsSearchable) {
      parentIntent = new Intent(this, LoadMaster.class);
    } else {
      parentIntent = new Intent(this, DriverMenuActivity.class);
    }
    // CLEAR_TOP brings an existing parent instance forward and removes the activities above it.
    parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
      | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(parentIntent);
    //close activity.
    finish();
 }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == CREATE_ACCIDENT_RECORD) {
      new GetReportsTask().execute();
    }
  }

  /**
   * Runs the list request off the main thread. It writes the activity's list and adapter fields,
   * which onPostExecute then reads on the main thread.
   */
  @SuppressLint("StaticFieldLeak")
  private class GetReportsTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        HashMap<String, String> reqParams = new HashMap<String, String>();
        // With no current user nothing is fetched, and onPostExecute shows whatever list and
        // adapter the fields already hold.
        if (RowUsers.getCurrentUser() != null) {
          if (mIsSearchable) {
            // Search mode sends the typed text as "q". The plain list filters by the user's type
            // master code.
            // Query values go into the URL as given: encode the typed text.
            reqParams.put("q", java.net.URLEncoder.encode(mQuery, "UTF-8"));
          } else {
            reqParams.put("driver_id", RowUsers.getCurrentUser().getTypeMasterCode());
          }

          String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/motorAccidents", reqParams);
          // Only a response starting with an XML declaration is parsed. Anything else leaves the
          // list and adapter unchanged.
          if (!Util.isEmptyString(xml) && xml.startsWith("<?xml")) {
            MotorAccidentParser parser = new MotorAccidentParser(MotorAccidentParser.ACCIDENT_LIST);
            mRowMotorAccidents = parser.parseDataSet(xml);
            // Built on the background thread but attached only in onPostExecute. The anonymous
            // subclass adds click handling to each bound row.
            mAccidentAdapter = new AccidentAdapter(mRowMotorAccidents) {
              @Override
              public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    // A holder that is no longer in the adapter has no position, so the click is
                    // ignored.
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The adapter's own list is read here, the same list stored in
                    // mRowMotorAccidents when this adapter was built.
                    RowMotorAccident accident = mMotorAccidents.get(viewHolder.getAdapterPosition());
                    if (accident != null) {
                      new GetAccidentDetailTask().execute(accident.getString("id"));
                    }
                  }
                });
              }
            };
          }
        } else {
          Log.e(Util.getTag(), "GetReportsTask.doInBackground: null current user! Aborting.");
        }
      } catch (Exception e) {
        Log.e(Util.getTag(), "Unable to get motor accident reports", e);
        // On failure the list is reset and the adapter dropped, so onPostExecute clears the view
        // and signals the empty state.
        mRowMotorAccidents = new ArrayList<>();
        mAccidentAdapter = null;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      mProgressBar.setVisibility(View.GONE);
      mRecyclerViewAccidents.setAdapter(mAccidentAdapter);
      if (mRowMotorAccidents.size() == 0) {
        // Signals the empty-list handler with message 0 when there are no rows.
        mEmptyListHandler.sendEmptyMessage(0);
      }

      if (mAccidentAdapter != null) {
        mAccidentAdapter.notifyDataSetChanged();
      }
      // Updates the results bar with the row count and the label "Motor Accident".
      Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowMotorAccidents.size(), "Motor Accident");
      Util.hideSoftKeyboard(MotorAccidentsListActivity.this);
    }
  }

  class AccidentAdapter extends RecyclerView.Adapter<AccidentAdapter.ViewHolder> {
    /**
     * Holds the list passed to the constructor by reference, not a copy.
     */
    List<RowMotorAccident> mMotorAccidents;

    public class ViewHolder extends RecyclerView.ViewHolder {
      @Bind(R.id.reportNumber) TextView reportNumber;
      @Bind(R.id.reportDate) TextView reportDate;
      @Bind(R.id.cityState) TextView cityState;
      @Bind(R.id.accidentType) TextView accidentType;

      public ViewHolder(View convertView) {
        super(convertView);
        // Fills the four annotated TextViews from the row view before onBindViewHolder uses them.
        ButterKnife.bind(this, convertView);
      }
    }

    AccidentAdapter(List<RowMotorAccident> accidents){
      mMotorAccidents = accidents;
    }

    //Return the size of your dataset
    @Override
    public int getItemCount() {
      // A null list counts as zero rows.
      return (mMotorAccidents != null ? mMotorAccidents.size() : 0);
    }

    //Asks the associated adapter to create a new viewholder instance
    @Override
    public AccidentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Context context = parent.getContext();
      LayoutInflater inflater = LayoutInflater.from(context);
      // attachToRoot is false because the RecyclerView attaches the row itself.
      View convertView = inflater.inflate(R.layout.motor_accident_listrow, parent, false);

      ViewHolder viewHolder = new ViewHolder(convertView);
      return viewHolder;
    }

    //Associates a viewholder with a particular position in the adapter
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
      RowMotorAccident rowMotorAccident = mMotorAccidents.get(position);
      viewHolder.reportNumber.setText(rowMotorAccident.getString("report_no"));
      viewHolder.reportDate.setText(rowMotorAccident.getDateAsString("accident_date"));

      // City and state are joined with ", ", for example "Reno" and "NV" give "Reno, NV". If both
      // are empty, the field is cleared.
      StringBuilder builder = new StringBuilder("");
      if (!Util.isEmptyString(rowMotorAccident.getString("city"))) {
        builder.append(rowMotorAccident.getString("city")).append(", ");
      }
      if (!Util.isEmptyString(rowMotorAccident.getString("state"))) {
        builder.append(rowMotorAccident.getString("state"));
      }
      if (!builder.toString().isEmpty()) {
        viewHolder.cityState.setText(builder.toString());
      } else {
        // The text is cleared explicitly so that a recycled holder does not keep the previous
        // row's city and state.
        viewHolder.cityState.setText("");
      }
      viewHolder.accidentType.setText(rowMotorAccident.getString("__accidentCodeDescr"));
      // The accident description is kept to one line and cut off with an ellipsis at the end.
      viewHolder.accidentType.setSingleLine();
      viewHolder.accidentType.setEllipsize(TextUtils.TruncateAt.END);
    }
  }

  /**
   * mTempAcct and mResponse carry the background result to onPostExecute on the main thread.
   */
  private class GetAccidentDetailTask extends AsyncTask<String,Void,Boolean> {
    private RowMotorAccident mTempAcct;
    private String mResponse;

    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(String... params) {
      // Fetches one record by its id.
      String s = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/motorAccidents/"+params[0], null);
      Boolean b;
        try {
          if (!Util.isEmptyString(s) && s.startsWith("<?xml")) {
            MotorAccidentParser parser = new MotorAccidentParser(MotorAccidentParser.ACCIDENT_DETAIL);
            List<RowMotorAccident> listAcc = parser.parseDataSet(s);
            // Only the first parsed record is used. A null or empty list leaves mTempAcct null,
            // and the task then reports failure.
            if (listAcc != null && listAcc.size() > 0) {
              mTempAcct = listAcc.get(0);
            }
            b = mTempAcct != null;
          } else {
            // A non-XML response is kept as the toast text. After an exception mResponse is not
            // set.
            mResponse = s;
            b = false;
          }
        }
        catch (Exception ex) {
          b=false;
          Log.d(Util.getTag(getApplicationContext()),"Could not get accident details."+ex.getMessage());
        }
      return b;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
      mProgressBar.setVisibility(View.GONE);
      if (isSuccess) {
        Intent i = new Intent(getApplicationContext(), MotorAccidentsDetailActivity.class);
        // Any status other than "O" opens the detail screen with addCommentEnabled false. For "O"
        // the extra is not set.
        if (!mTempAcct.getString("status").equals("O")) {
          i.putExtra("addCommentEnabled", false);
        }
        i.putExtra("data",mTempAcct);
        startActivity(i);
      } else {
        // On failure the toast shows the stored server response text.
        Toast.makeText(MotorAccidentsListActivity.this, mResponse, Toast.LENGTH_LONG).show();
      }
    }
  }
}
