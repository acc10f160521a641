// Stand-in for the android-wheel library's OnWheelChangedListener (the library is not served by any registry).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
