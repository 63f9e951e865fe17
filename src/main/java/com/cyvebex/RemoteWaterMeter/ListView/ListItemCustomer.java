/*
 * Models one customer row as shown by ListViewAdapter: name, charge id, watermeter_logic, tons, a
 * tip code, RSSI, update time, and building, house, install position and address strings. Most
 * string setters store an empty string when given null. The constructor, however, copies the name
 * and time only when they are non-null, so any field it skips or gets null for stays null until
 * its setter runs.
 */
package com.cyvebex.RemoteWaterMeter.ListView;

public class ListItemCustomer extends ListItem {

	private static final long serialVersionUID = 1L;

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
	/**
	 * Unlike the other string setters, this one stores null as is.
	 */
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
	 * Maps the stored code to one of three fixed labels: one for 2, one for 0, and a shared third
	 * label for any other value such as 1 or -1. Since mtip starts at 0, a new item reports the 0
	 * label until setTip is called.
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

	private int mrssi;
	public int getRSSI() {
		return mrssi;
	}
	public void setRSSI(int value) {
		mrssi = value;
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
	 * Building, house, install position, address, charge id and RSSI are not set here and keep
	 * their defaults, which are null for the strings and 0 for RSSI.
	 */
	public ListItemCustomer(int valid, boolean valselect, String valname,
					float valton, String valnode_datetime,
                    String valwatermeter_logic) {
		if (valname != null)
        mcustomername = valname;
		mton = valton;
		id = valid;
		selected = valselect;

        if (valnode_datetime != null)
            mnode_updatetime = valnode_datetime;
		mwatermeter_logic = valwatermeter_logic;
	}
}
