package MITI.sdk.profiles.impl.memory;

import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.sdk.MIRArgument;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRCondition;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRConnectionDataPackage;
import MITI.sdk.MIRDataAttribute;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRElementMap;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRReportItem;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.sdk.MIRSummaryMap;
import MITI.sdk.MIRTransformation;
import MITI.sdk.MIRTransformationContent;
import MITI.sdk.MIRTransformationModel;

/**
 * The in-memory sample of the tests: a directory structure model with
 * - a database content (Sales DB): schema dbo with tables ORDERS (ID, AMOUNT) and CUSTOMERS (ID, NAME),
 *   and a stored procedure LOAD_ORDERS (argument P_DATE) whose "Operation Id" is op-42;
 * - a transformation content (Load Job, native id op-42), client of Sales DB on the connection SalesConn:
 *   its store connection SalesConn holds dbo.ORDERS (ID, AMOUNT); its schema stage holds ORDER_FACT
 *   (ORDER_ID, TOTAL, condition IS_VALID) and ORDER_AGG (SUM_TOTAL); its transformation Load maps
 *   ORDERS.ID -> ORDER_ID and ORDERS.AMOUNT -> TOTAL (classifier map with the source synonym dbo.ORDERS),
 *   IS_VALID controls TOTAL, TOTAL -> SUM_TOTAL (data), TOTAL sums up into SUM_TOTAL, ORDER_FACT means ORDER_AGG;
 * - a report content (Sales Report): report Orders with the report item Amount (native id ri-7).
 */
public class SampleModel {

	/**
	 * Fields initialise in declaration order, so each parent must be declared before its children;
	 * otherwise add fails with a NullPointerException.
	 */
	public MIRDirectoryStructureModel directory = new MIRDirectoryStructureModel((byte) 4);
	/**
	 * The order of these adds is the order in which the profiler lists the contents, and the tests
	 * expect it.
	 */
	public MIRStoreContent database = add(directory, "Content", new MIRStoreContent(), "Sales DB");
	public MIRTransformationContent job = add(directory, "Content", new MIRTransformationContent(), "Load Job");
	public MIRStoreContent report = add(directory, "Content", new MIRStoreContent(), "Sales Report");
	public MIRConnection connection = add(directory, "Connection", new MIRConnection(), "SalesConn");

	public MIRStoreModel databaseModel = new MIRStoreModel((byte) 0);
	public MIRDataPackage dbo = add(databaseModel, "DataPackage", new MIRDataPackage(), "dbo");
	public MIRClassifier orders = add(dbo, "Classifier", new MIRClassifier(), "ORDERS");
	public MIRDataAttribute ordersId = add(orders, "Feature", new MIRDataAttribute(), "ID");
	public MIRDataAttribute ordersAmount = add(orders, "Feature", new MIRDataAttribute(), "AMOUNT");
	public MIRClassifier customers = add(dbo, "Classifier", new MIRClassifier(), "CUSTOMERS");
	public MIRStoredProcedure procedure = add(dbo, "Operation", new MIRStoredProcedure(), "LOAD_ORDERS");

	public MIRTransformationModel jobModel = new MIRTransformationModel((byte) 3);
	/**
	 * Named like the directory connection SalesConn; the tests expect lineage from these copied
	 * columns to start at the database's own columns.
	 */
	public MIRStoreConnection storeConnection = add(jobModel, "StoreConnection", new MIRStoreConnection(), "SalesConn");
	public MIRConnectionDataPackage connectionDbo = add(storeConnection, "Package", new MIRConnectionDataPackage(), "dbo");
	public MIRClassifier connectionOrders = add(connectionDbo, "Classifier", new MIRClassifier(), "ORDERS");
	public MIRDataAttribute connectionId = add(connectionOrders, "Feature", new MIRDataAttribute(), "ID");
	public MIRDataAttribute connectionAmount = add(connectionOrders, "Feature", new MIRDataAttribute(), "AMOUNT");
	public MIRDataPackage stage = add(jobModel, "DataPackage", new MIRDataPackage(), "stage");
	public MIRClassifier fact = add(stage, "Classifier", new MIRClassifier(), "ORDER_FACT");
	public MIRDataAttribute factOrderId = add(fact, "Feature", new MIRDataAttribute(), "ORDER_ID");
	public MIRDataAttribute factTotal = add(fact, "Feature", new MIRDataAttribute(), "TOTAL");
	public MIRCondition factIsValid = add(fact, "Feature", new MIRCondition(), "IS_VALID");
	public MIRClassifier aggregate = add(stage, "Classifier", new MIRClassifier(), "ORDER_AGG");
	public MIRDataAttribute aggregateSum = add(aggregate, "Feature", new MIRDataAttribute(), "SUM_TOTAL");
	public MIRTransformation load = add(jobModel, "Transformation", new MIRTransformation(), "Load");
	public MIRClassifierMap ordersToFact = add(load, "ClassifierMap", new MIRClassifierMap(), "OrdersToFact");
	public MIRClassifierMap factToAggregate = add(load, "ClassifierMap", new MIRClassifierMap(), "FactToAggregate");

