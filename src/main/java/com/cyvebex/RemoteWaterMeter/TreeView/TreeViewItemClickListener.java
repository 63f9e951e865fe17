/*
 * Edits the adapter's visible list in place and then redraws it. Expanding inserts the direct
 * children from the full node list right after the tapped row. Collapsing removes the run of
 * deeper rows that follows it. Taps on leaf nodes change nothing.
 */
package com.cyvebex.RemoteWaterMeter.TreeView;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.ArrayList;

/**
 * A tap on a node with children expands it (its children are shown below it) or collapses it
 * (every deeper row below it is hidden).
 */
public class TreeViewItemClickListener implements OnItemClickListener {

	private TreeViewAdapter treeViewAdapter;

	public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter) {
		this.treeViewAdapter = treeViewAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Element element = (Element) treeViewAdapter.getItem(position);
		if (!element.hasChildren()) {
			return;
		}
		ArrayList<Element> elements = treeViewAdapter.getElements();
		if (element.isExpanded()) {
			element.setExpanded(false);
			// The loop stops at the first row that is at the same level or shallower, so
			// grandchildren of an expanded child are removed as well.
			while (position + 1 < elements.size() && elements.get(position + 1).getLevel() > element.getLevel()) {
				elements.remove(position + 1);
			}
		} else {
			element.setExpanded(true);
			int insertAt = position + 1;
			for (Element child : treeViewAdapter.getElementsData()) {
				// A child must match both parendId and the next level. Children are inserted in
				// the order they appear in the full node list.
				if (child.getParendId() == element.getId() && child.getLevel() == element.getLevel() + 1) {
					// Each inserted child is marked collapsed, since its own children are not
					// inserted with it.
					child.setExpanded(false);
					elements.add(insertAt++, child);
				}
			}
		}
		treeViewAdapter.notifyDataSetChanged();
	}
}
