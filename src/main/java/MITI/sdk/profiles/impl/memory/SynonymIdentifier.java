package MITI.sdk.profiles.impl.memory;

/**
 * A synonym as written in the synonym properties: "schema.object".
 */
public class SynonymIdentifier {

	private String schemaName;
	private String objectName;

	private SynonymIdentifier(String schemaName, String objectName) {
		this.schemaName = schemaName;
		this.objectName = objectName;
	}

	/**
	 * Parses "schema.object"
	 * @param text the synonym
	 * @return the identifier, null when the text has no schema and object name
	 */
	public static SynonymIdentifier parse(String text) {
		int dot = text != null ? text.indexOf('.') : -1;
		if (dot <= 0 || dot == text.length() - 1) {
			return null;
		}
		return new SynonymIdentifier(text.substring(0, dot).trim(), text.substring(dot + 1).trim());
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getObjectName() {
		return objectName;
	}
}
