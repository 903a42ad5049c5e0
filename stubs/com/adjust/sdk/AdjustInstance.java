// Stand-in for the Adjust SDK, written for this project; only the members the project calls.
package com.adjust.sdk;

public class AdjustInstance {
    private AdjustAttribution attribution;

    public AdjustAttribution getAttribution() {
        return attribution;
    }

    /** Stand-in only: the attribution a real Adjust server would answer; null until set. */
    public void setAttribution(AdjustAttribution attribution) {
        this.attribution = attribution;
    }
}
