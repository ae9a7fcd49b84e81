/*
 * Finds the store connection behind a model element by testing its type and stepping to a related
 * element, such as its classifier, stored procedure, connection data package or parent, until one
 * exposes a connection directly. getConnectionPackage serves the classifier step.
 * getStoreConnectionName picks a connection's display name. lookupSynonymObject finds a schema
 * object from a synonym's schema and object names.
 */
package MITI.sdk.profiles.impl.memory;

import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionClassifier;
import MITI.sdk.MIRConnectionDataPackage;
import MITI.sdk.MIRConnectionElement;
import MITI.sdk.MIRConnectionNamespace;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDataSet;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRNamespace;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRPackage;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;

import java.util.Iterator;

public class Util {

	/**
	 * Null input and any type that matches no test give null; an object matching several tests
	 * takes the first branch that matches, so the order of the tests matters.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static MIRStoreConnection getStoreConnection( MIRObject elem) {
		MIRStoreConnection storeConn = null;
		if( elem == null )
		{
			return null;
		}
		//check the element itself for connection, and its parents owner connection or context connection
		if( elem instanceof MIRConnectionElement)
		{
			return ((MIRConnectionElement)elem).getStoreConnection();
		}
		else if( elem instanceof MIRConnectionNamespace)
		{
			// Climbs the parent chain until it reaches a MIRStoreConnection; running out of
			// parents gives null.
			MIRObject parent = elem.getParent();
			while( parent != null && !(parent instanceof MIRStoreConnection) )
			{
				parent = parent.getParent();
			}
			return (MIRStoreConnection) parent;
		}
		// check for owner connection only
		else if( elem instanceof MIRFeature )
		{
			// A feature resolves through the classifier that owns it.
			return getStoreConnection(((MIRFeature)elem).getClassifier());
		} else if( elem instanceof MIRConnectionClassifier)
		{
			return ((MIRConnectionClassifier)elem).getStoreConnection();
		} else if( elem instanceof MIRClassifier )
		{
			//data set belonging to a stored procedure
			if( elem instanceof MIRDataSet )
			{
				// A data set holding a stored procedure's parameters or result takes that
				// procedure's connection; parameters are checked first.
				MIRDataSet ds = (MIRDataSet)elem;
				MIRStoredProcedure sp = ds.getParametersOfStoredProcedure();
				if( sp != null)//parameter of stored procedure
				{
					return getStoreConnection(sp);
				}
				else
				{
					MIRStoredProcedure spResult = ds.getResultOfStoredProcedure();
					if( spResult != null)// result of stored procedure
					{
						return getStoreConnection(spResult);
					}
				}
			}
			//regular 
			return getStoreConnection(getConnectionPackage((MIRClassifier)elem));
		}
		else if( elem instanceof MIRStoredProcedure)
		{
			// Only a procedure whose namespace is a connection data package resolves, by passing
			// that package back through this method.
			MIRNamespace ns = ((MIRStoredProcedure)elem).getNamespace();
			if( ns instanceof MIRConnectionDataPackage )
			{
				return getStoreConnection(ns);
			}
			else
				return null;
		}
		else if( elem instanceof MIRConnectionPackage)
		{
			return ((MIRConnectionPackage) elem).getStoreConnection();
		}
		else if( elem instanceof MIRStoreConnection)
		{
			return (MIRStoreConnection) elem;
		}
		else if( elem instanceof MIRClassifierMap)
		{
			 return getStoreConnection( ((MIRClassifierMap)elem).getClassifier());
		}
		else if( elem instanceof MIRFeatureMap)
		{
			 // A feature map takes two hops: to its classifier map, then to that map's classifier.
			 return getStoreConnection( ((MIRFeatureMap)elem).getClassifierMap());
		}
		return storeConn;
	}

	/**
	 * Tries three sources in order: the classifier's own connection data package, then its
	 * namespace if that is one, then the first importing package that is one; null if none match.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static MIRConnectionDataPackage getConnectionPackage(MIRClassifier mirclsf)
	{
		if( mirclsf == null)
		{
			return null;
		}
		MIRConnectionDataPackage pkg = mirclsf.getConnectionDataPackage();
		if( pkg != null)
		{
			return pkg;
		}
		MIRNamespace ns = mirclsf.getNamespace();
		if ( ns instanceof MIRConnectionDataPackage)
		{
			return (MIRConnectionDataPackage) ns;
		}
		for( Iterator i = mirclsf.getImportedByPackageIterator(); i.hasNext();)
		{
			MIRPackage imp = (MIRPackage)i.next();
			if( imp instanceof MIRConnectionDataPackage)
			{
				return (MIRConnectionDataPackage)imp;
			}
		}
		return null;
	}

	/**
	 * Uses the physical name and falls back to the logical name when the physical name is empty.
	 */
	public static String getStoreConnectionName(MIRStoreConnection storeConn )
	{
		if( storeConn.getPhysicalName().isEmpty())
		{
			return storeConn.getName();
		}
		else
			return storeConn.getPhysicalName();
	}

	/**
	 * Looks in the named schema for an element it owns directly, then for an imported one; a
	 * missing schema or object gives null.
	 */
	public static MIRNamespaceElement lookupSynonymObject(MIRStoreModel model, SynonymIdentifier id){
		String schemaName = id.getSchemaName();
		String objectName = id.getObjectName();
		MIRDataPackage schema = model.getDataPackage(schemaName);	
		if (schema != null) {
			MIRNamespaceElement existObject = schema.getNamespaceElement(objectName);
			if (existObject == null)//check for import
				existObject = schema.getImportedNamespaceElement(objectName);
			return existObject;
		}
		return null;
	 }
}
