package com.cyvebex.RemoteWaterMeter.TreeView;

import com.cyvebex.RemoteWaterMeter.ListView.ListItem;

/**
 * One node of a tree shown by TreeViewAdapter. Its children are the nodes one level deeper
 * whose parendId is this node's id.
 */
public class Element extends ListItem {

	private static final long serialVersionUID = 3L;

	private String contentText;
	private int level;
	private int parendId;
	private boolean hasChildren;
	private boolean isExpanded;

	public Element(String contentText, int level, int id, int parendId,
			boolean hasChildren, boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parendId = parendId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public int getLevel() {
		return level;
	}

	public int getParendId() {
		return parendId;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
