// Stand-in for the WheelView library's WheelView: a ListView shown as a wheel of a few rows, whose
// middle row is the selected one. Rows come from a BaseWheelAdapter; blank rows above
// and below let the first and last items reach the middle, and the list snaps to whole rows.
package com.wx.wheelview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView extends ListView {

    public enum Skin {
        Holo
    }

    /** Wheel colours. */
    public static class WheelViewStyle {
        /** Colour of the Holo skin's lines around the middle row. */
        public int holoBorderColor = 0xff33b5e5;
        /** Text colour of the other rows. */
        public int textColor = Color.GRAY;
        /** Text colour of the selected (middle) row. */
        public int selectedTextColor = Color.BLACK;
    }

    /** Told about a tap on a row while the wheel is clickable. */
    public interface OnWheelItemClickListener {
        void onItemClick(int position, Object item);
    }

    private static final int SNAP_DURATION = 200;

    private BaseWheelAdapter<Object> wheelAdapter;
    private List<?> wheelData;
    private int wheelSize = 3;
    private Skin skin;
    private WheelViewStyle style = new WheelViewStyle();
    private boolean wheelClickable;
    private OnWheelItemClickListener itemClickListener;

    /** Height of one row, measured from the adapter's first row. */
    private int itemHeight;
    /** Data index of the row in the middle. */
    private int selectedIndex;
    /** True while a snap started by this view is running, so its end does not snap again. */
    private boolean snapping;
    private View measureRow;

    private final RowAdapter rowAdapter = new RowAdapter();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rowAdapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            rowAdapter.notifyDataSetInvalidated();
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDivider(null);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        super.setAdapter(rowAdapter);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // The user took over from a running snap.
                    snapping = false;
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    if (snapping) {
                        snapping = false;
                    } else {
                        snapToRow();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int middle = middleIndex();
                if (middle >= 0) {
                    selectedIndex = middle;
                }
                colorRows();
            }
        });

        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - topBlankRows();
                if (!wheelClickable || index < 0 || index >= dataCount()) {
                    return;
                }
                // Turns the tapped row to the middle, then reports it.
                int distance = view.getTop() - middleTop();
                if (distance != 0) {
                    snapping = true;
                    smoothScrollBy(distance, SNAP_DURATION);
                }
                selectedIndex = index;
                colorRows();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(index, wheelAdapter.getItem(index));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setWheelAdapter(BaseWheelAdapter<?> adapter) {
        if (wheelAdapter != null) {
            wheelAdapter.unregisterDataSetObserver(dataObserver);
        }
        wheelAdapter = (BaseWheelAdapter<Object>) adapter;
        measureRow = null;
        itemHeight = 0;
        if (wheelAdapter != null) {
            if (wheelData != null) {
                wheelAdapter.setData((List<Object>) wheelData);
            }
            wheelAdapter.registerDataSetObserver(dataObserver);
        }
        // Set again so the list picks up the new adapter's view types.
        super.setAdapter(rowAdapter);
    }

    /** Number of rows shown; the view is that many rows high. */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = Math.max(1, wheelSize);
        rowAdapter.notifyDataSetChanged();
        requestLayout();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    @SuppressWarnings("unchecked")
    public void setWheelData(List<?> data) {
        wheelData = data;
        if (wheelAdapter != null) {
            // setData notifies the adapter's observers, which refreshes the rows.
            wheelAdapter.setData((List<Object>) data);
        }
    }

    /**
     * Turns the wheel so the item at data index position is in the middle. List position p at the
     * top puts data index p in the middle, because of the blank rows above the data.
     */
    @Override
    public void setSelection(int position) {
        selectedIndex = position;
        super.setSelection(position);
        colorRows();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style != null ? style : new WheelViewStyle();
        colorRows();
        invalidate();
    }

    public void setWheelClickable(boolean clickable) {
        wheelClickable = clickable;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        itemClickListener = listener;
    }

    private int topBlankRows() {
        return wheelSize / 2;
    }

    private int bottomBlankRows() {
        return wheelSize - 1 - topBlankRows();
    }

    private int dataCount() {
        return wheelAdapter == null ? 0 : wheelAdapter.getCount();
    }

    /** Top of the middle row's slot, in view coordinates. */
    private int middleTop() {
        return getPaddingTop() + topBlankRows() * itemHeight;
    }

    /** Data index of the row now covering the middle of the middle slot, or -1. */
    private int middleIndex() {
        if (itemHeight <= 0) {
            return -1;
        }
        int y = middleTop() + itemHeight / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= y && y < child.getBottom()) {
                int index = getFirstVisiblePosition() + i - topBlankRows();
                return Math.max(0, Math.min(index, dataCount() - 1));
            }
        }
        return -1;
    }

    /** Scrolls so that whole rows line up with the slots, the nearer way. */
    private void snapToRow() {
        if (getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        int offset = first.getTop() - getPaddingTop();
        int distance = -offset > first.getHeight() / 2 ? first.getBottom() - getPaddingTop() : offset;
        if (distance != 0) {
            snapping = true;
            smoothScrollBy(distance, SNAP_DURATION);
        }
    }

    private void colorRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            int index = first + i - topBlankRows();
            colorRow(getChildAt(i), index == selectedIndex);
        }
    }

    private void colorRow(View row, boolean selected) {
        if (row instanceof TextView) {
            ((TextView) row).setTextColor(selected ? style.selectedTextColor : style.textColor);
        } else if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                colorRow(group.getChildAt(i), selected);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row height is needed first: blank rows made while the list measures use it.
        int rowHeight = measureRowHeight(widthMeasureSpec);
        if (rowHeight > 0 && rowHeight != itemHeight) {
            boolean hadRows = itemHeight > 0;
            itemHeight = rowHeight;
            if (hadRows) {
                // Blank rows already made have the old height.
                rowAdapter.notifyDataSetChanged();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (rowHeight <= 0) {
            return;
        }
        int height = itemHeight * wheelSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private int measureRowHeight(int widthMeasureSpec) {
        if (dataCount() == 0) {
            return 0;
        }
        measureRow = wheelAdapter.getView(0, measureRow, this);
        if (measureRow == null) {
            return 0;
        }
        ViewGroup.LayoutParams lp = measureRow.getLayoutParams();
        if (lp == null) {
            // As the list itself does; a measured TextView needs params when its text changes.
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            measureRow.setLayoutParams(lp);
        }
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
        int childHeightSpec = lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureRow.measure(childWidthSpec, childHeightSpec);
        return measureRow.getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo && itemHeight > 0) {
            // Lines above and below the middle row.
            linePaint.setColor(style.holoBorderColor);
            float left = getPaddingLeft();
            float right = getWidth() - getPaddingRight();
            float top = middleTop();
            float bottom = top + itemHeight;
            canvas.drawLine(left, top, right, top, linePaint);
            canvas.drawLine(left, bottom, right, bottom, linePaint);
        }
    }

    /** The list's real adapter: the wheel adapter's rows with blank rows above and below. */
    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = dataCount();
            return count == 0 ? 0 : count + topBlankRows() + bottomBlankRows();
        }

        @Override
        public Object getItem(int position) {
            int index = position - topBlankRows();
            return index >= 0 && index < dataCount() ? wheelAdapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return (wheelAdapter == null ? 1 : wheelAdapter.getViewTypeCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - topBlankRows();
            if (index >= 0 && index < dataCount()) {
                return wheelAdapter.getItemViewType(index);
            }
            // Blank rows use the last type.
            return getViewTypeCount() - 1;
        }

        // Blank rows stay enabled so a non-touch-mode setSelection does not skip past them; taps
        // on them are ignored by the click listener.

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = position - topBlankRows();
            if (index >= 0 && index < dataCount()) {
                View row = wheelAdapter.getView(index, convertView, parent);
                colorRow(row, index == selectedIndex);
                return row;
            }
            View blank = convertView != null ? convertView : new View(parent.getContext());
            blank.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return blank;
        }
    }
}
