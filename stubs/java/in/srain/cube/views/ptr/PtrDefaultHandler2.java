// Stand-in for PtrDefaultHandler2 of the ultra-ptr pull-to-refresh library (its load-more fork), written from
// the app's calls: the screen's refresh and load-more actions, and when a pull may start.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 {

    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);

    /** A pull down refreshes only when the content is at its top. */
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content) {
        return !content.canScrollVertically(-1);
    }

    /** A pull up loads more only when the content is at its end. */
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content) {
        return !content.canScrollVertically(1);
    }
}
