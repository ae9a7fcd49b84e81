/*
 * Runs the CSV profiler over an export folder and prints one line for each link that its
 * push-style iterate reports from the root. Each line holds the link type, both ends as rendered
 * by text, and the destination's attributes as name=value pairs.
 */
package example;

import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.csv.CsvProfilerImpl;
import MITI.sdk.profiles.impl.csv.CsvProfilerOptions;
import MITI.server.services.common.mir.ObjectDefinition;

import java.io.File;

/** Profiles a CSV export folder (args[0], by default the test sample) and prints each link and its destination's attributes. */
public class CsvExample {

	public static void main(String[] args) throws Exception {
		// With no argument, the export folder under the test resources is used.
		File folder = new File(args.length > 0 ? args[0] : "src/test/resources/csv-export");
		CsvProfilerImpl profiler = new CsvProfilerImpl(folder, new CsvProfilerOptions());
		profiler.iterate(profiler.getRootObject(), link -> {
			// A link's source can be null; text prints it as "-".
			StringBuilder line = new StringBuilder(link.getLinkType() + " " + text(link.getSourceNode()) + " -> " + text(link.getDestinationNode()));
			for (ProfiledAttribute attribute : profiler.getAttributes(link.getDestinationNode())) {
				line.append(' ').append(attribute.getName()).append('=').append(attribute.getValue());
			}
			System.out.println(line);
		});
	}

	/** Entity and name when known, then model id:object id. */
	private static String text(ProfiledObject object) {
		if (object == null) {
			return "-";
		}
		ObjectDefinition definition = object.getObjectDefinition();
		// For entity Classifier, name ORDERS, model 3 and object 4 the result is "Classifier
		// ORDERS 3:4"; with no name it is "Classifier 3:4".
		String text = definition.getModelId() + ":" + definition.getObjectId();
		if (definition.getName() != null) {
			text = definition.getName() + " " + text;
		}
		return object.getEntityName() != null ? object.getEntityName() + " " + text : text;
	}
}
