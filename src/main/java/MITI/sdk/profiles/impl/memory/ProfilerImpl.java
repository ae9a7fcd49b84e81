package MITI.sdk.profiles.impl.memory;

import MITI.MIRException;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRReportItem;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIR_Object;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileGroup;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.MIRProfileProperty;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.Profiler;
import MITI.sdk.profiles.ProfilerFactory;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.sdk.profiles.impl.memory.id.MIRObjectIdentityFactory;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.common.mir.ProfiledObjectDefinition;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Base of the in-memory profilers: profiles a model, and the models of its contents through a mix cache.
 * The root model has model id 0, the model of a content has the object id of the content as model id.
 */
public abstract class ProfilerImpl implements Profiler {

	private static final int DEFAULT_PROFILE_ID = 1;

	/* link types of the profiled objects that getLinks returns: 0 and 1 are reference links, others aggregations */
	private static final int REFERENCE_LINK = 0;
	private static final int AGGREGATION_LINK = 2;

	private MIRModel rootModel;
	private MIRMixCache cache;
	private ProfilerOptions options;
	private MIRProfile rootProfile;

	/* the objects of each loaded model by object id; the objects of a content's model are not in its parent's */
	private Map<MIRModel, Map<Integer, MIRObject>> objectsByModel = new HashMap<MIRModel, Map<Integer, MIRObject>>();

	/**
	 * Profiles a saved mix cache folder
	 * @param folder the folder of the mix cache
	 */
	public ProfilerImpl(File folder) throws MIRException {
		this(new MIRMixCache(folder));
	}

	private ProfilerImpl(MIRMixCache cache) throws MIRException {
		this(cache.getModel(), cache);
	}

	public ProfilerImpl(MIRModel model, MIRMixCache cache) throws MIRException {
		this.rootModel = model;
		this.cache = cache;
		setRootProfile(DEFAULT_PROFILE_ID);
	}

	public MIRMixCache getCache() {
		return cache;
	}

	public ProfilerOptions getOptions() {
		if (options == null) {
			options = new ProfilerOptions();
		}
		return options;
	}

	@Override
	public void setOptions(ProfilerOptions options) {
		this.options = options;
	}

	@Override
	public void setSkipOverOlapModels(boolean skip) {
		getOptions().setSkipOverOlapModels(skip);
	}

	@Override
	public MIRProfile getRootProfile() {
		return rootProfile;
	}

	@Override
	public void setRootProfile(int profileId) throws MIRException {
		rootProfile = ProfilerFactory.getProfile(profileId);
	}

	/**
	 * Loads the model of a content
	 * @return true if the content has a model
	 */
	public boolean load(MIRContent content) throws MIRException {
		return cache.load(content);
	}

	public void unload(MIRContent content) {
		MIRModel model = content.getModel();
		cache.unload(content);
		if (content.getModel() == null) {
			objectsByModel.remove(model);
		}
	}

	@Override
	public ProfiledObject getRootObject() {
		return getObject(rootModel);
	}

	public ObjectIdentifier getObjectIdentifier(MIRObject mirObject) {
		return new ObjectIdentifier(getModelId(mirObject), mirObject.getObjectId());
	}

	@Override
	public ObjectDefinition getObjectDefinition(MIRObject mirObject) {
		return new ObjectDefinition(getModelId(mirObject), mirObject.getObjectId(), mirObject.getElementType(), mirObject.getName());
	}

	private int getModelId(MIRObject mirObject) {
		MIRModel model = mirObject.getRootModel();
		MIRContent content = model != rootModel ? getContent(model) : null;
		return content != null ? content.getObjectId() : 0;
	}

	/* the content of a content's model, or the content itself */
	private static MIRContent getContent(MIRObject mirObject) {
		MIRObject content = mirObject instanceof MIRModel ? mirObject.getParent() : mirObject;
		return content instanceof MIRContent ? (MIRContent) content : null;
	}

