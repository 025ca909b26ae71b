// Stand-in for the ad service's placement types: only the direction the screens pass.
package com.mivorio.dev674155.app779335;

public final class AdPlacement {

    private AdPlacement() {
    }

    public enum Direction {
        UP
    }
}
