// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.sdk;

import java.util.List;

public class AppLovinTargetingData {
    private List<String> keywords;

    public void setKeywords(List<String> keywords) { this.keywords = keywords; }
    public List<String> getKeywords() { return keywords; }
}