	/**
	 * Returns the profiled object of an object of a loaded model
	 * @return the profiled object, null if its type has no entity in the profile
	 */
	public ProfiledObject getObject(MIRObject mirObject) {
		MIRProfileEntity entity = mirObject != null ? getProfileEntity(mirObject.getElementType()) : null;
		if (entity == null) {
			return null;
		}
		ProfiledObject object = new ProfiledObject();
		object.setObjectDefinition(new ProfiledObjectDefinition(getObjectDefinition(mirObject)));
		object.setEntityName(entity.getName());
		return object;
	}

	private MIRProfileEntity getProfileEntity(short elementType) {
		for (MIRProfileEntity entity : rootProfile.getProfileEntities()) {
			if (entity.getElementType() == elementType) {
				return entity;
			}
		}
		return null;
	}

	@Override
	public MIRObject getMIRObject(ObjectIdentifier objectId) throws MIRException {
		MIRModel model = rootModel;
		if (objectId.getModelId() != 0) {
			MIRObject content = getObjects(rootModel).get(objectId.getModelId());
			model = content instanceof MIRContent ? ((MIRContent) content).getModel() : null;
		}
		return model != null ? getObjects(model).get(objectId.getObjectId()) : null;
	}

	private Map<Integer, MIRObject> getObjects(MIRModel model) {
		Map<Integer, MIRObject> objects = objectsByModel.get(model);
		if (objects == null) {
			final Map<Integer, MIRObject> found = new HashMap<Integer, MIRObject>();
			model.depthTraversal(new MIR_Object.MIRTraversalOperation() {
				public boolean traverse(MIRObject object) {
					return !(object instanceof MIRContent);
				}

				public void pre_process(MIRObject object, boolean traverseToNext) {
					found.put(object.getObjectId(), object);
				}

				public void post_process(MIRObject object) {
				}
			});
			objects = found;
			objectsByModel.put(model, objects);
		}
		return objects;
	}

	private MIRObject getMIRObject(ProfiledObject object) throws MIRException {
		return object != null ? getMIRObject(object.getObjectDefinition()) : null;
	}

	@Override
	public MIRProfileEntity getProfileEntity(ProfiledObject object) throws MIRException {
		if (object.getEntityName() != null) {
			return rootProfile.getProfileEntity(object.getEntityName());
		}
		return getProfileEntity(object.getObjectDefinition().getObjectType());
	}

	/**
	 * Returns the group of the parent's entity that the object was reached by
	 */
	@Override
	public MIRProfileGroup getProfileGroup(ProfiledObject object) throws MIRException {
		String groupName = object.getObjectDefinition().getGroupName();
		ProfiledObject parent = groupName != null ? getParent(object) : null;
		MIRProfileEntity entity = parent != null ? getProfileEntity(parent) : null;
		return entity != null ? entity.getGroups().get(groupName) : null;
	}

	/**
	 * Returns the profile link that a linked object was reached by
	 * @param source the source of the link, can be null
	 * @param destination the object returned by getLinks
	 * @return the profile link, null if none
	 */
	public MIRProfileLink getProfileLink(ProfiledObject source, ProfiledObject destination) throws MIRException {
		MIRProfileEntity entity = source != null ? getProfileEntity(source) : null;
		if (entity == null) {
			return null;
		}
		MIRProfileEntity target = getProfileEntity(destination);
		String groupName = destination.getObjectDefinition().getGroupName();
		MIRProfileGroup group = groupName != null ? entity.getGroups().get(groupName) : null;
		if (group != null) {
			return group.getProfileLink(destination.getLinkId(), target);
		}
		return entity.getProfileLink(destination.getLinkId(), target);
	}

	/**
	 * Follows the profile links of the object's entity, and of its groups
	 * @return the linked objects, with the type, identifier and group of the link they were reached by
	 */
	@Override
	public ProfiledObject[] getLinks(ProfiledObject object) throws MIRException {
		List<ProfiledObject> linked = new ArrayList<ProfiledObject>();
		MIRObject mirObject = getMIRObject(object);
		MIRProfileEntity entity = getProfileEntity(object);
		if (mirObject != null && entity != null) {
			addLinks(mirObject, entity.getProfileLinks(), null, linked);
			for (Map.Entry<String, MIRProfileGroup> group : entity.getGroups().entrySet()) {
				addLinks(mirObject, group.getValue().getProfileLinks(), group.getKey(), linked);
			}
		}
		return linked.toArray(new ProfiledObject[linked.size()]);
	}

