/*
 * Supplies rows to a list view, one per TableRow, showing its code, qualifier and quantity
 * strings. A null list passed to the constructor leaves the empty default list, so getCount
 * returns 0. getView reuses a recycled row when one is offered and keeps the three TextViews in a
 * ViewHolder stored as the row's tag, so the views are looked up only when a row is first
 * inflated.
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

public class EdiOsdAdapter extends BaseAdapter {
    List<TableRow> osdList = new ArrayList<>();
    Context context;

    public EdiOsdAdapter(Context ctx, List<TableRow> osds) {
        this.context = ctx;
        if (osds != null) {
            // The caller's list is stored as given rather than copied, so the adapter sees later
            // changes made to it.
            this.osdList = osds;
        }
    }

    @Override
    public int getCount() {
        return osdList.size();
    }

    @Override
    public Object getItem(int position) {
        return osdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TableRow osd = osdList.get(position);
        View listRow;
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means there is no row to recycle; the new row is inflated with
        // attachToRoot false because the ListView attaches it itself.
        if (convertView == null) {
            listRow = inflater.inflate(R.layout.edi_osd_listview, parent, false);

            holder = new ViewHolder(listRow);
            listRow.setTag(holder);
        } else {
            listRow = convertView;
            // A recycled row carries the ViewHolder set on it when it was inflated.
            holder = (ViewHolder) listRow.getTag();
        }

        holder.code.setText(osd.getString("code"));
        holder.qualifier.setText(osd.getString("qualifier"));
        holder.quantity.setText(osd.getString("quantity"));

        return listRow;
    }

    /**
     * Holds the three text fields of one row layout so repeated getView calls skip the id lookups.
     */
    static class ViewHolder {
        final TextView code;
        final TextView qualifier;
        final TextView quantity;

        public ViewHolder(View convertView) {
            code = (TextView) convertView.findViewById(R.id.ediOsdCode);
            qualifier = (TextView) convertView.findViewById(R.id.ediOsdQualifier);
            quantity = (TextView) convertView.findViewById(R.id.ediOsdQuantity);
        }
    }
}
