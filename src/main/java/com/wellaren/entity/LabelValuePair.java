/*
 * A label paired with its value, both public strings that start out null.
 */
package com.wellaren.entity;

public final class LabelValuePair {
	public String label;
	public String value;
}
