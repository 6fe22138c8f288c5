// Stand-in for Facebook SDK 3.x's GraphUser.
package com.facebook.model;

/**
 * The SDK's GraphUser also has getters such as getLastName and getBirthday.
 */
public interface GraphUser extends GraphObject {
	String getId();
	String getName();
	String getFirstName();
	String getUsername();
}
