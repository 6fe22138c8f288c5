package com.vellario.android.famy.global;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list laid out in one scrolling row: one view per adapter item, a tap reports the item's position.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener listener;
	private final Runnable refill = new Runnable() {
		public void run() {
			fill();
		}
	};
	// A burst of changes (an adapter filled item by item) refills the row once, on the next loop turn.
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeCallbacks(refill);
			post(refill);
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = newAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		listener = itemClickListener;
	}

	// A tap (a touch the scroll did not take as a drag) selects the row under it, also where the row's own views are clickable.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean drag = super.onInterceptTouchEvent(ev);
		if (drag || ev.getActionMasked() != MotionEvent.ACTION_UP)
			return drag;
		float x = ev.getX() + getScrollX() - row.getLeft();
		for (int n = 0; n < row.getChildCount(); n++)
			if (x >= row.getChildAt(n).getLeft() && x < row.getChildAt(n).getRight())
				row.getChildAt(n).performClick();
		return true;
	}

	private void fill() {
		row.removeAllViews();
		for (int n = 0; adapter != null && n < adapter.getCount(); n++) {
			final int position = n;
			final View item = adapter.getView(n, null, row);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(null, item, position, adapter.getItemId(position));
				}
			});
			row.addView(item);
		}
	}
}
