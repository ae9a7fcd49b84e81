/* Stand-in for the SDK's profiler message catalog. */
package MITI.messages;

public class MIRProfiler {

	public enum PRFLR implements Message {
		ERR_MODEL_NOT_IN_PROFILE("The model of {0} is not in the profile"),
		ERR_STITCHING_ERROR("Stitching error in {0}: {1}"),
		ERR_STORE_CONTENT_NOT_IN_PROFILE("The store content {0} is not in the profile"),
		MSG_ITERATORS_ORDER("Models are iterated in this order: {0}"),
		MSG_START_ITERATING_MODEL("Iterating model {0}");

		private final String text;

		PRFLR(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
