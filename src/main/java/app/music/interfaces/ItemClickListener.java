/*
 * Reports a tap on a row by position together with a type string.
 */
package app.music.interfaces;

public interface ItemClickListener {
    void onItemClick(int position, String type);
}
