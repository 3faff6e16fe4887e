/*
 * A wheel whose state lives in currentItem and scrollOffset. A touch move adds to the offset, and
 * each whole item height is traded for a step of currentItem. onDraw paints the rows around the
 * current one, shifted by the offset. On release or cancel, justify rounds what is left of the
 * offset to a whole item and clears it. setAdapter resets both fields. With no adapter the view
 * draws only the centre drawable and ignores touches.
 */
package com.my.base.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of text items with the current item in the middle row. Dragging scrolls it;
 * on release it snaps to the nearest item.
 */
public class WheelView extends View {

    /**
     * Sets the default height to five item heights.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private Drawable centerDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    /**
     * How far the items are dragged from their resting place, in px; less than one item
     * either way.
     */
    private float scrollOffset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // A row is 2.5 text sizes high: 16 sp at density 2 is 32 px, so a row is 80 px and the
        // default view height is 400 px.
        itemHeight = (int) (paint.getTextSize() * 2.5f);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The drawable drawn behind the middle row.
     */
    public void setCenterDrawableId(int drawableId) {
        centerDrawable = getResources().getDrawable(drawableId);
        invalidate();
    }

    /**
     * Snaps a part-way drag to the nearest item, which becomes the current one.
     */
    public void justify() {
        if (adapter != null && adapter.getItemsCount() > 0) {
            // A leftover drag of more than half an item moves one item. With itemHeight 80, an
            // offset of 50 rounds to 1 and brings the previous item to the middle; an offset of 30
            // rounds to 0 and stays.
            int shift = Math.round(scrollOffset / itemHeight);
            // Clamped to the list, so the result never passes the first or last item.
            currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - shift));
        }
        // Cleared even without an adapter, so the wheel comes to rest in place.
        scrollOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec or the minimum width. Height asks for five rows unless the
        // parent fixes or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top of the middle row; a 400 px view with 80 px rows gives (400 - 80) / 2 = 160.
        int centerTop = (getHeight() - itemHeight) / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
            centerDrawable.draw(canvas);
        }
        if (adapter == null) return;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this baseline puts the middle of the glyphs, halfway between
        // ascent and descent, at the middle of the row.
        float baseline = (itemHeight - metrics.ascent - metrics.descent) / 2;
        // Draws one row past each visible edge, offsets -3 to 3, so a row sliding in during a drag
        // is already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // Rows before the first item or after the last stay blank.
            if (index < 0 || index >= adapter.getItemsCount()) continue;
            paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            canvas.drawText(adapter.getItem(index), getWidth() / 2f,
                    centerTop + i * itemHeight + scrollOffset + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there are no items lets the touch go to the parent.
        if (adapter == null || adapter.getItemsCount() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset grows when the finger moves down, which brings earlier items toward
                // the middle.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Whole items dragged past the middle change the current item.
                while (scrollOffset >= itemHeight && currentItem > 0) {
                    currentItem--;
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset <= -itemHeight && currentItem < adapter.getItemsCount() - 1) {
                    currentItem++;
                    scrollOffset += itemHeight;
                }
                // The first and last items go no further than the middle.
                if ((currentItem == 0 && scrollOffset > 0)
                        || (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0)) {
                    scrollOffset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                justify();
                break;
        }
        // Consuming every event keeps the later MOVE and UP events coming to this view.
        return true;
    }
}
