/*
 * Holds an attribute name and its value as strings, copied once from an AttributeValue when built.
 */
package MITI.sdk.profiles;

import MITI.server.services.common.mir.AttributeValue;

/**
 * A named attribute value of a profiled object.
 */
public class ProfiledAttribute {

	private String name;
	private String value;

	/**
	 * A null attributeValue throws here.
	 */
	public ProfiledAttribute(AttributeValue attributeValue) {
		this.name = attributeValue.getName();
		this.value = attributeValue.getValue();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
