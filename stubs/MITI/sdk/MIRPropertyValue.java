/* Stand-in for the SDK's metamodel: the value of a user-defined property on an element. */
package MITI.sdk;

import java.io.Serializable;

public class MIRPropertyValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MIRElement element;
	private String value;

	public MIRPropertyValue(MIRElement element, String value) {
		this.element = element;
		this.value = value;
	}

	public MIRElement getElement() {
		return element;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
