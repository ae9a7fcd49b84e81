/*
 * Reads a CSV file with the EXCEL_US options, takes its first line as a header, then looks up
 * cells of later lines by header column name. The model id and the file name without its last
 * extension are used only by toString.
 */
package MITI.sdk.profiles.impl.csv;

import MITI.util.csv.SimpleCsvOptions;
import MITI.util.csv.SimpleCsvReader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ProfiledCsvFileReader extends SimpleCsvReader {
	private int modelId;
	private String name;
	private CsvHeader header;

	public ProfiledCsvFileReader(File file, int modelId) throws IOException {
		super(file, SimpleCsvOptions.EXCEL_US);
		this.modelId = modelId;

		name = file.getName();
		// Only the last extension is cut, so "a.b.csv" gives "a.b"; a name with no dot is kept
		// whole.
		int lastDot = name.lastIndexOf(".");
		if (lastDot != -1) {
			name = name.substring(0, lastDot);
		}

	}

	/**
	 * Consumes the next line, so it must run before any data line is read; at end of file it
	 * returns the header already held, which is null on a first call.
	 */
	public CsvHeader readHeader() throws IOException {
		List<String> headerLine = getNextLine();
		if (headerLine != null) {
			header = new CsvHeader(headerLine);
		}
		return header;
	}

	public CsvHeader getHeader() {
		return header;
	}

	/**
	 * Needs readHeader to have run first; gives null for an unknown column or for a line shorter
	 * than the column's position.
	 */
	public String getString(String headerColumnName, List<String> line) {

		Integer position = header.getHeaderPosition(headerColumnName);
		if (position != null && position < line.size()) {
			return line.get(position);
		} else
			return null;
	}

	/**
	 * Null, empty or non-numeric text all give 0, so 0 cannot be told apart from a missing value.
	 */
	public int getInt(String valString) {
		int val = 0;
		if (valString != null && !valString.isEmpty()) {
			try {
				val = Integer.parseInt(valString);
			} catch (NumberFormatException exc) {}
		}
		return val;
	}

	@Override
	public String toString() {
		return modelId + " " + name;
	}
}
