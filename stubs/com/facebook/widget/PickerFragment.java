// Stand-in for Facebook SDK 3.x's PickerFragment: holds what the user picks; pick() and clickDone() are the user's touches.
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PickerFragment<T extends GraphObject> extends Fragment {

	public interface OnDoneButtonClickedListener {
		void onDoneButtonClicked(PickerFragment<?> fragment);
	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged(PickerFragment<?> fragment);
	}

	public interface OnErrorListener {
		void onError(PickerFragment<?> fragment, FacebookException error);
	}

	final List<T> selection = new ArrayList<T>();
	boolean multiSelect;
	private OnDoneButtonClickedListener onDoneButtonClickedListener;
	private OnSelectionChangedListener onSelectionChangedListener;
	private OnErrorListener onErrorListener;

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
		onDoneButtonClickedListener = listener;
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		onSelectionChangedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	// The choices come from the open session's graph, so a closed session is an error.
	public void loadData(boolean forceReload) {
		// With an open session nothing is loaded and forceReload is ignored; the SDK's fragment
		// fetches the list from the graph.
		Session session = Session.getActiveSession();
		if ((session == null || !session.isOpened()) && onErrorListener != null) {
			onErrorListener.onError(this, new FacebookException("Session is not open"));
		}
	}

	public void pick(T item) {
		if (!multiSelect) {
			selection.clear();
		}
		selection.add(item);
		if (onSelectionChangedListener != null) {
			onSelectionChangedListener.onSelectionChanged(this);
		}
	}

	public void clickDone() {
		if (onDoneButtonClickedListener != null) {
			onDoneButtonClickedListener.onDoneButtonClicked(this);
		}
	}
}
