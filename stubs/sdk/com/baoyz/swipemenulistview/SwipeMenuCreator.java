// Stand-in for the SwipeMenuListView library's SwipeMenuCreator (the library is not served by any registry).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
