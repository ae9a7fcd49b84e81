package MITI.sdk.profiles;

import MITI.MIRException;
import MITI.sdk.MIRObject;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.Iterator;

public interface Profiler {

	MIRProfile getRootProfile();

	/**
	 * Creates an iterator over the profile links of an object
	 * @param metaObject object whose links are iterated
	 * @return iterator for profile links
	 */
	Iterator<ProfileLink> createIterator(ProfiledObject metaObject) throws MIRException;

	/**
	 * Passes the profile links of an object to a processor
	 * @param metaObject object whose links are iterated
	 * @param processor receives the profile links
	 */
	void iterate(ProfiledObject metaObject, ProfileLinkProcessor processor) throws MIRException;
	
	/**
	 * Returns the identity of an object
	 * @param metaObject object whose identity is computed
	 * @return identity of the object
	 */
	@Deprecated
	String getObjectIdentity(ProfiledObject metaObject) throws MIRException;

	/**
	 * Deprecated together with getObjectIdentity. getProfiledObjectIdentity is the undeprecated
	 * identity method.
	 */
	@Deprecated 
	boolean isRepeatableIdentity(ProfiledObject metaObject) throws MIRException;

	/**
	 * Returns the identity of a profiled object
	 * @param metaObject details about the object whose identity is to be computed
	 * @return identity of the object
	 */
	String getProfiledObjectIdentity(ProfiledObject metaObject) throws MIRException;

	ProfiledAttribute[] getAttributes(ProfiledObject metaObject) throws MIRException;

	ProfiledObject[] getLinks(ProfiledObject metaObject) throws MIRException;

	/** 
	 * Returns the root object
	 * @return the root object
	 */
	ProfiledObject getRootObject();

	ProfiledObject getRootModel(ProfiledObject metaObject) throws MIRException;

	ProfiledObject[] getObjectPath(ProfiledObject source, ProfiledObject destination) throws MIRException;

	ProfiledObject getParent(ProfiledObject metaObject) throws MIRException;

	MIRProfileEntity getProfileEntity(ProfiledObject objectId) throws MIRException;
	MIRProfileGroup getProfileGroup(ProfiledObject objectId) throws MIRException;
	MIRObject getMIRObject(ObjectIdentifier objectId) throws MIRException;
	/**
	 * Unlike its neighbours, this declares no MIRException.
	 */
	ObjectDefinition getObjectDefinition(MIRObject mirObject);

	/**
	 * The set of values getStoreType can return.
	 */
	enum StoreType {
		RELATIONAL, OLAP, FILE, LOGICAL, REPORT
	}

	ProfiledObject getClassifier(ProfiledObject metaObject) throws MIRException;

	ProfiledObject getDataPackage(ProfiledObject metaObject) throws MIRException;

	boolean isConnection(ProfiledObject metaObject) throws MIRException;

	boolean isCaseSensitive(ProfiledObject metaObject) throws MIRException;

	boolean isTemporary(ProfiledObject metaObject) throws MIRException;

	StoreType getStoreType(ProfiledObject metaObject) throws MIRException;

	String getSystemType(ProfiledObject metaObject) throws MIRException;

	ProfiledObject getReportItemParent(ProfiledObject reportItem) throws MIRException;

	/**
	 * Deprecated. ProfilerOptions carries a setting of the same name, which reaches a profiler
	 * through setOptions.
	 */
	@Deprecated
	void setSkipOverOlapModels(boolean skip);

	String getNativeId(ProfiledObject metaObject) throws MIRException;

	void setRootProfile(int profileId) throws MIRException;

	/**
	 * Finds the schema a synonym refers to
	 * @return profiled object for the target schema
	 */
	ProfiledObject getSynonymTargetSchema(ProfiledObject connectionId) throws MIRException;
	
	/**
	 * Return the checksum for the local contents of this node
	 * @return checksum for a single node of the graph
	 */
	String getChecksum(ProfiledObject metaObject) throws MIRException;

	/**
	 * The options object is the profiler-wide place for the skip flags, date format and cache
	 * size.
	 */
	void setOptions(ProfilerOptions options);

}
