/*
 * Base for the list row models: an id, a selected flag and three integer indexes. All of them are
 * protected so subclass constructors can assign them directly, and the class is Serializable.
 */
package com.cyvebex.RemoteWaterMeter.ListView;

import java.io.Serializable;

public class ListItem implements Serializable {
	private static final long serialVersionUID = 1975030543848374754L;

	protected int id;
	public int getId() {
		return id;
	}
	public void setId(int value) {
		id = value;
	}

	protected boolean selected;
	public boolean getSelected() {
		return selected;
	}
	public void setSelected(boolean value) {
		selected = value;
	}

	protected int mimageIndex;
	public int getImageIndex() {return mimageIndex;}
	public void setImageIndex(int value){mimageIndex = value;}

	protected int mstateIndex;
	public int getStateIndex() { return mstateIndex; }
	public void setStateIndex(int value) { mstateIndex = value;}

	protected int mselectedIndex;
	public int getSelectedIndex() { return mselectedIndex; }
	public void setSelectedIndex(int value) { mselectedIndex = value;}

	/**
	 * Leaves every field at its default: id and the indexes 0, selected false.
	 */
	public ListItem() {
	}

	/**
	 * Sets only id and selected; the three indexes keep their default of 0.
	 */
	public ListItem(int valid, boolean valselected) {
		id = valid;
		selected = valselected;
	}
}
