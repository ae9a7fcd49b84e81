/* Stand-in for the SDK's bridge library message catalog. */
package MITI.messages;

public class MIRModelBridge {

	public enum BLIB implements Message {
		DBG_DEBUG("{0}"),
		WRN_FILE_NOT_FOUND("File not found: {0}");

		private final String text;

		BLIB(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
