/*
 * MIME type constant, matched against the type of incoming share intents.
 */
package com.priviria.kit.data;

public class MyType {

	public static String TEXT_PLAIN = "text/plain";
}
