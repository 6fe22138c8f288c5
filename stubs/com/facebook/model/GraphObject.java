// Stand-in for Facebook SDK 3.x's GraphObject: a typed view of a JSON object; getX() reads property "x" (getFirstName() reads "first_name").
package com.facebook.model;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface GraphObject {

	Object getProperty(String propertyName);

	<T extends GraphObject> T cast(Class<T> graphObjectClass);

	JSONObject getInnerJSONObject();

	final class Factory {

		public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
					new Class<?>[] {graphObjectClass}, new InvocationHandler() {
				@SuppressWarnings("unchecked")
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					String name = method.getName();
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(json, args);
					} else if (name.equals("getProperty")) {
						return json.opt((String) args[0]);
					} else if (name.equals("cast")) {
						return create(json, (Class<GraphObject>) args[0]);
					} else if (name.equals("getInnerJSONObject")) {
						return json;
					}
					// Values come back raw, so a nested object stays a JSONObject, and a setter
					// only reads; the SDK wraps nested values and stores set values.
					return json.opt(name.substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
				}
			}));
		}
	}
}
