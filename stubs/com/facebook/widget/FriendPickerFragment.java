// Stand-in for Facebook SDK 3.x's FriendPickerFragment.
package com.facebook.widget;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {

	public FriendPickerFragment() {
		multiSelect = true;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public List<GraphUser> getSelection() {
		return new ArrayList<GraphUser>(selection);
	}
}
