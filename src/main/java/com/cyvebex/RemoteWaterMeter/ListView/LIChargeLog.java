/*
 * Holds one charge-log row as strings (tons, charge amount and charge time) on top of the
 * selection flag inherited from ListItem.
 */
package com.cyvebex.RemoteWaterMeter.ListView;

public class LIChargeLog extends ListItem {
    private static final long serialVersionUID = 12L;

    private String mtons;
    public String getTons(){return mtons;}
    public void setTons(String value){mtons = value;}

    private String mchargemoney;
    public String getChargemoney() {
        return mchargemoney;
    }
    public void setChargemoney(String value) {
        mchargemoney = value;
    }

    private String mchargetime;
    public String getChargetime() {
        return mchargetime;
    }
    public void setChargetime(String value) {
        mchargetime = value;
    }

    /**
     * The charge amount stays null until setChargemoney is called, and a null time argument is
     * skipped, so the time also stays null.
     */
    public LIChargeLog(boolean valselect, String valton, String valnode_datetime) {
        selected = valselect;
        mtons = valton;

        if (valnode_datetime != null)
            mchargetime = valnode_datetime;
    }
}
