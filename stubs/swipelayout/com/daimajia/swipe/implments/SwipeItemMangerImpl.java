// Stand-in for AndroidSwipeLayout's SwipeItemMangerImpl (not served): keeps the open rows of a list across rebinds.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Records which list positions are open, in one slot for Single mode or a set for Multiple, and
 * reapplies that state to each row's SwipeLayout as the row is bound; in Single mode a row
 * starting to open closes every other shown layout.
 */
public abstract class SwipeItemMangerImpl implements SwipeItemMangerInterface {
    public static final int INVALID_POSITION = -1;

    private final SwipeAdapterInterface mSwipeAdapterInterface;
    private final Set<SwipeLayout> mShownLayouts = new LinkedHashSet<>();
    private final Set<Integer> mOpenPositions = new LinkedHashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Single;
    private int mOpenPosition = INVALID_POSITION;

    public SwipeItemMangerImpl(SwipeAdapterInterface swipeAdapterInterface) {
        mSwipeAdapterInterface = swipeAdapterInterface;
    }

    /** Called as each row is bound: the row's SwipeLayout shows the open state of its new position. */
    public void bind(View view, int position) {
        SwipeLayout swipeLayout = view.findViewById(mSwipeAdapterInterface.getSwipeLayoutResourceId(position));
        if (swipeLayout == null) return;
        Object tag = swipeLayout.getTag(mSwipeAdapterInterface.getSwipeLayoutResourceId(position));
        PositionListener listener;
        if (tag instanceof PositionListener) {
            listener = (PositionListener) tag;
        } else {
            listener = new PositionListener(swipeLayout);
            swipeLayout.addSwipeListener(listener);
            swipeLayout.setTag(mSwipeAdapterInterface.getSwipeLayoutResourceId(position), listener);
            mShownLayouts.add(swipeLayout);
        }
        listener.position = INVALID_POSITION;
        if (isOpen(position)) swipeLayout.open();
        else swipeLayout.close();
        listener.position = position;
    }

    private class PositionListener extends SimpleSwipeListener {
        private final SwipeLayout layout;
        int position = INVALID_POSITION;

        PositionListener(SwipeLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {
            if (mode == Attributes.Mode.Single && position != INVALID_POSITION) closeAllExcept(layout);
        }

        @Override
        public void onOpen(SwipeLayout swipeLayout) {
            if (position == INVALID_POSITION) return;
            if (mode == Attributes.Mode.Multiple) mOpenPositions.add(position);
            else mOpenPosition = position;
        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {
            if (position == INVALID_POSITION) return;
            if (mode == Attributes.Mode.Multiple) mOpenPositions.remove(position);
            else if (mOpenPosition == position) mOpenPosition = INVALID_POSITION;
        }
    }

    protected abstract void notifyItemChangedAt(int position);

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Multiple) mOpenPositions.add(position);
        else mOpenPosition = position;
        notifyItemChangedAt(position);
    }

    @Override
    public void closeItem(int position) {
        if (mode == Attributes.Mode.Multiple) mOpenPositions.remove(position);
        else if (mOpenPosition == position) mOpenPosition = INVALID_POSITION;
        notifyItemChangedAt(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout shown : new ArrayList<>(mShownLayouts)) {
            if (shown != layout) shown.close();
        }
    }

    @Override
    public void closeAllItems() {
        mOpenPositions.clear();
        mOpenPosition = INVALID_POSITION;
        for (SwipeLayout shown : new ArrayList<>(mShownLayouts)) shown.close();
    }

    /** Single mode: a one-entry list holding the open position, or -1 when none is open. */
    @Override
    public List<Integer> getOpenItems() {
        if (mode == Attributes.Mode.Multiple) return new ArrayList<>(mOpenPositions);
        return new ArrayList<>(Collections.singletonList(mOpenPosition));
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        for (SwipeLayout shown : mShownLayouts) if (shown.isOpen()) open.add(shown);
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mode == Attributes.Mode.Multiple ? mOpenPositions.contains(position) : mOpenPosition == position;
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        mOpenPositions.clear();
        mOpenPosition = INVALID_POSITION;
    }
}
