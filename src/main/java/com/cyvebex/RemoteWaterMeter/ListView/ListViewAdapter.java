/*
 * Shows ListItemCustomer objects in an Android list, one listview_item row each with eleven text
 * fields. Child views are found once when a row is inflated and cached in a ViewHolder stored as
 * its tag, so recycled rows only get new text. setSelectedPosition records one highlighted
 * position and calls notifyDataSetChanged, so the list calls getView again and repaints each row
 * yellow or transparent.
 */
package com.cyvebex.RemoteWaterMeter.ListView;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvebex.RemoteWaterMeter.R;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter  {

	static class ViewHolder {
        ImageView imgselect;
        TextView tvname;
        TextView tvcharge_id;
        TextView tvton;
        TextView tvnode_updatetime;
        TextView tvtip;
		TextView tvwatermeter_logic;
        TextView tvbuildname;
        TextView tvhousename;
        TextView tvinstallpos;
        TextView tvaddress;
		TextView tvrssi;
    }
	
	 private LayoutInflater inflater;
     private ArrayList<?> elementsData;
    /**
     * -1 matches no row position, so no row is highlighted until one is chosen.
     */
    private int selectedPosition = -1;
	
	 public ArrayList<?> getElementsData() {
         return elementsData;
	 }
	 
	 /**
	  * Stores the caller's list itself, not a copy, so later changes to it appear after
	  * notifyDataSetChanged. It must not be null, because getCount calls size on it.
	  */
	 public ListViewAdapter(ArrayList<?> elementsData, LayoutInflater inflater) {
		 this.elementsData = elementsData;
		 this.inflater = inflater;
	 }
	 
	 /**
     * Returns the number of elements.
     */
    public int getCount() {
        return elementsData.size();
    }

    public Object getItem(int position) {
        return elementsData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Skips the redraw when the same position is chosen again; passing -1 clears the highlight.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Refresh an element, otherwise it contains old data
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
            holder.imgselect = convertView.findViewById(R.id.imgselect);
            holder.tvname = convertView.findViewById(R.id.tvname);
            holder.tvcharge_id = convertView.findViewById(R.id.tvcharge_id);
            holder.tvwatermeter_logic = convertView.findViewById(R.id.tvwatermeter_logic);
            holder.tvtip = convertView.findViewById(R.id.tvtip);
            holder.tvton = convertView.findViewById(R.id.tvton);
            holder.tvnode_updatetime = convertView.findViewById(R.id.tvnode_updatetime);
            holder.tvbuildname = convertView.findViewById(R.id.tvbuildname);
            holder.tvhousename = convertView.findViewById(R.id.tvhousename);
            holder.tvinstallpos = convertView.findViewById(R.id.tvinstallpos);
            holder.tvaddress = convertView.findViewById(R.id.tvaddress);
            holder.tvrssi = convertView.findViewById(R.id.tvrssi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list must hold ListItemCustomer objects, or nulls, for this cast to succeed; a null
        // entry leaves the text untouched.
        ListItemCustomer element = (ListItemCustomer) elementsData.get(position);
        if (element != null) {
            holder.tvname.setText(element.getCustomername());
            holder.tvcharge_id.setText(element.getCharge_id());
            holder.tvwatermeter_logic.setText(element.getWatermeter_logic());
            // Tons and RSSI are numbers and need String.valueOf, because setText given an int
            // would read it as a resource id. For example, a ton of 12.5f shows "12.5" and 3f
            // shows "3.0".
            holder.tvton.setText(String.valueOf(element.getTon()));
            holder.tvtip.setText(element.getTip());
            holder.tvnode_updatetime.setText(element.getNode_updatetime());
            holder.tvbuildname.setText(element.getBuildname());
            holder.tvhousename.setText(element.getHousename());
            holder.tvinstallpos.setText(element.getInstallpos());
            holder.tvaddress.setText(element.getAddress());
            holder.tvrssi.setText(String.valueOf(element.getRSSI()));
        }

        // The else branch matters: a recycled view that was highlighted for another position would
        // otherwise stay yellow.
        if (position == selectedPosition) {
            convertView.setBackgroundColor(Color.YELLOW);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
