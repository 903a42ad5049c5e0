/*
 * Plain bean of six booleans, one per tier from 10 to 60, each with an is…Pending and set…Pending
 * pair. No tier is tied to another, so clearing one flag never touches the rest.
 */
package com.adsdk.core;

/**
 * Daily top-percent milestone flags, stored as JSON; each stays true until its event has fired.
 */
public class RevenueMilestones {
    /**
     * These true initializers make a freshly built instance report every tier as pending until a
     * setter clears it.
     */
    private boolean top10 = true;
    private boolean top20 = true;
    private boolean top30 = true;
    private boolean top40 = true;
    private boolean top50 = true;
    private boolean top60 = true;

    public boolean isTop10Pending() { return top10; }
    public void setTop10Pending(boolean value) { top10 = value; }
    public boolean isTop20Pending() { return top20; }
    public void setTop20Pending(boolean value) { top20 = value; }
    public boolean isTop30Pending() { return top30; }
    public void setTop30Pending(boolean value) { top30 = value; }
    public boolean isTop40Pending() { return top40; }
    public void setTop40Pending(boolean value) { top40 = value; }
    public boolean isTop50Pending() { return top50; }
    public void setTop50Pending(boolean value) { top50 = value; }
    public boolean isTop60Pending() { return top60; }
    public void setTop60Pending(boolean value) { top60 = value; }
}
