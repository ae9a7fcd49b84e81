/* Stand-in for the SDK's store types: 0 relational, 1 OLAP, 2 file, 3 logical, 4 report. */
package MITI.sdk;

public class MIRStoreType {

	private static final String[] NAMES = { "RELATIONAL", "OLAP", "FILE", "LOGICAL", "REPORT" };

	/** Parses a store type name, or its number; anything else is relational. */
	public static byte parseCppString(String text) {
		String name = text.trim().toUpperCase();
		for (byte type = 0; type < NAMES.length; type++) {
			if (NAMES[type].equals(name) || String.valueOf(type).equals(name)) {
				return type;
			}
		}
		return 0;
	}
}
