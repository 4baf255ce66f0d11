/*
 * An immutable perk entry for VipHorAdapter: a drawable resource id and a label.
 */
package com.bralerix.watemark.base;

/**
 * One membership perk: its icon and label.
 */
public class VipHorInfo {
    /**
     * This is a drawable resource id, not an image.
     */
    private final int icon;
    private final String name;

    public VipHorInfo(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
