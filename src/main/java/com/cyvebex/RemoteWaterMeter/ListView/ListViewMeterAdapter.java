/*
 * Shows ListItemMeter objects in an Android list, one listviewmeter_item row each with seven text
 * fields: watermeter_logic, tons, wait time, battery, tip, update time and RSSI. Child views are
 * found once per inflated row and cached in a ViewHolder tag for reuse. setSelectedPosition stores
 * the highlighted position and triggers a redraw, and getView paints that row yellow and the rest
 * transparent.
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

public class ListViewMeterAdapter extends BaseAdapter  {

	static class ViewHolder {
        ImageView imgselect;
        TextView tvwatermeter_logic;
		TextView tvton;
        TextView tvwaittime;
        TextView tvbattery;
        TextView tvtip;
		TextView tvnode_updatetime;
		TextView tvrssi;
    }
	
	 private LayoutInflater inflater;
     private ArrayList<?> elementsData;
    /**
     * Starts at -1, which matches no row.
     */
    private int selectedPosition = -1;
	
	 public ArrayList<?> getElementsData() {
         return elementsData;
	 }
	 
	 public ListViewMeterAdapter(ArrayList<?> elementsData, LayoutInflater inflater) {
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
     * Only a changed position triggers notifyDataSetChanged; for example, calling it with 2 while
     * 2 is already selected does nothing.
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
            convertView = inflater.inflate(R.layout.listviewmeter_item, parent, false);
            holder.imgselect = convertView.findViewById(R.id.imgselect);
            // The layout ids tv01 to tv07 map in order to logic, tons, wait time, battery, tip,
            // update time and RSSI, so reordering the layout means changing this mapping.
            holder.tvwatermeter_logic = convertView.findViewById(R.id.tv01);
            holder.tvton = convertView.findViewById(R.id.tv02);
            holder.tvwaittime = convertView.findViewById(R.id.tv03);
            holder.tvbattery = convertView.findViewById(R.id.tv04);
            holder.tvtip = convertView.findViewById(R.id.tv05);
            holder.tvnode_updatetime = convertView.findViewById(R.id.tv06);
            holder.tvrssi = convertView.findViewById(R.id.tv07);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each entry must be a ListItemMeter or null, or the cast fails; a null entry leaves the
        // row's text as it was.
        ListItemMeter element = (ListItemMeter) elementsData.get(position);
        if (element != null) {
            // Numeric values go through String.valueOf so that setText treats them as text, not
            // resource ids; a float ton of 7f shows as "7.0".
            holder.tvwaittime.setText(String.valueOf(element.getWaitTime()));
            holder.tvbattery.setText(String.valueOf(element.getBattery()));
            holder.tvwatermeter_logic.setText(element.getWatermeter_logic());
            holder.tvton.setText(String.valueOf(element.getTon()));
            holder.tvtip.setText(element.getTip());
            holder.tvnode_updatetime.setText(element.getNode_updatetime());
            holder.tvrssi.setText(String.valueOf(element.getRssi()));
        }

        if (position == selectedPosition) {
            convertView.setBackgroundColor(Color.YELLOW);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
