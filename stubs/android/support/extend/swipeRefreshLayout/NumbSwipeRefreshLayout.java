// 宿主 App 的替身（host app stand-in, not the real host）：下拉刷新布局。
package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

/**
 * 指定的子视图都不能再向上滚动时才开始下拉
 */
public class NumbSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] mSwipeableChildren;

    public NumbSwipeRefreshLayout(Context context) {
        super(context);
    }

    public void setSwipeableChildren(View... views) {
        mSwipeableChildren = views;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mSwipeableChildren == null || mSwipeableChildren.length == 0) {
            return super.canChildScrollUp();
        }
        for (View child : mSwipeableChildren) {
            if (child != null && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
