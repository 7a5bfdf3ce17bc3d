package com.jalrenex.activities.payments.adapter.swipehelper;

/**
 * Callbacks for a swipeable list: opening and closing rows, clicks on the front or back view,
 * choice mode, and dismissal. All positions are list positions. onDismiss gets positions in
 * descending order, so items can be removed in that order without shifting the indices still to be
 * removed.
 */
public interface SwipeListViewListener {

    /**
     * This method is call when swipe the first item from near the Action Bar.
     *
     */

    void onFirstListItem();

    /**
     * This method is call when swipe the last item of the ListView.
     *
     */

    void onLastListItem();

    /**
     * This method is call when open the item
     *
     * @param position Position of the item
     * @param toRight  If should open to right
     */
    void onOpened(int position, boolean toRight);

    /**
     * This method is call when close the item
     *
     * @param position  The position of the item
     * @param fromRight If is close from right
     */

    void onClosed(int position, boolean fromRight);

    /**
     * This method is call when the user clicks on the front view
     *
     * @param position The position of the item that user clicked
     */

    void onClickFrontView(int position);

    /**
     * This method is call when the user clicks on the back view
     *
     * @param position The position of the item that user clicked
     */

    void onClickBackView(int position);

    /**
     * This method is call when start opening the item
     *
     * @param position     The position of the item to open
     * @param action       The current action
     * @param right        If to the right or left
     */

    void onStartOpen(int position, int action, boolean right);

    /**
     * This method is call when start closing the item
     *
     * @param position    The position of the item
     * @param right       If is close to right
     */

    void onStartClose(int position, boolean right);

    // Choice listener
    /**
     * Called when user makes or undoes a choice.
     *
     * @param position        Position of the item
     * @param selected        If the item is selected or not
     */

    void onChoiceChanged(int position, boolean selected);

    /**
     * This method is called when start in choice mode.
     *
     */

    void onChoiceStarted();

    /**
     * This method is called when end in choice mode.
     *
     */

    void onChoiceEnded();

    // Back swipe
    /**
     * Called when an item is swiping.
     *
     * @param position     The item that is binding
     * @return             Returns the swipe mode of the item
     */

    int onChangeSwipeMode(int position);

    /**
     * Called when the list changed
     */

    void onListChanged();

    /**
     * Called when the user moving his swipe
     *
     * @param position     Current position
     * @param x            Current x translation
     */

    void onMove(int position, float x);

    /**
     * Called when the user dismiss items
     *
     * @param reverseSortedPositions Reverse sorted positions of items dismissed
     */

    void onDismiss(int[] reverseSortedPositions);

}
