/*
 * Checks the links that the profiler built by ProfilerFactory.createExtended over SampleModel
 * reports from its root object, and how ProfilerOptions change them. Each test gets a fresh
 * profiler through iterate, which collects the links in callback order. describe then turns them
 * into text, so whole expected lists can be compared directly. The sample is an instance field and
 * JUnit makes a new instance per test method, so the merge test's edit to it stays within that
 * test.
 */
package MITI.sdk.profiles.impl.memory.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MITI.MIRException;
import MITI.sdk.MIRConnection;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfileLink.LINK_TYPE;
import MITI.sdk.profiles.Profiler;
import MITI.sdk.profiles.ProfilerFactory;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.sdk.profiles.impl.memory.SampleModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ProfilerSimpleImplTest {

	private SampleModel sample = new SampleModel();

	/**
	 * A new profiler is built on every call, so options never carry over between calls; setOptions
	 * must come before iterate for the walk to run under them.
	 */
	private List<ProfileLink> iterate(ProfilerOptions options) throws MIRException {
		Profiler profiler = ProfilerFactory.createExtended(sample.directory, new MIRMixCache(new File("target/no-such-cache")));
		profiler.setOptions(options);
		List<ProfileLink> links = new ArrayList<ProfileLink>();
		profiler.iterate(profiler.getRootObject(), links::add);
		return links;
	}

	/**
	 * Keeps only the links whose type is among the given ones, in iteration order, as "SHORTNAME
	 * source -> destination"; the order matters because callers compare whole lists.
	 */
	private static List<String> describe(List<ProfileLink> links, LINK_TYPE... types) {
		List<String> described = new ArrayList<String>();
		for (ProfileLink link : links) {
			if (Arrays.asList(types).contains(link.getLinkType())) {
				described.add(link.getLinkType().getShortName() + " " + link.getSourceNode() + " -> " + link.getDestinationNode());
			}
		}
		return described;
	}

	/**
	 * Semantic links are grouped with the three lineage kinds, so each skip option below is
	 * checked against all four.
	 */
	private static final LINK_TYPE[] LINEAGE = { LINK_TYPE.DATA_LINEAGE, LINK_TYPE.CONTROL_LINEAGE, LINK_TYPE.SUMMARY_LINEAGE, LINK_TYPE.SEMANTIC_LINK };

	@Test
	public void iterateGivesEveryModelUnderItsContentAndTheStitchedLineage() throws MIRException {
		List<ProfileLink> links = iterate(new ProfilerOptions());

		List<String> aggregations = describe(links, LINK_TYPE.AGGREGATION);
		// The first aggregation has no source: it leads to the root directory structure model,
		// where the walk starts.
		assertEquals(35, aggregations.size());
		assertEquals("AGGREGATION null -> DirectoryStructureModel  (0:1)", aggregations.get(0));
		assertTrue(aggregations.contains("AGGREGATION StoreContent Sales DB (0:2) -> StoreModel  (2:1)"));
		assertTrue(aggregations.contains("AGGREGATION TransformationContent Load Job (0:3) -> TransformationModel  (3:1)"));
		assertTrue(aggregations.contains("AGGREGATION StoredProcedure LOAD_ORDERS (2:7) -> Argument P_DATE (2:10)"));
		assertEquals(Arrays.asList(
				"REFERENCE ClassifierMap OrdersToFact (3:15) -> Classifier ORDER_FACT (3:8)",
				"REFERENCE ClassifierMap FactToAggregate (3:16) -> Classifier ORDER_AGG (3:12)"), describe(links, LINK_TYPE.REFERENCE));

		// in the job's model first, then what crosses the connection, resolved on the database by stitching
		assertEquals(Arrays.asList(
				"SEMANTIC Classifier ORDER_FACT (3:8) -> Classifier ORDER_AGG (3:12)",
				"DATA DataAttribute TOTAL (3:10) -> DataAttribute SUM_TOTAL (3:13)",
				"SUMMARY DataAttribute TOTAL (3:10) -> DataAttribute SUM_TOTAL (3:13)",
				"DATA DataAttribute ID (2:4) -> DataAttribute ORDER_ID (3:9)",
				"DATA DataAttribute AMOUNT (2:5) -> DataAttribute TOTAL (3:10)",
				"CONTROL Condition IS_VALID (3:11) -> DataAttribute TOTAL (3:10)"), describe(links, LINEAGE));

		// Counting back three from the end lands on DATA ID (2:4) -> ORDER_ID (3:9), the fourth
		// lineage entry above, provided lineage links come last; it crosses from the job's model
		// into the database, so it carries the stitching details checked next.
		LineageProfileLink stitched = (LineageProfileLink) links.get(links.size() - 3);
		assertEquals("StoredProcedure LOAD_ORDERS (2:7)", stitched.getDatabaseOperation().toString());
		assertEquals("Transformation Load (3:14)", stitched.getTransformation().toString());
		assertEquals("TransformationModel  (3:1)", stitched.getTransformationModel().toString());
		assertEquals("[[Classifier ORDERS (3:4)]]", stitched.getSynonymChains().toString());
		assertEquals("[SELECT]", Arrays.toString(stitched.getParentLinkExpressions()));
	}

	@Test
	public void stitchedLineageOfAnExternalConnectionFollowsTheMergeOption() throws MIRException {
		// Registers a connection between the directory structure model and the database's store
		// content; the two runs below differ only in the merge option.
		sample.database.addLink("ConnectionOfDirectoryStructureModel", new MIRConnection(), "StoreContent");

		// kept: the job's own copy of the table is walked and stays the source
		List<ProfileLink> links = iterate(new ProfilerOptions());
		assertTrue(describe(links, LINEAGE).contains("DATA DataAttribute ID (3:5) -> DataAttribute ORDER_ID (3:9)"));
		assertTrue(describe(links, LINK_TYPE.AGGREGATION).contains("AGGREGATION Classifier ORDERS (3:4) -> DataAttribute ID (3:5)"));

		// merged: the copy is not walked and the lineage reaches the database
		ProfilerOptions merge = new ProfilerOptions();
		merge.setMergeExternalConnections(true);
		links = iterate(merge);
		assertTrue(describe(links, LINEAGE).contains("DATA DataAttribute ID (2:4) -> DataAttribute ORDER_ID (3:9)"));
		// 30 against the 35 of the first test, because the job's copy of the table and its columns
		// are no longer aggregated.
		assertEquals(30, describe(links, LINK_TYPE.AGGREGATION).size());
	}

	@Test
	public void skipOptionsDropTheLineageTheyName() throws MIRException {
		ProfilerOptions options = new ProfilerOptions();
		options.setSkipLineage(true);
		List<ProfileLink> links = iterate(options);
		// 35 aggregations plus the 2 references; with lineage skipped, nothing else is reported.
		assertEquals(35 + 2, links.size());
		assertTrue(describe(links, LINEAGE).isEmpty());

		options = new ProfilerOptions();
		options.setSkipSummaryLineage(true);
		List<String> lineage = describe(iterate(options), LINEAGE);
		// Five of the six default lineage links remain, the summary link being the only one
		// dropped.
		assertEquals(5, lineage.size());
		assertFalse(lineage.toString().contains("SUMMARY"));

		options = new ProfilerOptions();
		options.setSkipDetailedLineage(true);
		// Skipping detailed lineage also drops the semantic and control links, so only the summary
		// link remains.
		assertEquals(Arrays.asList("SUMMARY DataAttribute TOTAL (3:10) -> DataAttribute SUM_TOTAL (3:13)"), describe(iterate(options), LINEAGE));
	}

	@Test
	public void createIteratorGivesTheLinksOfIterate() throws MIRException {
		Profiler profiler = ProfilerFactory.createExtended(sample.directory, new MIRMixCache(new File("target/no-such-cache")));
		List<ProfileLink> iterated = new ArrayList<ProfileLink>();
		// Pull-style walk of the same root with no setOptions call, so below it is matched against
		// iterate under a fresh ProfilerOptions.
		Iterator<ProfileLink> iterator = profiler.createIterator(profiler.getRootObject());
		while (iterator.hasNext()) {
			iterated.add(iterator.next());
		}
		// Every link type is compared in order, so the iterator must yield the same links in the
		// same sequence as the callback walk.
		assertEquals(describe(iterate(new ProfilerOptions()), LINK_TYPE.values()), describe(iterated, LINK_TYPE.values()));
	}
}
