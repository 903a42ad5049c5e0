package com.adsdk.core;

/**
 * Daily top-percent milestone flags, stored as JSON; each stays true until its event has fired.
 */
public class RevenueMilestones {
    private boolean top10 = true;
    private boolean top20 = true;
    private boolean top30 = true;
    private boolean top40 = true;
    private boolean top50 = true;
    private boolean top60 = true;

    public boolean isTop10Reached() { return top10; }
    public void setTop10Reached(boolean value) { top10 = value; }
    public boolean isTop20Reached() { return top20; }
    public void setTop20Reached(boolean value) { top20 = value; }
    public boolean isTop30Reached() { return top30; }
    public void setTop30Reached(boolean value) { top30 = value; }
    public boolean isTop40Reached() { return top40; }
    public void setTop40Reached(boolean value) { top40 = value; }
    public boolean isTop50Reached() { return top50; }
    public void setTop50Reached(boolean value) { top50 = value; }
    public boolean isTop60Reached() { return top60; }
    public void setTop60Reached(boolean value) { top60 = value; }
}
