package MITI.sdk.profiles;

/**
 * Plain holder of settings. All flags default to false and no setter changes another field, so
 * each skip flag is independent of skipLineage here.
 */
public class ProfilerOptions {

	/**
	 * Null means the default date format is used.
	 */
	private String alternateDateFormat = null;
	private boolean mergeExternalConnections = false;
	private boolean skipOlapModels = false;
	private boolean skipLineage = false;
	private boolean skipSummaryLineage = false;
	private boolean skipDetailedLineage = false;
	/**
	 * setCacheSize accepts any int as is, including zero or negative values.
	 */
	private int cacheSize = 10;

	/** Sets a date format to use instead of the default one */
	public void setDateFormat(String alternateDateFormat) {
		this.alternateDateFormat = alternateDateFormat;
	}
	public String getDateFormat() {
		return alternateDateFormat;
	}

	public void setMergeExternalConnections(boolean mergeExternalConnections) {
		this.mergeExternalConnections = mergeExternalConnections;
	}
	public boolean isMergeExternalConnections() {
		return mergeExternalConnections;
	}

	/**
	 * Stored in the field skipOlapModels, although the accessors use the SkipOverOlapModels name.
	 */
	public void setSkipOverOlapModels(boolean skipOlapModels) {
		this.skipOlapModels = skipOlapModels;
	}
	public boolean isSkipOverOlapModels() {
		return skipOlapModels;
	}

	/** By setting this to true, lineage is skipped. */
	public void setSkipLineage(boolean skipLineage) {
		this.skipLineage = skipLineage;
	}
	public boolean isSkipLineage() {
		return skipLineage;
	}

	/**
	 * Returns the size of the profile cache, default size is 10
	 * @return size of the cache
	 */
	public int getCacheSize() {
		return cacheSize;
	}
	public void setCacheSize(int size) {
		this.cacheSize = size;
	}

	public boolean isSkipSummaryLineage() {
		return skipSummaryLineage;
	}

	public void setSkipSummaryLineage(boolean skipSummaryLineage) {
		this.skipSummaryLineage = skipSummaryLineage;
	}

	public boolean isSkipDetailedLineage() {
		return skipDetailedLineage;
	}

	public void setSkipDetailedLineage(boolean skipDetailedLineage) {
		this.skipDetailedLineage = skipDetailedLineage;
	}

}
