/*
 * Three equal-width NumberPickers for year, month and day start on today's date. Year runs from
 * 1300 to the current Persian year and month from 1 to 12. The day maximum comes from monthLength
 * for the shown year and month. Each value change recomputes that maximum before the listener
 * receives the date, so year and month must be in place before a day is set. setFont restyles the
 * text of each picker.
 */
package ir.vallaren.wow.Widget.DatePicker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.vallaren.wow.Widget.DatePicker.util.PersianDate;

/**
 * Year, month and day pickers in the Persian calendar.
 */
public class PersianDatePicker extends LinearLayout {

    public interface DateChangedListener {
        void onDateChanged(int year, int month, int day);
    }

    private final NumberPicker yearPicker, monthPicker, dayPicker;
    /**
     * May be null; changes then only update the day range.
     */
    private DateChangedListener listener;

    public PersianDatePicker(Context context) {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addPicker();
        monthPicker = addPicker();
        dayPicker = addPicker();
        PersianDate now = new PersianDate();
        yearPicker.setMinValue(1300);
        yearPicker.setMaxValue(now.getYear());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The day maximum is set later through updateDayRange, once year and month hold values.
        dayPicker.setMinValue(1);
        // Runs before the change listeners are attached, so showing today's date reports nothing.
        setDisplayPersianDate(now);
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A month or year change can shrink the day range: going from month 6 to month 7
                // while day 31 shows lowers the maximum to 30, and NumberPicker clamps the day to
                // 30 before the listener reads it.
                updateDayRange();
                if (listener != null)
                    listener.onDateChanged(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            }
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        dayPicker.setOnValueChangedListener(changeListener);
    }

    private NumberPicker addPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        // Blocking descendant focus keeps the inner EditText from taking focus and opening the
        // keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 gives each picker an equal third of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void updateDayRange() {
        // Month 12 gets 30 days in a leap year and 29 otherwise, by PersianDate.isLeapYear.
        dayPicker.setMaxValue(PersianDate.monthLength(yearPicker.getValue(), monthPicker.getValue()));
    }

    public PersianDate getDisplayPersianDate() {
        PersianDate date = new PersianDate();
        // The returned date keeps the current time of day, since setDate changes only the
        // calendar's date fields.
        date.setDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return date;
    }

    public void setDisplayPersianDate(PersianDate date) {
        yearPicker.setValue(date.getYear());
        monthPicker.setValue(date.getMonth());
        // The day range follows the new year and month before the day is set, so a valid day is
        // not clamped to the old maximum.
        updateDayRange();
        dayPicker.setValue(date.getDay());
    }

    public void setOnDateChangedListener(DateChangedListener listener) {
        this.listener = listener;
    }

    public void setFont(Typeface typeface, int textSizeSp, int textColor) {
        NumberPicker[] pickers = {yearPicker, monthPicker, dayPicker};
        for (NumberPicker picker : pickers) {
            for (int i = 0; i < picker.getChildCount(); i++) {
                View child = picker.getChildAt(i);
                // Only the inner EditText children are styled in this loop; the other values on
                // the wheel are drawn by the picker itself.
                if (child instanceof EditText) {
                    ((EditText) child).setTypeface(typeface);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                    ((EditText) child).setTextColor(textColor);
                }
            }
            // The wheel's own paint is reachable only from Android Q.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextColor(textColor);
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
            }
            // Redraws the wheel so the new style shows at once.
            picker.invalidate();
        }
    }
}