	public MIRStoreModel reportModel = new MIRStoreModel((byte) 4);
	/**
	 * The Reports package is made inline and kept in no field.
	 */
	public MIRClassifier ordersReport = add(add(reportModel, "DataPackage", new MIRDataPackage(), "Reports"), "Classifier", new MIRClassifier(), "Orders");
	public MIRReportItem reportItem = add(ordersReport, "Feature", new MIRReportItem(), "Amount");

	public SampleModel() {
		database.setModel(databaseModel);
		// getSystemType answers Oracle for the objects of this content.
		database.setAttribute("NativeType", "Oracle");
		job.setModel(jobModel);
		job.setAttribute("NativeId", "op-42");
		report.setModel(reportModel);
		// Client content, connection, supplier content: this gives the stitching link Sales DB ->
		// Load Job, and the tests expect the database to be walked before the job.
		job.addLink("ClientOfConnection", connection, "ClientContent");
		connection.addLink("SupplierStoreContent", database, "SupplierOfConnection");

		// The CUSTOMERS columns are kept in no field; tests reach NAME as child 1.
		add(customers, "Feature", new MIRDataAttribute(), "ID");
		add(customers, "Feature", new MIRDataAttribute(), "NAME").setAttribute("NativeId", "CUSTOMERS.NAME");
		add(procedure, "Argument", new MIRArgument(), "P_DATE");
		// Stored as a property value on the procedure, not as an attribute.
		MIRUdpLib.setPropertyValueValue(MIRUdpLib.fetchPropertyType(databaseModel, (short) 67, "Operation Id",
				(byte) 0, "ALL", "", "SQL_VARCHAR", true), procedure, "op-42");
		reportItem.setAttribute("NativeId", "ri-7");

		ordersToFact.addLink("Classifier", fact, "ClassifierOfMap");
		ordersToFact.setAttribute("Operation", "SELECT");
		MIRUdpLib.setPropertyValueValue(MIRUdpLib.fetchPropertyType(jobModel, (short) 51, "SourceSynonyms",
				(byte) 0, "Synonym Lineage", "", "SQL_VARCHAR", true), ordersToFact, "dbo.ORDERS");
		map(ordersToFact, "SourceFeature", connectionId, factOrderId);
		map(ordersToFact, "SourceFeature", connectionAmount, factTotal);
		// Under the ControlFeature role this becomes control lineage IS_VALID -> TOTAL, not data
		// lineage.
		map(ordersToFact, "ControlFeature", factIsValid, factTotal);
		factToAggregate.addLink("Classifier", aggregate, "ClassifierOfMap");
		map(factToAggregate, "SourceFeature", factTotal, aggregateSum);

		// Together with the feature map above, TOTAL -> SUM_TOTAL yields both a data link and a
		// summary link.
		MIRSummaryMap sum = add(load, "SummaryMap", new MIRSummaryMap(), "SumTotal");
		sum.setAttribute("Operation", "SUM");
		sum.addLink("SourceFeature", factTotal, "SourceOfSummaryMap");
		sum.addLink("DestinationFeature", aggregateSum, "DestinationOfSummaryMap");
		// Gives the semantic link ORDER_FACT -> ORDER_AGG.
		MIRElementMap means = add(load, "ElementMap", new MIRElementMap(), "FactMeansAggregate");
		means.addLink("SupplierElement", fact, "SupplierOfElementMap");
		means.addLink("ClientElement", aggregate, "ClientOfElementMap");
	}

	/** Maps a source (or control) feature to a destination feature under a classifier map. */
	public static MIRFeatureMap map(MIRClassifierMap classifierMap, String sourceRole, MIRObject source, MIRObject destination) {
		MIRFeatureMap map = add(classifierMap, "FeatureMap", new MIRFeatureMap(), source.getName() + "->" + destination.getName());
		// Any role other than SourceFeature gets the control reverse role, so callers pass only
		// SourceFeature or ControlFeature.
		map.addLink(sourceRole, source, sourceRole.equals("SourceFeature") ? "SourceOfFeatureMap" : "ControlOfFeatureMap");
		map.addLink("DestinationFeature", destination, "DestinationOfFeatureMap");
		return map;
	}

	/**
	 * Returns the child with its own type, so calls can nest and fields keep their concrete type.
	 */
	public static <T extends MIRObject> T add(MIRObject parent, String role, T child, String name) {
		child.setName(name);
		parent.addChild(role, child);
		return child;
	}
}
