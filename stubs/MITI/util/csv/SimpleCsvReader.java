/* Stand-in for the SDK's CSV reader: reads a CSV file line by line through commons-csv. */
package MITI.util.csv;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public class SimpleCsvReader {

	private final CSVParser parser;
	private final Iterator<CSVRecord> records;

	public SimpleCsvReader(File file, SimpleCsvOptions options) throws IOException {
		parser = CSVParser.parse(file, StandardCharsets.UTF_8, options.getFormat());
		records = parser.iterator();
	}

	/** Returns the fields of the next line, or null at the end of the file. */
	public List<String> getNextLine() throws IOException {
		return records.hasNext() ? records.next().toList() : null;
	}

	public void close() throws IOException {
		parser.close();
	}
}
