/*
 * One equal-width TextView is built per label, and the checked index is kept in checkedPosition.
 * refresh repaints every child from that index, so -1 or a position outside the labels shows none
 * checked. A tap checks its label and then calls the listener; setCheckedTogglePosition alone only
 * changes the display. setLabels replaces all children and clears the check.
 */
package ir.vallaren.wow.Widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Horizontal row of labels of which one is checked.
 */
public class ToggleSwitch extends LinearLayout {

    /**
     * Colors that refresh applies to the checked label and to the others.
     */
    private static final int CHECKED_BACKGROUND = Color.parseColor("#8E24AA");
    private static final int CHECKED_TEXT = Color.WHITE;
    private static final int UNCHECKED_BACKGROUND = Color.TRANSPARENT;
    private static final int UNCHECKED_TEXT = Color.parseColor("#37474F");

    public interface ToggleChangeListener {
        void onToggleChanged(int position, View view);
    }

    public static class ToggleLabel {
        final String text;
        /**
         * Set as the view's tag, so a listener can tell labels apart from the view it receives.
         */
        final String tag;

        public ToggleLabel(String text, String tag) {
            this.text = text;
            this.tag = tag;
        }
    }

    private ToggleChangeListener listener;
    /**
     * -1 means no label is checked.
     */
    private int checkedPosition = -1;

    public ToggleSwitch(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(List<ToggleLabel> labels) {
        removeAllViews();
        checkedPosition = -1;
        // 8dp turned into pixels by the display density, giving 16 px at density 2.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.size(); i++) {
            // A final copy of the index, so each click listener keeps its own position.
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(labels.get(i).text);
            label.setTag(labels.get(i).tag);
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, padding, padding, padding);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is set before the listener runs, so getCheckedTogglePosition
                    // already returns the new position inside the callback.
                    setCheckedTogglePosition(position);
                    if (listener != null)
                        listener.onToggleChanged(position, v);
                }
            });
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        refresh();
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    public void setOnToggleSwitchChangeListener(ToggleChangeListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, which holds for the children setLabels adds.
            TextView label = (TextView) getChildAt(i);
            boolean checked = i == checkedPosition;
            label.setBackgroundColor(checked ? CHECKED_BACKGROUND : UNCHECKED_BACKGROUND);
            label.setTextColor(checked ? CHECKED_TEXT : UNCHECKED_TEXT);
            label.setSelected(checked);
        }
    }
}
