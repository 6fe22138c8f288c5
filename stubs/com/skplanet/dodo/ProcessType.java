// Stand-in for the ONE store IAP plugin's ProcessType.
package com.skplanet.dodo;

public enum ProcessType { BACKGROUND_ONLY }
