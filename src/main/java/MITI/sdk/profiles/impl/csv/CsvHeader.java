package MITI.sdk.profiles.impl.csv;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a list of Header names found in a csv file
 */
public class CsvHeader {


    /**
     * Keeps every column name in file order, duplicates included.
     */
    private List<String> names = new LinkedList<String>();
    private Map<String, Integer> headerToPosition = new HashMap<String, Integer>();


    /**
     * Construct from a list of headers
     *
     * @param columns the list of columns
     */
    public CsvHeader(List<String> columns) {
        if (columns != null) {
            int position = 0;
            for (String name : columns) {
                names.add(name);
                // Positions are zero-based in column order. A repeated name maps to its last
                // position, e.g. [A, B, A] gives A -> 2, while names keeps all three.
                headerToPosition.put(name, position++);
            }
        }
    }

    /**
     * Get position of a given Header
     *
     * @param name The name of the header
     * @return The position of the header in the line or null if not found
     */
    public Integer getHeaderPosition(String name) {
        return headerToPosition.get(name);
    }

    /**
     * Get the list of the names of the headers
     *
     * @return The list of header's names
     */
    public List<String> getNames() {
        return names;
    }
}
