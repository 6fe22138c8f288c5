/*
 * Passes a listener object to the CPA activity through an intent without serialising it. Each
 * constructor call records itself in a static field, and unparcelling returns that field. The
 * receiver therefore gets whichever bridge was built most recently in this process.
 */
package com.nhn.android.appstore.iap.cpa;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 전환 이벤트를 위한 액티비티에 events listener 전달을 위한 클래스 
 * 
 */
public class NIAPCPAActivityEventListenerBridge implements Parcelable{

	public static final String EVENT_LISTENER_BRIDGE_KEY = "EVENT_LISTENER_BRIDGE";
	
	/**
	 * Shared by all instances and overwritten by every constructor call, so only the latest bridge
	 * is reachable from createFromParcel.
	 */
	private static NIAPCPAActivityEventListenerBridge lastInstance;
			
	private com.nhn.a.a.a_2 eventListener;

	public NIAPCPAActivityEventListenerBridge(com.nhn.a.a.a_2 eventListener) {
		lastInstance = this;
		this.eventListener = eventListener;
	}
	

	public static final Parcelable.Creator<NIAPCPAActivityEventListenerBridge> CREATOR = new Parcelable.Creator<NIAPCPAActivityEventListenerBridge>() {
	    // The listener itself is not written to the parcel; the last created bridge is handed back instead.
	    public NIAPCPAActivityEventListenerBridge createFromParcel(Parcel in) {
	        return lastInstance;
	    }

	    public NIAPCPAActivityEventListenerBridge[] newArray(int size) {
	        return new NIAPCPAActivityEventListenerBridge[size];
	    }
	};


	@Override
	public int describeContents() {
		return 0;
	}

	public com.nhn.a.a.a_2 getEventListener() {
		return eventListener;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {	}
}
