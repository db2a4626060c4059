/*
 * Feeds a list of EDI map error rows to a list widget, showing each row's "error_descr" text in a
 * single-line layout. Row views are recycled, and a ViewHolder kept in the view tag means
 * findViewById runs only once per inflated view.
 */
package com.tms.android.edi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

public class EdiMapErrorAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this list with the caller's list by reference, so later changes to
	 * that list show up on the next getCount; a null list makes getCount throw.
	 */
	private List<TableRow> mapErrors = new ArrayList<>();
	
	Context context;
    
	public EdiMapErrorAdapter(final Context ctx, final List<TableRow> errors) {
		this.mapErrors = errors;
        this.context =  ctx;
    }
    
    @Override
    public int getCount() {
        return mapErrors.size();
    }

    @Override
    public Object getItem(int position) {
        return mapErrors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a row when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {    	
    	
    	final TableRow rowMapError = mapErrors.get(position);
    	
    	ViewHolder holder;
    	
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the parent's layout params apply, while the list itself
            // adds the returned view.
            convertView = inflater.inflate(R.layout.edi_map_error_listview, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder that was attached when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        
		holder.txtError.setText(rowMapError.getString("error_descr"));
        
        return convertView;
    }
    
    static class ViewHolder {
    	final TextView  txtError;
    	
    	public ViewHolder(final View view) {
    		txtError = (TextView) view.findViewById(R.id.ediMapError);
    	}
    	
    }
}
