// Stand-in for the android-wheel library's OnWheelScrollListener (the library is not served by any registry).
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
