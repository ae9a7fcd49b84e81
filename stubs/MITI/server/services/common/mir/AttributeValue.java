/* Stand-in for the SDK's attribute value: a named value. */
package MITI.server.services.common.mir;

public class AttributeValue {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
