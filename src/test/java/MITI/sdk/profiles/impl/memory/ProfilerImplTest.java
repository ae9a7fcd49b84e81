/*
 * Builds an extended profiler over the in-memory SampleModel through
 * ProfilerFactory.createExtended, with a mix cache in a temporary folder, and checks its
 * navigation and its questions: links under the root and the contents, parents, classifiers,
 * packages, root models, object paths, store and system types, native ids, attributes, checksums
 * and report item parents. It also checks identity strings, and that a saved cache folder is
 * profiled by ProfilerSimpleImpl like the model itself. JUnit makes a new instance per test, so
 * each test gets a fresh SampleModel, which matters because tests add links and objects to it.
 */
package MITI.sdk.profiles.impl.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import MITI.MIRException;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRReportItem;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.Profiler;
import MITI.sdk.profiles.ProfilerFactory;
import MITI.sdk.profiles.impl.memory.simple.ProfilerSimpleImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfilerImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SampleModel sample = new SampleModel();

	/**
	 * The cast assumes createExtended returns a ProfilerImpl here; otherwise each test fails with
	 * ClassCastException.
	 */
	private ProfilerImpl createProfiler() throws MIRException {
		return (ProfilerImpl) ProfilerFactory.createExtended(sample.directory, new MIRMixCache(folder.getRoot()));
	}

	/**
	 * Link type 0 marks a reference, which is how the connection's link to Sales DB is told apart
	 * from a child.
	 */
	private static String describe(ProfiledObject[] objects) {
		StringBuilder text = new StringBuilder();
		for (ProfiledObject object : objects) {
			text.append(object.getEntityName()).append(' ').append(object.getObjectDefinition().getName()).append(object.getLinkType() == 0 ? " (reference)" : "").append(';');
		}
		return text.toString();
	}

	@Test
	public void linksAndQuestionsOnAStoreModel() throws MIRException {
		ProfilerImpl profiler = createProfiler();
		ProfiledObject root = profiler.getRootObject();
		ProfiledObject[] contents = profiler.getLinks(root);
		// Contents come in the order SampleModel adds them to the directory, with the connection
		// last.
		assertEquals("StoreContent Sales DB;TransformationContent Load Job;StoreContent Sales Report;Connection SalesConn;", describe(contents));
		// The connection's only link is a reference to its supplier content.
		assertEquals("StoreContent Sales DB (reference);", describe(profiler.getLinks(contents[3])));
		assertEquals(0, profiler.getLinks(contents[0]).length);

		ProfiledObject orders = profiler.getObject(sample.orders);
		ProfiledObject[] columns = profiler.getLinks(orders);
		assertEquals("DataAttribute ID;DataAttribute AMOUNT;", describe(columns));
		// Columns of a table carry the group name Columns, and their profile link is the Feature
		// path.
		assertEquals("Columns", columns[1].getObjectDefinition().getGroupName());
		assertEquals("Feature", profiler.getProfileLink(orders, columns[1]).getPath());
		assertSame(profiler.getProfileEntity(orders).getGroups().get("Columns"), profiler.getProfileGroup(columns[1]));
		assertSame(sample.ordersAmount, profiler.getMIRObject(columns[1].getObjectDefinition()));

		ProfiledObject amount = columns[1];
		// For a column, parent and classifier are both ORDERS; a classifier itself has no
		// classifier, so null.
		assertEquals(orders.getObjectDefinition(), profiler.getParent(amount).getObjectDefinition());
		assertEquals(orders.getObjectDefinition(), profiler.getClassifier(amount).getObjectDefinition());
		assertNull(profiler.getClassifier(orders));
		assertEquals("dbo", profiler.getDataPackage(amount).getObjectDefinition().getName());
		assertEquals(profiler.getObject(sample.databaseModel).getObjectDefinition(), profiler.getRootModel(amount).getObjectDefinition());
		// Six objects: the root, Sales DB, its store model, dbo, ORDERS and AMOUNT.
		ProfiledObject[] path = profiler.getObjectPath(root, amount);
		assertEquals(6, path.length);
		assertEquals(contents[0].getObjectDefinition(), path[1].getObjectDefinition());
		// A path is null when the target is not below the start object.
		assertNull(profiler.getObjectPath(orders, contents[1]));

		assertEquals(Profiler.StoreType.RELATIONAL, profiler.getStoreType(amount));
		assertEquals(Profiler.StoreType.REPORT, profiler.getStoreType(contents[2]));
		// The root is not under any store, so it has no store type.
		assertNull(profiler.getStoreType(root));
		assertEquals("Oracle", profiler.getSystemType(amount));
		assertFalse(profiler.isConnection(contents[0]));
		// The connection link is added after the profiler was built, and the database's root model
		// then answers true.
		sample.database.addLink("ConnectionOfDirectoryStructureModel", new MIRConnection(), "StoreContent");
		assertTrue(profiler.isConnection(profiler.getRootModel(amount)));

		// Index 1 is NAME, since ID is added to CUSTOMERS first; NAME alone has a native id set.
		ProfiledObject name = profiler.getLinks(profiler.getObject(sample.customers))[1];
		assertEquals("CUSTOMERS.NAME", profiler.getNativeId(name));
		ProfiledAttribute[] attributes = profiler.getAttributes(name);
		assertEquals("NativeId", attributes[1].getName());
		assertEquals("CUSTOMERS.NAME", attributes[1].getValue());
		// The same column reached by getObject and by getLinks gives the same checksum; another
		// column gives a different one.
		assertEquals(profiler.getChecksum(name), profiler.getChecksum(profiler.getObject(sample.customers.getChildren().get(1))));
		assertNotEquals(profiler.getChecksum(name), profiler.getChecksum(profiler.getLinks(profiler.getObject(sample.customers))[0]));

		ProfiledObject reportItem = profiler.getObject(sample.reportItem);
		assertEquals("Orders", profiler.getReportItemParent(reportItem).getObjectDefinition().getName());
		// An object that is not a report item has no report item parent.
		assertNull(profiler.getReportItemParent(amount));
	}

	@Test
	public void identityOfAReportItemAndOfAColumn() throws MIRException {
		ProfilerImpl profiler = createProfiler();
		ProfiledObject amount = profiler.getObject(sample.ordersAmount);
		// The profiled identity puts the directory and content levels in front of the object
		// identity, which starts at the model.
		assertEquals("286:/160:Sales DB/219:/13:dbo/20:ORDERS/31:AMOUNT", profiler.getProfiledObjectIdentity(amount));
		assertEquals("219:/13:dbo/20:ORDERS/31:AMOUNT", profiler.getObjectIdentity(amount));
		assertTrue(profiler.isRepeatableIdentity(amount));

		// a report item is known by its native id, else by its name
		ProfiledObject reportItem = profiler.getObject(sample.reportItem);
		// The last level shows the native id ri-7 rather than the item name Amount.
		assertEquals("219:/13:Reports/20:Orders/34:ri-7", profiler.getObjectIdentity(reportItem));
		// An item with an empty name and no native id gets an identity that is not repeatable.
		MIRReportItem unnamed = SampleModel.add(sample.ordersReport, "Feature", new MIRReportItem(), "");
		assertFalse(profiler.isRepeatableIdentity(profiler.getObject(unnamed)));
	}

	/**
	 * Records each link as type plus the toString of both nodes, so runs can be compared list to
	 * list.
	 */
	private static List<String> links(Profiler profiler) throws MIRException {
		final List<String> links = new ArrayList<String>();
		profiler.iterate(profiler.getRootObject(), link -> links.add(link.getLinkType() + " " + link.getSourceNode() + " -> " + link.getDestinationNode()));
		return links;
	}

	@Test
	public void savedFolderIsProfiledLikeTheModel() throws Exception {
		File saved = folder.getRoot();
		List<String> extended = links(createProfiler());
		List<String> original = links(ProfilerFactory.create(sample.directory, new MIRMixCache(saved)));
		new MIRMixCache(saved).save(sample.directory);

		Profiler fromFolder = new ProfilerSimpleImpl(saved);
		// A profiler over the saved folder must show the same root and the same links as the
		// extended profiler over the model.
		assertEquals(createProfiler().getRootObject().toString(), fromFolder.getRootObject().toString());
		assertEquals(extended, links(fromFolder));
		// ProfilerFactory.create given a new folder and the saved one must reproduce the original
		// walk.
		assertEquals(original, links(ProfilerFactory.create(folder.newFolder("mimb"), saved)));
		// Keeps the comparisons from passing on two empty or near-empty lists.
		assertTrue(extended.size() > 40);
	}
}
