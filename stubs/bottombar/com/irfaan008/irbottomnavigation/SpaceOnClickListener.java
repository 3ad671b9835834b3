// Stand-in for the irbottomnavigation bottom bar, which no registry here serves, written from
// DashboardFragment's calls: a row of items with a centre button in the middle.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {
    /** The centre button was tapped. */
    void onCentreButtonClick();

    /** Another item than the selected one was tapped; it is now selected. */
    void onItemClick(int itemIndex, String itemName);

    /** The selected item was tapped again. */
    void onItemReselected(int itemIndex, String itemName);
}
