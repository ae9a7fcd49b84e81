/*
 * Runs the CSV profiler over the export in src/test/resources/csv-export and compares each walk
 * with a compact trace string. trace turns every link the iterate callback receives into one
 * token, so a whole run is checked by one assertEquals against WALK, LINEAGE and SUMMARY joined in
 * that order; the options tests build their expected text by removing or moving tokens of those
 * strings. Other tests ask questions about objects and models from inside the callback, check that
 * profile-link groups stay with their own export, and check the error for a folder without
 * ModelInfo.csv.
 */
package MITI.sdk.profiles.impl.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import MITI.MIRException;
import MITI.sdk.profiles.AggregationProfileLink;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfileLink.LINK_TYPE;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ProfilerFactory;
import MITI.sdk.profiles.ReferenceProfileLink;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvProfilerImplTest {

	/**
	 * A relative path, resolved against the working directory, so the tests expect to run from the
	 * project root.
	 */
	private static final File SAMPLE = new File("src/test/resources/csv-export");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the walk of the sample, model by model in ModelInfo.csv order (0, 2, 4, 3), each model's root under its content
	private static final String WALK = " A->0:1* A0:1>0:2 A0:1>0:4 A0:1>0:3 A0:1>0:5"
			+ " A0:2>2:1* A2:1>2:3 A2:3>2:4 A2:4>2:5 A2:4>2:6 A2:3>2:7 A2:7>2:8 A2:3>2:9 A2:9>2:10 A2:1>2:2 A2:2>2:11 A2:11>2:12"
			+ " A0:4>4:1* A4:1>4:2 A4:2>4:3 A4:3>4:4 A4:4>4:5 A4:4>4:6 A4:1>4:7 A4:7>4:8 A4:8>4:9 A4:9>4:10"
			+ " A4:1>4:11 A4:11>4:12 R4:12>4:4 A4:11>4:13 A4:1>4:16 A4:16>4:17 R4:17>4:9"
			+ " A4:1>4:14 A4:14>4:15 R4:13>4:15 A4:15>4:18 A4:15>4:19"
			+ " A0:3>3:1* A3:1>3:2 A3:2>3:3 A3:3>3:4 A3:3>3:5";
	/**
	 * Each lineage token ends with @ its transformation model and / its transformation, a dash
	 * standing for none; s2:5>4:5@4:1/- is stitching lineage from 2:5 to 4:5 under transformation
	 * model 4:1 with no transformation.
	 */
	private static final String LINEAGE = " e2:7>3:3@-/- s2:5>4:5@4:1/- d4:5>4:18@4:1/4:12 c4:10>4:18@4:1/4:17";
	/**
	 * Summary lineage comes last and, like the stitching link above, names its transformation
	 * model but no transformation.
	 */
	private static final String SUMMARY = " D2:4>4:15@4:1/- C3:3>4:15@4:1/-";

	/**
	 * Renders an object as modelId:objectId, or a dash for null, which is why the root link,
	 * having no source, shows in WALK as A->0:1.
	 */
	private static String id(ProfiledObject o) {
		return o == null ? "-" : o.getObjectDefinition().getModelId() + ":" + o.getObjectDefinition().getObjectId();
	}

	/**
	 * Each link as " type source>destination": A aggregation, R reference, d c s e data, control, stitching and semantic
	 * lineage, D C summary and summary control lineage; * marks a missing profile link; lineage ends with @ its
	 * transformation model and / its transformation.
	 */
	private static String trace(CsvProfilerOptions options) throws MIRException {
		CsvProfilerImpl profiler = new CsvProfilerImpl(SAMPLE, options);
		StringBuilder s = new StringBuilder();
		profiler.iterate(profiler.getRootObject(), l -> {
			// The letter is chosen by the enum ordinal, so the trace depends on the declaration
			// order of LINK_TYPE; an ordinal past the eighth letter would throw
			// StringIndexOutOfBoundsException.
			s.append(' ').append("ARdcDseC".charAt(l.getLinkType().ordinal()));
			s.append(id(l.getSourceNode())).append('>').append(id(l.getDestinationNode()));
			// Only aggregation and reference links carry a profile link; every other link gets the
			// empty string, which is not null, so only those two kinds can be starred.
			Object profileLink = l instanceof AggregationProfileLink a ? a.getProfileLink()
					: l instanceof ReferenceProfileLink r ? r.getProfileLink() : "";
			if (profileLink == null) {
				s.append('*');
			}
			// Lineage links alone get the @model/transformation suffix; id() prints a dash where
			// either is null.
			if (l instanceof LineageProfileLink g) {
				s.append('@').append(id(g.getTransformationModel())).append('/').append(id(g.getTransformation()));
			}
		});
		return s.toString();
	}

	/**
	 * Keeps the order getAttributes returns, so the expected strings below also pin that order.
	 */
	private static String attributes(CsvProfilerImpl profiler, ProfiledObject o) throws MIRException {
		StringBuilder s = new StringBuilder();
		for (ProfiledAttribute a : profiler.getAttributes(o)) {
			s.append(' ').append(a.getName()).append('=').append(a.getValue());
		}
		return s.toString();
	}

	@Test
	public void iterateGivesEveryModelsWalkThenItsLineageThenSummaryLineage() throws MIRException, IOException {
		// Default options give the walk, then detailed lineage, then summary lineage.
		assertEquals(WALK + LINEAGE + SUMMARY, trace(new CsvProfilerOptions()));
		// an aggregation link carries the group of its profile link: StoreModel -> DataPackage has none, DataPackage -> Classifier Tables
		CsvProfilerImpl profiler = new CsvProfilerImpl(SAMPLE, null);
		// even once another export, whose link 3 has another group, is profiled
		File other = folder.getRoot();
		Files.copy(new File(SAMPLE, "ModelInfo.csv").toPath(), new File(other, "ModelInfo.csv").toPath());
		// The second export differs only in ProfileLinks.csv, where each ",Tables," becomes
		// ",Views,", which changes the group of link 3.
		Files.writeString(new File(other, "ProfileLinks.csv").toPath(),
				Files.readString(new File(SAMPLE, "ProfileLinks.csv").toPath()).replace(",Tables,", ",Views,"));
		// The result is dropped: only building it matters, between building the first profiler and
		// walking it.
		new CsvProfilerImpl(other, null);
		StringBuilder groups = new StringBuilder();
		profiler.iterate(profiler.getRootObject(), l -> {
			String link = id(l.getSourceNode()) + ">" + id(l.getDestinationNode());
			if (link.equals("2:1>2:3") || link.equals("2:3>2:4")) {
				groups.append(' ').append(link).append('=').append(((AggregationProfileLink) l).getGroupName());
			}
		});
		// Only the two named aggregation links are recorded, and the cast holds because both are A
		// tokens in WALK.
		assertEquals(" 2:1>2:3=null 2:3>2:4=Tables", groups.toString());
	}

	@Test
	public void postponedReferencesFollowTheirModelsWalkWhenBothEndsWereWalked() throws MIRException {
		CsvProfilerOptions options = new CsvProfilerOptions();
		// ClassifierMap references are postponed, so they leave their place in the walk.
		options.setPostponedEntityReferences(List.of(ProfilerFactory.getProfile(1).getProfileEntity("ClassifierMap")));
		// in the order of ReferenceLinks_ClassifierMap.csv, less its link to 4:99, which is not in the export
		String walk = WALK.replaceAll(" R\\S+", "").replace(" A0:3", " R4:12>4:4 R4:13>4:15 R4:17>4:9 A0:3");
		assertEquals(walk + LINEAGE + SUMMARY, trace(options));
	}

	@Test
	public void skipOptionsDropTheLineageTheyName() throws MIRException {
		CsvProfilerOptions all = new CsvProfilerOptions(), summary = new CsvProfilerOptions(), detailed = new CsvProfilerOptions();
		// Each option removes only the part it names: all lineage, summary lineage, or detailed
		// lineage.
		all.setSkipLineage(true);
		summary.setSkipSummaryLineage(true);
		detailed.setSkipDetailedLineage(true);
		assertEquals(WALK, trace(all));
		assertEquals(WALK + LINEAGE, trace(summary));
		assertEquals(WALK + SUMMARY, trace(detailed));
	}

	@Test
	public void objectsAndModelsAnswerWhileTheirLinksAreProcessed() throws MIRException {
		CsvProfilerImpl p = new CsvProfilerImpl(SAMPLE, null);
		StringBuilder objects = new StringBuilder(), models = new StringBuilder();
		// Questions are asked inside the callback, while iterate is still running, so the profiler
		// must answer mid-walk.
		p.iterate(p.getRootObject(), l -> {
			ProfiledObject src = l.getSourceNode(), dst = l.getDestinationNode();
			String d = id(dst);
			// The only reference into 4:4 in the walk is R4:12>4:4, so this records the entity
			// names of 4:12 and 4:4.
			if (l.getLinkType() == LINK_TYPE.REFERENCE && d.equals("4:4")) {
				objects.append(' ').append(p.getProfileEntity(src).getName()).append('>').append(p.getProfileEntity(dst).getName());
			}
			if (d.equals("2:5") || d.equals("2:10")) {
				objects.append(' ').append(d).append(' ').append(p.getProfileEntity(dst).getName()).append(' ')
						.append(p.getNativeId(dst)).append(attributes(p, dst)).append(" <").append(attributes(p, src));
			}
			// A non-null system type picks out contents and model roots; the expected string lists
			// exactly those.
			if (l.getLinkType() == LINK_TYPE.AGGREGATION && p.getSystemType(dst) != null) {
				models.append(' ').append(d).append('=').append(p.getStoreType(dst)).append(',').append(p.getSystemType(dst))
						.append(',').append(p.getChecksum(dst)).append(',').append(p.isConnection(dst));
			}
		});
		// 2:10 has no native id, so getNativeId gives null and its attributes list only Name.
		assertEquals(" 2:5 DataAttribute dbo.CUSTOMER.ID Name=ID NativeId=dbo.CUSTOMER.ID Description=Customer key"
				+ " < Name=CUSTOMER NativeId=dbo.CUSTOMER 2:10 Argument null Name=P_ID < Name=GET_CUSTOMER NativeId=dbo.GET_CUSTOMER"
				+ " ClassifierMap>Classifier", objects.toString());
		// contents and model roots answer for their model; content 0:5 has none
		assertEquals(" 0:1=LOGICAL,Repository,c0,false 0:2=RELATIONAL,Oracle,c2,false 0:4=LOGICAL,ETL,c4,false"
				+ " 0:3=FILE,CSV,c3,true 2:1=RELATIONAL,Oracle,c2,false 4:1=LOGICAL,ETL,c4,false 3:1=FILE,CSV,c3,true",
				models.toString());
	}

	@Test
	public void folderWithoutModelInfoIsAnErrorNamingTheFile() {
		// Subfolder 0 of the sample has no ModelInfo.csv, so the constructor must fail with a
		// message holding the full path it looked for.
		File folder = new File(SAMPLE, "0");
		MIRException e = assertThrows(MIRException.class, () -> new CsvProfilerImpl(folder, null));
		// The message is passed as the assertion message so a failure shows what was actually
		// reported.
		assertTrue(e.getMessage(), e.getMessage().contains(new File(folder, "ModelInfo.csv").getPath()));
	}
}
