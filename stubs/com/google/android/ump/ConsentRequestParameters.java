// Stand-in for Google User Messaging Platform (UMP), written for this project; only the members the project calls.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
