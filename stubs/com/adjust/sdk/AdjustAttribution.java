// Stand-in for the Adjust SDK, written for this project; only the members the project calls.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String network;
    public String campaign;
}
