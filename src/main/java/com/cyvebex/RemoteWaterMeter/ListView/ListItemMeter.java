/*
 * Models one meter row as shown by ListViewMeterAdapter: watermeter_logic, tons, tip code, update
 * time, wait time, battery and RSSI. It also carries customer name, charge id and location strings
 * that the adapter does not display. String setters other than setWatermeter_logic replace null
 * with an empty string, and the constructor copies the time only when it is non-null.
 */
package com.cyvebex.RemoteWaterMeter.ListView;

public class ListItemMeter extends ListItem {

	private static final long serialVersionUID = 2L;

    private String mcustomername;
    public String getCustomername() {
        return mcustomername;
    }
    public void setCustomername(String value) {
        if (value == null)
            mcustomername = "";
        else
            mcustomername = value;
    }

    private String mcharge_id;
    public String getCharge_id() {
        return mcharge_id;
    }
    public void setCharge_id(String value) {
        if (value == null)
            mcharge_id = "";
        else
            mcharge_id = value;
    }

	private String mwatermeter_logic;
	public String getWatermeter_logic() {
		return mwatermeter_logic;
	}
	public void setWatermeter_logic(String value) {
		mwatermeter_logic = value;
	}

	private float mton;
	public float getTon() {
		return mton;
	}
	public void setTon(float value) {
		mton = value;
	}

	private int mtip;
	/**
	 * Code 2 and code 0 each get their own fixed label, and every other code shares a third. With
	 * the default mtip of 0, an item built by the constructor shows the 0 label.
	 */
	public String getTip() {
		if (mtip == 2)
			return "开";
		else if (mtip == 0)
			return "关";
		else
			return "不定";
	}
	public void setTip(int value) {
		mtip = value;
	}

	private String mnode_updatetime;
	public String getNode_updatetime() {
        return mnode_updatetime;
    }
	public void setNode_updatetime(String value) {
	    if (value == null)
            mnode_updatetime = "";
	    else
            mnode_updatetime = value;
	}

    private String mbuildname;
    public String getBuildname() {
        return mbuildname;
    }
    public void setBuildname(String value) {
        if (value == null)
            mbuildname = "";
        else
            mbuildname = value;
    }

    private String mhousename;
    public String getHousename() {
        return mhousename;
    }
    public void setHousename(String value) {
        if (value == null)
            mhousename = "";
        else
            mhousename = value;
    }

    private String minstallpos;
    public String getInstallpos() {
        return minstallpos;
    }
    public void setInstallpos(String value) {
        if (value == null)
            minstallpos = "";
        else
            minstallpos = value;
    }

    private String maddress;
    public String getAddress() {
        return maddress;
    }
    public void setAddress(String value) {
        if (value == null)
            maddress = "";
        else
            maddress = value;
    }

    /**
     * Wait time, battery and RSSI are plain ints with no range check; ListViewMeterAdapter prints
     * them through String.valueOf, so 85 becomes "85".
     */
    private int mwaittime;
    public int getWaitTime() {
        return mwaittime;
    }
    public void setWaitTime(int value) {
        mwaittime = value;
    }

    private int mbattery;
    public int getBattery() {
        return mbattery;
    }
    public void setBattery(int value) {
        mbattery = value;
    }

    private int mrssi;
    public int getRssi() {
        return mrssi;
    }
    public void setRssi(int value) {
        mrssi = value;
    }

	/**
	 * Unlike ListItemCustomer, no customer name is taken here, so it and the location strings stay
	 * null until their setters run. Wait time, battery and RSSI start at 0.
	 */
	public ListItemMeter(int valid, boolean valselect, float valton, String valnode_datetime, String valwatermeter_logic) {
		mton = valton;
		id = valid;
		selected = valselect;

        if (valnode_datetime != null)
            mnode_updatetime = valnode_datetime;
		mwatermeter_logic = valwatermeter_logic;
	}
}
