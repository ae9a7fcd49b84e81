/* Stand-in for the SDK's CSV options: the CSV dialect handed on to commons-csv. */
package MITI.util.csv;

import org.apache.commons.csv.CSVFormat;

public class SimpleCsvOptions {

	public static final SimpleCsvOptions EXCEL_US = new SimpleCsvOptions(CSVFormat.EXCEL);

	private final CSVFormat format;

	private SimpleCsvOptions(CSVFormat format) {
		this.format = format;
	}

	CSVFormat getFormat() {
		return format;
	}
}
