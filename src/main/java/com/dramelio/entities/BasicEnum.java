/*
 * Common contract for enums that expose an id and a label.
 */
package com.dramelio.entities;

public interface BasicEnum {

	String getId();
	String getLibelle();
	String toString();
}
