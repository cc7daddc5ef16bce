/*
 * Shows one adapter item at a time, handing the adapter a page view that is not on screen as
 * convertView and swapping in what it returns. setSelection, nextPage and horizontal swipes all go
 * through show, and all except the observer's re-show then tell the switch listener; moving past
 * the last item calls the end listener instead. A DataSetObserver re-shows the current position,
 * clamped to the new count, whenever the adapter's data changes. setAdapter has to come before
 * setSelection or nextPage, which read adapter without a null check.
 */
package edu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager showing one adapter page at a time (two page views in turn); swipe left/right to switch.
 */
public class ViewPager extends FrameLayout {
    public List<View> pageViews = new ArrayList<>();
    public BaseAdapter adapter;
    public int current;
    public float downX;
    public OnViewSwitchListener switchListener;
    public OnViewEndListener endListener;
    public DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Example: current 5 and count now 3 gives show(2). The switch listener is not told,
            // and with an empty adapter nothing changes.
            if (adapter.getCount() > 0)
                show(Math.min(current, adapter.getCount() - 1));
        }
    };

    public interface OnViewSwitchListener {
        void onSwitched(View view, int position);
    }

    public interface OnViewEndListener {
        void onEnd();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSwitchListener(OnViewSwitchListener l) {
        switchListener = l;
    }

    public void setOnViewEndListener(OnViewEndListener l) {
        endListener = l;
    }

    public void setAdapter(BaseAdapter a, int position) {
        // Unregistering the old adapter keeps its later changes from re-showing pages bound to the
        // new one.
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        adapter = a;
        a.registerDataSetObserver(observer);
        setSelection(position);
    }

    public int getSelectedItemPosition() {
        return current;
    }

    public void setSelection(int position) {
        // Positions past the end are ignored here; negative ones are not checked.
        if (position >= adapter.getCount())
            return;
        View view = show(position);
        if (switchListener != null)
            switchListener.onSwitched(view, position);
    }

    /** Binds position into the page on screen when it stays, else into the other page view, and shows it. */
    public View show(int position) {
        View shown = getChildCount() == 0 ? null : getChildAt(0);
        View convert = shown;
        // The same position with a page on screen is rebound into that page. Otherwise the last
        // collected view that is not on screen is reused, or null on the first show, so the
        // adapter creates one.
        if (position != current || shown == null) {
            convert = null;
            for (View v : pageViews)
                if (v != shown)
                    convert = v;
        }
        current = position;
        View view = adapter.getView(position, convert, this);
        // Children are only swapped when the adapter returned a different view. New views are
        // remembered in pageViews for later reuse.
        if (view != shown) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (!pageViews.contains(view))
                pageViews.add(view);
        }
        return view;
    }

    public void nextPage() {
        if (current + 1 < adapter.getCount())
            setSelection(current + 1);
        else if (endListener != null)
            endListener.onEnd();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            downX = e.getX();
        // Takes the gesture from child views only once the finger has moved horizontally more than
        // three touch slops, so taps and small drags still reach the page content.
        return e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            downX = e.getX();
        else if (e.getAction() == MotionEvent.ACTION_UP && adapter != null) {
            float dx = e.getX() - downX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            // Example: with a scaled slop of 8 px the threshold is 24, so dx -30 goes forward and
            // dx +30 goes back. Going forward from the last item fires the end listener; going
            // back from item 0 does nothing.
            if (dx < -slop)
                nextPage();
            else if (dx > slop && current > 0)
                setSelection(current - 1);
        }
        // Returning true keeps the rest of the gesture, up to ACTION_UP, coming to this view.
        return true;
    }
}
