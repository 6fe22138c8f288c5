// Stand-in for Facebook SDK 3.x's GraphPlace.
package com.facebook.model;

/**
 * The SDK's GraphPlace also has getCategory and getLocation.
 */
public interface GraphPlace extends GraphObject {
	String getId();
	String getName();
}
