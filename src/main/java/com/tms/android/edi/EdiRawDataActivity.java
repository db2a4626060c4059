/*
 * Shows the raw EDI text and the mapping errors carried by a TableRow passed in the "edi_data"
 * extra. onCreate reads that row, then setComponents puts its "rawData" value into the text field
 * and lists its "edi_map_error" child rows through EdiMapErrorAdapter.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

public class EdiRawDataActivity extends Activity {

	EditText rawData;
  TextView lblError;
	Intent intent;
	ArrayList<TableRow> mapErrors = new ArrayList<TableRow>();
	TableRow ediData = new TableRow();
	TableRow error = new TableRow();
	EdiMapErrorAdapter mapErrorAdapter;
	ListView ediErrors;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edi_raw_data);
		intent = getIntent();
		// Replaces the empty TableRow created at field initialization, so setComponents must run
		// after this line.
		ediData = (TableRow) intent.getExtras().getSerializable("edi_data");
		setComponents();
	}

	private void setComponents() {
		rawData = (EditText) findViewById(R.id.ediRawData);
		rawData.setText(ediData.get("rawData"));
		lblError = (TextView) findViewById(R.id.txtEdiErrors);
		ediErrors = (ListView) findViewById(R.id.ediMapErrors);
		mapErrorAdapter = new EdiMapErrorAdapter(this, (List) ediData.getChildRows()
				.get("edi_map_error"));
		ediErrors.setAdapter(mapErrorAdapter);
	}

}
