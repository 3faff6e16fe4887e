// Stand-in for PtrClassicFrameLayout of the ultra-ptr pull-to-refresh library (its load-more fork), written
// from the app's calls: PtrFrameLayout with a text line behind the content that tells the pull's state.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final TextView indicator;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new TextView(context);
        indicator.setPadding(0, threshold / 3, 0, threshold / 3);
        indicator.setVisibility(View.INVISIBLE);
        // Added first, so the content (the last child) lies over it.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onPositionChange(float offset, boolean working) {
        indicator.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
        boolean down = offset > 0;
        indicator.setGravity((down ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
        if (working) {
            indicator.setText(down ? "正在刷新..." : "正在加载...");
        } else if (Math.abs(offset) >= threshold) {
            indicator.setText(down ? "释放刷新" : "释放加载");
        } else {
            indicator.setText(down ? "下拉刷新" : "上拉加载");
        }
    }
}
