/* Stand-in for the SDK's user-defined property library: a model's property types by (element type, name),
 * with their values per element. */
package MITI.bridges.bridgelib;

import MITI.sdk.MIRElement;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRPropertyValue;

public class MIRUdpLib {

	/** Returns the property type of the model with this element type and name; creates it when asked to. */
	public static MIRPropertyType fetchPropertyType(MIRModel model, short elementType, String name, byte dataType,
			String group, String defaultValue, String sqlType, boolean create) {
		for (MIRPropertyType type : model.getPropertyTypes()) {
			if (type.getElementType() == elementType && type.getName().equals(name)) {
				return type;
			}
		}
		MIRPropertyType type = null;
		if (create) {
			type = new MIRPropertyType(elementType, name);
			model.getPropertyTypes().add(type);
		}
		return type;
	}

	public static MIRPropertyType fetchPropertyType(MIRModel model, short elementType, String name, byte dataType,
			String group, String defaultValue, String sqlType, boolean create, Object context) {
		return fetchPropertyType(model, elementType, name, dataType, group, defaultValue, sqlType, create);
	}

	public static String getPropertyValueValue(MIRPropertyType type, MIRElement element) {
		for (MIRPropertyValue value : type.getValues()) {
			if (value.getElement() == element) {
				return value.getValue();
			}
		}
		return null;
	}

	public static void setPropertyValueValue(MIRPropertyType type, MIRElement element, String value) {
		for (MIRPropertyValue propertyValue : type.getValues()) {
			if (propertyValue.getElement() == element) {
				propertyValue.setValue(value);
				return;
			}
		}
		type.getValues().add(new MIRPropertyValue(element, value));
	}
}
