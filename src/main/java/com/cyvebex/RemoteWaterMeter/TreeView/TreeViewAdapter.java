/*
 * Lists only the rows in elements, in display order. elementsData is the full node set that
 * TreeViewItemClickListener searches for children when a row is expanded. Both lists are kept by
 * reference, and getElements hands out that same list, so the listener edits the rows in place and
 * then calls notifyDataSetChanged.
 */
package com.cyvebex.RemoteWaterMeter.TreeView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvebex.RemoteWaterMeter.R;

import java.util.ArrayList;

/**
 * Shows the visible rows of a tree (elements); elementsData holds every node, shown or not.
 */
public class TreeViewAdapter extends BaseAdapter {

	/**
	 * Holds the child views of one treeview_item row, kept in the row's tag.
	 */
	static class ViewHolder {
		ImageView disclosureImg;
		TextView contentText;
	}

	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	private LayoutInflater inflater;
	/**
	 * Left padding per tree level, in pixels, so a level-2 node is indented by 60.
	 */
	private int indentionBase = 30;

	public TreeViewAdapter(ArrayList<Element> elements, ArrayList<Element> elementsData, LayoutInflater inflater) {
		this.elements = elements;
		this.elementsData = elementsData;
		this.inflater = inflater;
	}

	public ArrayList<Element> getElements() {
		return elements;
	}

	public ArrayList<Element> getElementsData() {
		return elementsData;
	}

	public int getCount() {
		return elements.size();
	}

	public Object getItem(int position) {
		return elements.get(position);
	}

	/**
	 * Ids follow positions, so a row's id changes whenever rows above it are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is made only when a row is first inflated; recycled rows find theirs in the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.treeview_item, parent, false);
			holder.disclosureImg = convertView.findViewById(R.id.disclosureImg);
			holder.contentText = convertView.findViewById(R.id.contentText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Element element = elements.get(position);
		holder.contentText.setText(element.getContentText());
		// Padding is set on every bind because a recycled row may still carry another level's
		// indent.
		convertView.setPadding(indentionBase * element.getLevel(), 0, 0, 0);
		if (element.hasChildren()) {
			holder.disclosureImg.setImageResource(element.isExpanded() ? R.drawable.open : R.drawable.close);
			holder.disclosureImg.setVisibility(View.VISIBLE);
		} else {
			holder.disclosureImg.setImageDrawable(null);
			// INVISIBLE rather than GONE keeps the arrow's space, so leaf text lines up with
			// siblings that show an arrow.
			holder.disclosureImg.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
