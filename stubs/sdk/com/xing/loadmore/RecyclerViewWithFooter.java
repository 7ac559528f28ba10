/*
 * Wraps whatever adapter is set in a FooterAdapter that appends one row after the inner adapter's
 * items and forwards the inner adapter's change notifications, so the caller's item positions stay
 * as they are. Each state change rebinds that last row. Binding or attaching the footer calls
 * askForMore, which fires onLoadMore at most once per state change, posted to run after the
 * current layout pass. Grid and staggered layouts are made to give the footer a full row.
 */
package com.xing.loadmore;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the loadmore library's RecyclerViewWithFooter (the library is served by no
 * registry): a RecyclerView that shows a footer row after the adapter's items. After
 * {@link #setLoading()} the footer asks the {@link OnLoadMoreListener} once for more as soon as
 * it comes into view; {@link #setEnd(CharSequence)} shows the end text, {@link #setEmpty()} shows
 * nothing; neither asks for more. A vertical list is the default layout.
 */
public class RecyclerViewWithFooter extends RecyclerView {

    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;
    public static final int STATE_EMPTY = 3;

    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 7;

    private DefaultFootItem mFootItem = new DefaultFootItem();
    private OnLoadMoreListener mOnLoadMoreListener;
    private int mState = STATE_NONE;
    private CharSequence mEndText;
    /** The listener has been asked for more and no new state has been set since. */
    private boolean mLoadMoreAsked;
    private FooterAdapter mFooterAdapter;

    public RecyclerViewWithFooter(Context context) {
        super(context);
        init();
    }

    public RecyclerViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewWithFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (getLayoutManager() == null) {
            setVerticalLinearLayout();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setFootItem(DefaultFootItem footItem) {
        mFootItem = footItem;
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    public void setVerticalLinearLayout() {
        setLayoutManager(new LinearLayoutManager(getContext(), VERTICAL, false));
    }

    public void setGridLayout(int spanCount) {
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setStaggeredGridLayoutManager(int spanCount) {
        setLayoutManager(new StaggeredGridLayoutManager(spanCount, VERTICAL));
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            // the footer takes a whole row
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mFooterAdapter != null && mFooterAdapter.isFooter(position) ? grid.getSpanCount() : 1;
                }
            });
        }
        super.setLayoutManager(layout);
    }

    /**
     * More can be loaded: the footer shows the spinner and asks for more when it is in view.
     */
    public void setLoading() {
        setState(STATE_LOADING, null);
    }

    /**
     * The list is at its end: the footer shows the text (nothing for an empty text).
     */
    public void setEnd(CharSequence endText) {
        setState(STATE_END, endText);
    }

    /**
     * The list has nothing to show: the footer shows nothing.
     */
    public void setEmpty() {
        setState(STATE_EMPTY, null);
    }

    public int getState() {
        return mState;
    }

    private void setState(int state, CharSequence endText) {
        mState = state;
        mEndText = endText;
        mLoadMoreAsked = false;
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyItemChanged(mFooterAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mFooterAdapter != null) {
            mFooterAdapter.release();
        }
        mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(mFooterAdapter);
    }

    private void askForMore() {
        if (mState != STATE_LOADING || mLoadMoreAsked || mOnLoadMoreListener == null) {
            return;
        }
        mLoadMoreAsked = true;
        // after the layout pass: the listener may change the adapter's data
        post(() -> {
            if (mState == STATE_LOADING && mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onLoadMore();
            }
        });
    }

    private static class FooterHolder extends ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The caller's adapter plus one footer row at the end.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter mInner;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        FooterAdapter(Adapter inner) {
            mInner = inner;
            mInner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        boolean isFooter(int position) {
            return position == mInner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : mInner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View footer = mFootItem.onCreateView(parent);
                footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterHolder(footer);
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FooterHolder) {
                mFootItem.onBindData(holder.itemView, mState, mEndText);
                askForMore();
            } else {
                mInner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FooterHolder) {
                onBindViewHolder(holder, position);
            } else {
                mInner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof FooterHolder) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                askForMore();
            } else {
                mInner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) {
                mInner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) {
                mInner.onViewRecycled(holder);
            }
        }
    }
}
