// Stand-in for the ONE store IAP plugin's command Action.
package com.skplanet.dodo.pdu;

public enum Action {
	cancel_subscription;

	public String action() {
		return name();
	}
}
