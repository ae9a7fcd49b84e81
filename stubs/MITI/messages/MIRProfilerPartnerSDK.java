/* Stand-in for the SDK's partner profiler message catalog. */
package MITI.messages;

public class MIRProfilerPartnerSDK {

	public enum PPSDK implements Message {
		DBG_FREEING_MODEL("Freeing model {0}"),
		DBG_FREEING_MODEL_STITCHINGS("Freeing the stitchings of model {0}"),
		DBG_STITCHING_MODEL("Stitching model {0}"),
		DBG_STITCHING_MODEL_CONNECTION("Stitching model {0} on connection {1}"),
		INF_PROCESSING_AGGREGATION_LINKS("Processing aggregation links"),
		INF_PROCESSING_REFERENCE_LINKS("Processing reference links"),
		INF_PROCESSING_LINEAGE_LINKS("Processing lineage links");

		private final String text;

		PPSDK(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
