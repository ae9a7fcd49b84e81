/*
 * Drives the original profiler through ProfilerFactory.create and createIterator, turning each
 * link into "SHORTNAME source -> destination" so tests can count or list links by type with
 * select. It checks how a directory model is walked, each content's model under its content and
 * suppliers before clients, how a lone model is walked, that skipLineage drops only lineage, and
 * how skipping OLAP models joins lineage across a cube model. connect, column and classifierMap
 * add to the fresh SampleModel each test gets the extra connections and objects the OLAP test
 * needs.
 */
package MITI.sdk.profiles.impl.memory.original;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MITI.MIRException;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRConnectionDataPackage;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataAttribute;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRTransformation;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfilerFactory;
import MITI.sdk.profiles.Profiler;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.sdk.profiles.impl.memory.SampleModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ProfilerOriginalImplTest {

	private SampleModel sample = new SampleModel();

	private static List<String> links(MIRModel model, ProfilerOptions options) throws MIRException {
		Profiler profiler = ProfilerFactory.create(model, new MIRMixCache(new File("target/no-such-cache")));
		profiler.setOptions(options);
		List<String> links = new ArrayList<String>();
		// Drives the Iterator directly with hasNext and next, unlike the callback walks of the
		// other profiler tests.
		Iterator<ProfileLink> iterator = profiler.createIterator(profiler.getRootObject());
		while (iterator.hasNext()) {
			ProfileLink link = iterator.next();
			links.add(link.getLinkType().getShortName() + " " + link.getSourceNode() + " -> " + link.getDestinationNode());
		}
		return links;
	}

	private static List<String> select(List<String> links, String... types) {
		List<String> selected = new ArrayList<String>();
		for (String link : links) {
			// The type is the text before the first space, matched exactly against the names asked
			// for.
			if (Arrays.asList(types).contains(link.substring(0, link.indexOf(' ')))) {
				selected.add(link);
			}
		}
		return selected;
	}

	/**
	 * Short names of the lineage link types, as getShortName returns them.
	 */
	private static final String[] LINEAGE = { "DATA", "CONTROL", "SUMMARY", "SEMANTIC", "STITCHING" };

	@Test
	public void directoryModelIsIteratedWithEachModelUnderItsContentSuppliersFirst() throws MIRException {
		List<String> links = links(sample.directory, new ProfilerOptions());

		// the job's copy of the database tables is not walked: its lineage reaches the database's tables
		assertEquals(30, select(links, "AGGREGATION").size());
		assertEquals(3, select(links, "REFERENCE").size());
		int database = links.indexOf("AGGREGATION StoreContent Sales DB (0:2) -> StoreModel  (2:1)");
		int job = links.indexOf("AGGREGATION TransformationContent Load Job (0:3) -> TransformationModel  (3:1)");
		// indexOf gives -1 when a link is absent, so this also fails if either model link is
		// missing; the database must come before the job, its client.
		assertTrue(0 < database && database < job);
		// Stitching between the contents comes first, then the job's data, summary, control and
		// semantic lineage.
		assertEquals(Arrays.asList(
				"STITCHING StoreContent Sales DB (0:2) -> TransformationContent Load Job (0:3)",
				"DATA DataAttribute ID (2:4) -> DataAttribute ORDER_ID (3:9)",
				"DATA DataAttribute AMOUNT (2:5) -> DataAttribute TOTAL (3:10)",
				"DATA DataAttribute TOTAL (3:10) -> DataAttribute SUM_TOTAL (3:13)",
				"SUMMARY DataAttribute TOTAL (3:10) -> DataAttribute SUM_TOTAL (3:13)",
				"CONTROL Condition IS_VALID (3:11) -> DataAttribute TOTAL (3:10)",
				"SEMANTIC Classifier ORDER_FACT (3:8) -> Classifier ORDER_AGG (3:12)"), select(links, LINEAGE));
	}

	@Test
	public void loneModelIsIteratedOnItsOwn() throws MIRException {
		List<String> links = links(sample.jobModel, new ProfilerOptions());
		// A lone model is walked from a root link with no source, and ids are numbered within
		// model 0.
		assertEquals("AGGREGATION null -> TransformationModel  (0:1)", links.get(0));
		assertEquals(16, select(links, "AGGREGATION").size());
		assertEquals(2, select(links, "REFERENCE").size());
		// Six lineage links, against seven in the directory walk.
		assertEquals(6, select(links, LINEAGE).size());
		assertTrue(links.contains("DATA DataAttribute ID (0:5) -> DataAttribute ORDER_ID (0:9)"));
	}

	@Test
	public void skipLineageStillIteratesEveryModel() throws MIRException {
		ProfilerOptions options = new ProfilerOptions();
		options.setSkipLineage(true);
		List<String> links = links(sample.directory, options);
		assertEquals(30, select(links, "AGGREGATION").size());
		assertEquals(3, select(links, "REFERENCE").size());
		assertTrue(select(links, LINEAGE).isEmpty());
	}

	/**
	 * Wires a client content to a supplier through a new connection, the same links SampleModel
	 * makes for SalesConn.
	 */
	private void connect(MIRContent client, MIRStoreContent supplier, String name) {
		MIRConnection connection = SampleModel.add(sample.directory, "Connection", new MIRConnection(), name);
		client.addLink("ClientOfConnection", connection, "ClientContent");
		connection.addLink("SupplierStoreContent", supplier, "SupplierOfConnection");
	}

	/* a column of a table of a schema under a store connection of a model */
	private static MIRDataAttribute column(MIRModel model, String connection, String schema, String table, String name) {
		// A new store connection is added on every call, named after the connection it reads
		// through, DbConn or CubeConn below.
		MIRStoreConnection storeConnection = SampleModel.add(model, "StoreConnection", new MIRStoreConnection(), connection);
		MIRConnectionDataPackage dataPackage = SampleModel.add(storeConnection, "Package", new MIRConnectionDataPackage(), schema);
		return SampleModel.add(SampleModel.add(dataPackage, "Classifier", new MIRClassifier(), table), "Feature", new MIRDataAttribute(), name);
	}

	private static MIRClassifierMap classifierMap(MIRModel model) {
		return SampleModel.add(SampleModel.add(model, "Transformation", new MIRTransformation(), "Build"), "ClassifierMap", new MIRClassifierMap(), "Map");
	}

	@Test
	public void skippedOlapModelPassesLineageOnToItsSources() throws MIRException {
		// an OLAP model builds its cube from the database; the report reads the cube
		MIRStoreModel cubeModel = new MIRStoreModel((byte) 1);
		MIRStoreContent cube = SampleModel.add(sample.directory, "Content", new MIRStoreContent(), "Sales Cube");
		cube.setModel(cubeModel);
		// The cube is a client of the database and a supplier of the report, giving the chain
		// database, cube, report.
		connect(cube, sample.database, "DbConn");
		connect(sample.report, cube, "CubeConn");
		MIRDataAttribute measure = SampleModel.add(SampleModel.add(SampleModel.add(cubeModel, "DataPackage", new MIRDataPackage(), "Cubes"),
				"Classifier", new MIRClassifier(), "SalesCube"), "Feature", new MIRDataAttribute(), "Amount");
		// The cube maps its own copy of ORDERS.AMOUNT to its measure; the report maps its copy of
		// the cube's Amount to the report item.
		SampleModel.map(classifierMap(cubeModel), "SourceFeature", column(cubeModel, "DbConn", "dbo", "ORDERS", "AMOUNT"), measure);
		SampleModel.map(classifierMap(sample.reportModel), "SourceFeature", column(sample.reportModel, "CubeConn", "Cubes", "SalesCube", "Amount"), sample.reportItem);

		List<String> links = select(links(sample.directory, new ProfilerOptions()), LINEAGE);
		// Without the option, lineage passes through the cube's Amount, object 6:4.
		assertTrue(links.contains("DATA DataAttribute AMOUNT (2:5) -> DataAttribute Amount (6:4)"));
		assertTrue(links.contains("DATA DataAttribute Amount (6:4) -> ReportItem Amount (4:4)"));

		ProfilerOptions options = new ProfilerOptions();
		options.setSkipOverOlapModels(true);
		List<String> skipped = links(sample.directory, options);
		// With the option, AMOUNT leads straight to the report item and no link mentions model 6
		// at all.
		assertTrue(skipped.contains("DATA DataAttribute AMOUNT (2:5) -> ReportItem Amount (4:4)"));
		assertFalse(skipped.toString().contains("(6:"));
	}
}
