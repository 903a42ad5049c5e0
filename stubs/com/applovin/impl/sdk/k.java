// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
// The project reaches this internal core object by reflection and switches one flag off through E().a(false).
package com.applovin.impl.sdk;

public class k {
    private final Flag flag = new Flag();

    public Flag E() { return flag; }

    public static class Flag {
        public boolean enabled = true;

        public void a(boolean enabled) { this.enabled = enabled; }
    }
}
