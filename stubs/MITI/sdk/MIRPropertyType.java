/* Stand-in for the SDK's metamodel: a user-defined property type of a model, for one element type (see MIRUdpLib). */
package MITI.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class MIRPropertyType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final short elementType;
	private final String name;
	private final List<MIRPropertyValue> values = new ArrayList<MIRPropertyValue>();

	public MIRPropertyType(short elementType, String name) {
		this.elementType = elementType;
		this.name = name;
	}

	public short getElementType() {
		return elementType;
	}

	public String getName() {
		return name;
	}

	public List<MIRPropertyValue> getValues() {
		return values;
	}

	public SortedSet<MIRPropertyValue> getInstanciatedPropertyValues() {
		SortedSet<MIRPropertyValue> set = new TreeSet<MIRPropertyValue>(
				Comparator.comparingInt(value -> value.getElement().getObjectId()));
		set.addAll(values);
		return set;
	}
}
