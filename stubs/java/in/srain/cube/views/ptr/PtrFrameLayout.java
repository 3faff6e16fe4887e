// Stand-in for PtrFrameLayout of the ultra-ptr pull-to-refresh library (its load-more fork), written from the
// app's calls: a pull down while the content can't scroll up refreshes, a pull up while it can't scroll down
// loads more, autoRefresh() refreshes, refreshComplete() ends either.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one content view (its last child) and moves it with the finger. A pull past the threshold starts a
 * refresh (down) or a load more (up) on the handler; the content stays moved until refreshComplete().
 */
public class PtrFrameLayout extends FrameLayout {

    /** Which pulls are taken: none, down to refresh, up to load more, or both. */
    public enum Mode { NONE, REFRESH, LOAD_MORE, BOTH }

    private Mode mode = Mode.BOTH;
    private PtrDefaultHandler2 handler;
    private final int touchSlop;
    /** How far (px) the content must be moved for a pull to count. */
    protected final int threshold;
    private float downY;
    private boolean pulling;
    private boolean pullDown;
    private boolean working;
    private boolean pendingRefresh;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPtrHandler(PtrDefaultHandler2 handler) {
        this.handler = handler;
        // An autoRefresh() asked for before the handler came runs now.
        if (pendingRefresh) {
            pendingRefresh = false;
            autoRefresh();
        }
    }

    /** Starts a refresh as if pulled down, also while one is running (the handler reloads from the start). */
    public void autoRefresh() {
        if (handler == null) {
            pendingRefresh = true;
            return;
        }
        start(true);
    }

    /** Ends the refresh or load more that is running and puts the content back. */
    public void refreshComplete() {
        working = false;
        moveTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            pulling = canPull(ev.getY() - downY);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling) {
                    pulling = canPull(dy);
                }
                if (pulling) {
                    // Half of the finger's way, and never past the start in the other direction.
                    moveTo(pullDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (Math.abs(getContent().getTranslationY()) >= threshold) {
                        start(pullDown);
                    } else {
                        moveTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPull(float dy) {
        View content = getContent();
        if (working || handler == null || content == null || Math.abs(dy) < touchSlop) {
            return false;
        }
        pullDown = dy > 0;
        if (pullDown) {
            return (mode == Mode.REFRESH || mode == Mode.BOTH) && handler.checkCanDoRefresh(this, content);
        }
        return (mode == Mode.LOAD_MORE || mode == Mode.BOTH) && handler.checkCanDoLoadMore(this, content);
    }

    private void start(boolean refresh) {
        working = true;
        moveTo(refresh ? threshold : -threshold);
        if (refresh) {
            handler.onRefreshBegin(this);
        } else {
            handler.onLoadMoreBegin(this);
        }
    }

    private void moveTo(float offset) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        onPositionChange(offset, working);
    }

    /** The content: the last child. */
    protected View getContent() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Called whenever the content moves: offset > 0 pulled down, < 0 pulled up. */
    protected void onPositionChange(float offset, boolean working) {
    }
}
