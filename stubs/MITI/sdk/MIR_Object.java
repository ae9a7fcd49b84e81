/* Stand-in for the SDK's metamodel type table: element type code -> (type name, parent type code).
 * A class MIR<Name> of MITI.sdk has the code of <Name>. */
package MITI.sdk;

import java.util.HashMap;
import java.util.Map;

public final class MIR_Object {

	/** Visits a tree of objects: traverse() tells whether the children of an object are visited. */
	public interface MIRTraversalOperation {
		boolean traverse(MIRObject object);

		void pre_process(MIRObject object, boolean traverseToNext);

		void post_process(MIRObject object);
	}

	private static final Map<Short, Short> parentTypes = new HashMap<Short, Short>();
	private static final Map<String, Short> typesByName = new HashMap<String, Short>();

	static {
		type(0, "Element", -1);
		type(1, "Note", -1);
		type(10, "NamespaceElement", 0);
		type(11, "Namespace", 10);
		type(12, "Package", 11);
		type(13, "DataPackage", 12);
		type(14, "ConnectionDataPackage", 13);
		type(20, "Classifier", 10);
		type(21, "DataSet", 20);
		type(30, "Feature", 0);
		type(31, "DataAttribute", 30);
		type(32, "Condition", 30);
		type(33, "Argument", 30);
		type(34, "ReportItem", 30);
		type(40, "Operation", 10);
		type(67, "StoredProcedure", 40);
		type(50, "Transformation", 0);
		type(51, "ClassifierMap", 0);
		type(52, "FeatureMap", 0);
		type(53, "SummaryMap", 0);
		type(54, "ElementMap", 0);
		type(60, "Connection", 0);
		type(159, "Content", 0);
		type(160, "StoreContent", 159);
		type(283, "TransformationContent", 159);
		type(216, "StoreConnection", 0);
		type(218, "Model", 0);
		type(219, "StoreModel", 218);
		type(258, "TransformationModel", 219);
		type(286, "DirectoryStructureModel", 218);
	}

	private static void type(int code, String name, int parentCode) {
		parentTypes.put((short) code, (short) parentCode);
		typesByName.put(name, (short) code);
	}

	private MIR_Object() {
	}

	/** Tells whether an element type is the given type or derives from it. */
	public static boolean isInstanceOf(short type, short superType) {
		for (Short t = type; t != null && t >= 0; t = parentTypes.get(t)) {
			if (t == superType) {
				return true;
			}
		}
		return false;
	}

	static short getElementType(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			Short code = typesByName.get(c.getSimpleName().replaceFirst("^MIR", ""));
			if (code != null) {
				return code;
			}
		}
		return -1;
	}
}