	private void addLinks(MIRObject mirObject, MIRProfileLink[] links, String groupName, List<ProfiledObject> linked) throws MIRException {
		for (MIRProfileLink link : links) {
			for (MIRObject target : mirObject.getObjects(link.getPath())) {
				ProfiledObject object = getObject(target);
				if (object != null && Arrays.asList(link.getChildren()).contains(getProfileEntity(object))) {
					object.getObjectDefinition().setGroupName(groupName);
					object.setAssociationGroupName(groupName);
					object.setAssociationDisplayName(link.getPath());
					object.setLinkType(link.isChildLinkType() ? AGGREGATION_LINK : REFERENCE_LINK);
					object.setLinkId(link.getLinkId());
					linked.add(object);
				}
			}
		}
	}

	@Override
	public ProfiledAttribute[] getAttributes(ProfiledObject object) throws MIRException {
		List<ProfiledAttribute> attributes = new ArrayList<ProfiledAttribute>();
		MIRObject mirObject = getMIRObject(object);
		MIRProfileEntity entity = getProfileEntity(object);
		if (mirObject != null && entity != null) {
			for (MIRProfileProperty property : entity.getProfileAttributes()) {
				AttributeValue value = new AttributeValue();
				value.setName(property.getName());
				value.setValue(mirObject.getAttribute(property.getName()));
				attributes.add(new ProfiledAttribute(value));
			}
		}
		return attributes.toArray(new ProfiledAttribute[attributes.size()]);
	}

