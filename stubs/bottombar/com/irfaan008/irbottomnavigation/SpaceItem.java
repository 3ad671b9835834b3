// Stand-in for the irbottomnavigation bottom bar, which no registry here serves, written from
// DashboardFragment's calls: a row of items with a centre button in the middle.
package com.irfaan008.irbottomnavigation;

/** One item of the bar: its label and icon. */
public class SpaceItem {
    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
