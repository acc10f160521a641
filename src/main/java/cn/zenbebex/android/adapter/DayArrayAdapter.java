package cn.zenbebex.android.adapter;

import android.content.Context;

import cn.zenbebex.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 日期滚轮数据: item i is the day i days after today, shown as 今天, 明天, 后天 and then as
 * "MM月dd日 周X".
 */
public class DayArrayAdapter extends AbstractWheelTextAdapter {

    /**
     * How many days, today included, can be picked.
     */
    private static final int DAYS_COUNT = 30;

    private final Calendar today;
    private final SimpleDateFormat format = new SimpleDateFormat("MM月dd日 EEE", Locale.CHINA);

    public DayArrayAdapter(Context context, Calendar today) {
        super(context, R.layout.item_wheel_day, R.id.text);
        this.today = today;
    }

    /**
     * A new Calendar for the day at index, with today's time of day; callers set hour and minute
     * on it.
     */
    public Calendar getCalendar(int index) {
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_YEAR, index);
        return day;
    }

    @Override
    public int getItemsCount() {
        return DAYS_COUNT;
    }

    @Override
    protected CharSequence getItemText(int index) {
        switch (index) {
        case 0:
            return "今天";
        case 1:
            return "明天";
        case 2:
            return "后天";
        default:
            return format.format(getCalendar(index).getTime());
        }
    }
}
