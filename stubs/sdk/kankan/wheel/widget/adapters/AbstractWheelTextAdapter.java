// Stand-in for the android-wheel library's AbstractWheelTextAdapter: builds a text row per item.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds each row from the item layout when one is set, otherwise from a plain centred TextView,
 * then fills the text view found by id, or the row itself. This stub has no empty-item views and
 * no data-set observers, both of which the library's adapters have.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    private int itemResource;
    private int itemTextResource;
    private int textSize = 0;
    private int textColor = 0;
    private boolean textColorSet = false;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.textColorSet = true;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            if (itemResource != 0) {
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView plain = new TextView(context);
                plain.setGravity(Gravity.CENTER);
                plain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                plain.setTextColor(0xFF101010);
                view = plain;
            }
        }
        TextView text = null;
        if (itemTextResource != 0) {
            View found = view.findViewById(itemTextResource);
            if (found instanceof TextView) {
                text = (TextView) found;
            }
        } else if (view instanceof TextView) {
            text = (TextView) view;
        }
        if (text != null) {
            text.setText(getItemText(index));
            if (textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (textColorSet) {
                text.setTextColor(textColor);
            }
        }
        return view;
    }
}