	@Override
	public String getChecksum(ProfiledObject object) throws MIRException {
		if (getMIRObject(object) == null) {
			return null;
		}
		CRC32 checksum = new CRC32();
		for (ProfiledAttribute attribute : getAttributes(object)) {
			checksum.update((attribute.getName() + "=" + attribute.getValue() + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return Long.toHexString(checksum.getValue());
	}

	@Override
	public ProfiledObject getParent(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		return mirObject != null ? getObject(mirObject.getParent()) : null;
	}

	@Override
	public ProfiledObject getRootModel(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		return mirObject != null ? getObject(mirObject.getRootModel()) : null;
	}

	/**
	 * Returns the profiled objects from the source down to the destination, the whole path when the source is null
	 * @return the path, null if the source is not above the destination
	 */
	@Override
	public ProfiledObject[] getObjectPath(ProfiledObject source, ProfiledObject destination) throws MIRException {
		LinkedList<ProfiledObject> path = new LinkedList<ProfiledObject>();
		for (MIRObject mirObject = getMIRObject(destination); mirObject != null; mirObject = mirObject.getParent()) {
			ProfiledObject object = getObject(mirObject);
			if (object != null) {
				path.addFirst(object);
				if (source != null && object.getObjectDefinition().equals(source.getObjectDefinition())) {
					break;
				}
			}
		}
		if (source != null && (path.isEmpty() || !path.getFirst().getObjectDefinition().equals(source.getObjectDefinition()))) {
			return null;
		}
		return path.toArray(new ProfiledObject[path.size()]);
	}

	@Override
	public ProfiledObject getClassifier(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		return mirObject instanceof MIRFeature ? getObject(((MIRFeature) mirObject).getClassifier()) : null;
	}

	@Override
	public ProfiledObject getDataPackage(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		for (MIRObject parent = mirObject != null ? mirObject.getParent() : null; parent != null; parent = parent.getParent()) {
			if (parent instanceof MIRDataPackage) {
				return getObject(parent);
			}
		}
		return null;
	}

	@Override
	public ProfiledObject getReportItemParent(ProfiledObject reportItem) throws MIRException {
		MIRObject mirObject = getMIRObject(reportItem);
		if (!(mirObject instanceof MIRReportItem)) {
			return null;
		}
		MIRObject parent = mirObject.getParent();
		while (parent instanceof MIRReportItem) {
			parent = parent.getParent();
		}
		return getObject(parent);
	}

	/**
	 * Tells whether the content of the object, or of its model, stands for a connection of another directory structure model
	 */
	@Override
	public boolean isConnection(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		MIRContent content = mirObject != null ? getContent(mirObject instanceof MIRContent ? mirObject : mirObject.getRootModel()) : null;
		return content instanceof MIRStoreContent && ((MIRStoreContent) content).getConnectionOfDirectoryStructureModel() != null;
	}

	@Override
	public boolean isCaseSensitive(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		return mirObject != null && Boolean.parseBoolean(mirObject.getRootModel().getAttribute("CaseSensitive"));
	}

	@Override
	public boolean isTemporary(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		return mirObject != null && Boolean.parseBoolean(mirObject.getAttribute("Temporary"));
	}

	/**
	 * Returns the store type of the object's model, or of a content's model
	 */
	@Override
	public StoreType getStoreType(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		MIRModel model = mirObject instanceof MIRContent ? ((MIRContent) mirObject).getModel() : mirObject != null ? mirObject.getRootModel() : null;
		return model instanceof MIRStoreModel ? StoreType.values()[((MIRStoreModel) model).getStoreType()] : null;
	}

	/**
	 * Returns the native type of the content of the object, or of its model
	 */
	@Override
	public String getSystemType(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		MIRContent content = mirObject != null ? getContent(mirObject instanceof MIRContent ? mirObject : mirObject.getRootModel()) : null;
		return content != null ? content.getNativeType() : null;
	}

	@Override
	public String getNativeId(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		return mirObject instanceof MIRElement ? ((MIRElement) mirObject).getNativeId() : null;
	}

	/**
	 * Returns the schema named by the "schema.object" SynonymTarget of an object of a store model
	 */
	@Override
	public ProfiledObject getSynonymTargetSchema(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		SynonymIdentifier target = mirObject != null ? SynonymIdentifier.parse(mirObject.getAttribute("SynonymTarget")) : null;
		if (target == null || !(mirObject.getRootModel() instanceof MIRStoreModel)) {
			return null;
		}
		return getObject(((MIRStoreModel) mirObject.getRootModel()).getDataPackage(target.getSchemaName()));
	}

	@Override
	@Deprecated
	public String getObjectIdentity(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		return mirObject != null ? MIRObjectIdentityFactory.getIdentity(mirObject).getIdentity(mirObject) : null;
	}

	@Override
	@Deprecated
	public boolean isRepeatableIdentity(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		return mirObject != null && MIRObjectIdentityFactory.getIdentity(mirObject).isRepeatable(mirObject);
	}

	/**
	 * Returns the identity of an object in its model, after the identity of the content of the model
	 */
	@Override
	public String getProfiledObjectIdentity(ProfiledObject object) throws MIRException {
		MIRObject mirObject = getMIRObject(object);
		if (mirObject == null) {
			return null;
		}
		String identity = MIRObjectIdentityFactory.getIdentity(mirObject).getIdentity(mirObject);
		MIRContent content = mirObject.getRootModel() != rootModel ? getContent(mirObject.getRootModel()) : null;
		return content != null ? MIRObjectIdentityFactory.getIdentity(content).getIdentity(content) + "/" + identity : identity;
	}

	/**
	 * Returns the path of the content that runs an external task: the names from the root model down to
	 * the content whose native id is the task id
	 * @param externalTaskId the native id of the content
	 * @return the path, empty if no content has this native id
	 */
	public String getRuntimeTaskContentPath(String externalTaskId) {
		for (MIRObject object : getObjects(rootModel).values()) {
			if (object instanceof MIRContent && ((MIRContent) object).getNativeId().equals(externalTaskId)) {
				StringBuilder path = new StringBuilder(object.getName());
				for (MIRObject parent = object.getParent(); parent != null; parent = parent.getParent()) {
					path.insert(0, parent.getName() + "/");
				}
				return path.toString();
			}
		}
		return "";
	}
}
