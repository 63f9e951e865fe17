/*
 * Shows LIChargeLog items in an Android list, one lvchargelog_item row each with tons, charge
 * amount and charge time. Rows are reused through a ViewHolder kept in the view's tag. One
 * position can be highlighted: setSelectedPosition stores it and triggers a redraw, and getView
 * colours each row by comparing its position with it.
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

public class LVChargeLogAdapter extends BaseAdapter  {

    static class ViewHolder {
        ImageView imgselect;
        TextView tvton;
        TextView tvchargemoney;
        TextView tvchargetime;
    }

    private LayoutInflater inflater;
    private ArrayList<?> elementsData;
    /**
     * -1 matches no row, so nothing is highlighted at first.
     */
    private int selectedPosition = -1;

    public ArrayList<?> getElementsData() {
        return elementsData;
    }

    public LVChargeLogAdapter(ArrayList<?> elementsData, LayoutInflater inflater) {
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
     * Redraws only when the position actually changes. For example, moving from 3 to 5 repaints
     * row 3 transparent and row 5 yellow, and passing -1 clears the highlight.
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
            convertView = inflater.inflate(R.layout.lvchargelog_item, parent, false);
            holder.imgselect = convertView.findViewById(R.id.imgselect);
            holder.tvton = convertView.findViewById(R.id.tvtons);
            holder.tvchargemoney = convertView.findViewById(R.id.tvchargemoney);
            holder.tvchargetime = convertView.findViewById(R.id.tvchargetime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list must hold LIChargeLog objects or this cast fails; a null entry skips the text
        // update.
        LIChargeLog element = (LIChargeLog) elementsData.get(position);
        if (element != null) {
            holder.tvton.setText(element.getTons());
            holder.tvchargemoney.setText(element.getChargemoney());
            holder.tvchargetime.setText(element.getChargetime());
        }

        // Both branches set the colour because a recycled row may still carry the yellow of an
        // earlier position.
        if (position == selectedPosition) {
            convertView.setBackgroundColor(Color.YELLOW);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
