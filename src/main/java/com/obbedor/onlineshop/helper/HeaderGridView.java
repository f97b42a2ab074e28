/*
 * Wraps the grid's adapter in HeaderAdapter so header views show as full-width rows before the
 * items. addHeaderView puts each view in a FullWidthLayout. setAdapter installs the wrapper only
 * when headers already exist, so headers added after an adapter was set with none stay hidden
 * until setAdapter is called again. Header i holds positions i*columns to i*columns+columns-1: its
 * container comes first, with Filler cells after it, and later positions shift into the wrapped
 * adapter.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid with header views above its items. Each header spans the whole width and takes up one
 * row, that is numColumns adapter positions: the header cell and empty cells after it.
 */
public class HeaderGridView extends GridView {

    /**
     * One header: the caller's view, the FullWidthLayout holding it, the data getItem returns for
     * its cell, and whether that cell can be clicked.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup container;
        Object data;
        boolean isSelectable;
    }

    private final ArrayList<FixedViewInfo> headers = new ArrayList<>();
    /**
     * Null when the last setAdapter saw no headers; the adapter was then set on the grid directly.
     */
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        info.container = new FullWidthLayout(getContext());
        info.container.addView(v);
        info.data = data;
        info.isSelectable = isSelectable;
        headers.add(info);
        if (headerAdapter != null) headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks the old wrapper's observer from its inner adapter before the wrapper is replaced
        // or dropped.
        if (headerAdapter != null) headerAdapter.setAdapter(null);
        if (headers.isEmpty()) {
            headerAdapter = null;
            super.setAdapter(adapter);
        } else {
            headerAdapter = new HeaderAdapter();
            headerAdapter.setAdapter(adapter);
            super.setAdapter(headerAdapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Header positions are a multiple of the column count, so changing it moves every item.
        if (headerAdapter != null) headerAdapter.notifyDataSetChanged();
    }

    private int columns() {
        // Keeps the divisor at least 1, so the divisions and modulo by columns() below never use
        // zero or a negative count.
        return Math.max(1, getNumColumns());
    }

    /** Measures its header at the grid's full inner width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's measured width less its padding, so the header spans all columns
            // rather than one cell. Before the grid has a width, the given spec is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (width > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Fills the rest of a header's row, as tall as the header. */
    private static class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's measured height, so the empty cells of the row match the header
            // cell.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private ListAdapter adapter;
        /**
         * Forwards changes in the wrapped adapter as changes in the wrapper, so the grid
         * refreshes.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        void setAdapter(ListAdapter adapter) {
            if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
            this.adapter = adapter;
            if (adapter != null) adapter.registerDataSetObserver(observer);
        }

        private int headerPositions() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerPositions() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerPositions()) {
                // Only a header's first cell returns its data; filler cells return null. Example
                // with 2 headers and 3 columns: position 3 is header 1, 5 is a filler, and 7 is
                // wrapped item 1.
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerPositions()) return -1;
            return adapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Filler cells are always disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerPositions()) {
                return position % columns() == 0 && headers.get(position / columns()).isSelectable;
            }
            return adapter.isEnabled(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            // At least 1, because an adapter's view type count must be positive.
            return adapter == null ? 1 : Math.max(1, adapter.getViewTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are not recycled, so a header's single container is never handed to an
            // item as convertView, and a fresh Filler is built on each call.
            if (position < headerPositions()) return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            return adapter.getItemViewType(position - headerPositions());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerPositions()) {
                FixedViewInfo info = headers.get(position / columns());
                if (position % columns() == 0) return info.container;
                return new Filler(parent.getContext(), info.container);
            }
            return adapter.getView(position - headerPositions(), convertView, parent);
        }
    }
}
