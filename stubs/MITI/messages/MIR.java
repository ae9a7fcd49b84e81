/* Stand-in for the SDK's general message catalog. */
package MITI.messages;

public class MIR {

	public enum MIRSDK implements Message {
		EXCEPTION("SDK exception: {0}");

		private final String text;

		MIRSDK(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
