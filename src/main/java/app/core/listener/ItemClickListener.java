/*
 * Reports a tap on a list or grid item by its position in the adapter.
 */
package app.core.listener;

public interface ItemClickListener {
    void onItemClick(int position);
}
