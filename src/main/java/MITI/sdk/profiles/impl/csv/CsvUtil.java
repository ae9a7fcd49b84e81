/*
 * Builds the profile link objects that the CSV profilers hand to a ProfileLinkProcessor:
 * aggregation, reference and lineage links between ProfiledObjects made from CSV objects or bare
 * identifiers. Aggregation and reference links look up their group, role and path in the shared
 * CsvProfileLinks table by link id, then resolve the matching MIRProfileLink through the source
 * entity or one of its groups. It also derives each profile entity's set of child entities, and
 * tests object definitions against two fixed type codes.
 */
package MITI.sdk.profiles.impl.csv;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIR_Object;
import MITI.sdk.mpath.Parser;
import MITI.sdk.profiles.AggregationProfileLink;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileGroup;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ReferenceProfileLink;
import MITI.sdk.profiles.SummaryLineageProfileLink;
import MITI.server.services.common.mir.LinkIdentifier;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.common.mir.ProfiledObjectDefinition;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CsvUtil {
    /**
     * Takes the link id from the destination object. A null source gives a link with a null source
     * object and no profile path link, because getProfileLink needs a source entity.
     */
    public static AggregationProfileLink createAggregationLink(
            CsvObject srcCsvObject, CsvObject dstCsvObject, CsvProfileLinks profileLinks)
            throws MIRException {
        MIRProfileEntity profileEntity = null;

        Integer linkId = dstCsvObject.getLinkId();

        String aggGroupName = null;
        String aggGroupRole = null;
        String aggPath = null;
        CsvProfileLink profileLink = profileLinks.get(linkId);
        if (profileLink != null) {
            aggGroupName = profileLink.getGroupName();
            aggGroupRole = profileLink.getRoleName();
            aggPath = profileLink.getPath();
        }

        ProfiledObject srcObject = null;
        if (srcCsvObject != null) {
            srcObject = buildProfiledObject(srcCsvObject);
            profileEntity = srcCsvObject.getEntity();
        }

        ProfiledObject dstObject = buildProfiledObject(dstCsvObject);
        ProfiledObjectDefinition objDef = dstObject.getObjectDefinition();
        // An empty group name is stored as null. The name is read back from the definition below,
        // so the link gets the stored value.
        objDef.setGroupName(aggGroupName == null || aggGroupName.isEmpty() ? null : aggGroupName);
        MIRProfileEntity dstMirProfileEntity = dstCsvObject.getEntity();
        // The role is null when the link id is not in the table.
        dstObject.setAssociationDisplayName(aggGroupRole);

        MIRProfileLink profilePathLink = getProfileLink(profileEntity, aggGroupName, aggPath, dstMirProfileEntity);
        String groupName = dstObject.getObjectDefinition().getGroupName();

        return new AggregationProfileLink(srcObject, dstObject, profilePathLink, groupName);
    }

    /**
     * Uses the given identifiers, not those held in the reference. The reference must carry a
     * source entity, because its profile and name are read unconditionally. The destination entity
     * is resolved by name only when the link id is in the table; otherwise the path stays null and
     * no profile path link is found.
     */
    public static ReferenceProfileLink createReferenceLink(
            ObjectIdentifier srcId, ObjectIdentifier dstId, CsvReference reference,
            CsvProfileLinks profileLinks) throws MIRException {
        MIRProfileEntity srcProfileEntity = reference.getSrcEntity();
        MIRProfile profile = srcProfileEntity.getProfile();
        String dstEntityName = reference.getDstEntity();
        MIRProfileEntity dstProfileEntity = null;

        Integer linkId = reference.getLinkId();
        String linkGroupName = null;
        String linkGroupRole = null;
        String linkPath = null;
        CsvProfileLink profileLink = profileLinks.get(linkId);
        if (profileLink != null) {
            linkGroupName = profileLink.getGroupName();
            linkGroupRole = profileLink.getRoleName();
            linkPath = profileLink.getPath();
            dstProfileEntity = profile.getProfileEntity(dstEntityName);
        }

        // Both objects carry only identifiers; entity names and association labels are added to
        // them below.
        ProfiledObject srcObject = buildProfiledObject(srcId);
        ProfiledObject dstObject = buildProfiledObject(dstId);
        srcObject.setEntityName(srcProfileEntity.getName());
        dstObject.setEntityName(dstEntityName);

        MIRProfileLink profilePathLink = getProfileLink(srcProfileEntity, linkGroupName, linkPath, 
                dstProfileEntity);
        dstObject.setAssociationDisplayName(linkGroupRole);
        dstObject.setAssociationGroupName(linkGroupName);

        return new ReferenceProfileLink(srcObject, dstObject, profilePathLink);
    }

    /**
     * Returns null unless both a source entity and a path are known. The path is parsed against
     * the source entity's element type. The link is then looked up in the named group when the
     * entity has one by that name, and on the entity itself otherwise.
     */
    private static MIRProfileLink getProfileLink(MIRProfileEntity profileEntity, String linkGroupName, String
            linkPath, MIRProfileEntity dstProfileEntity) throws MIRException {
    	MIRProfileLink profilePathLink = null;
        if(profileEntity != null && linkPath != null) {
            MIRProfileGroup profileGroup = getGroup(profileEntity, linkGroupName);
            LinkIdentifier linkId = Parser.parseLink(profileEntity.getElementType(), linkPath);
            
            if(profileGroup != null) {
                profilePathLink = profileGroup.getProfileLink(linkId, dstProfileEntity);
            }
            else {
                profilePathLink = profileEntity.getProfileLink(linkId, dstProfileEntity);
            }
        }
        return profilePathLink;    
    }

    /**
     * Returns null for a null entity, an entity without groups, or a name that is not among its
     * groups.
     */
    private static MIRProfileGroup getGroup(MIRProfileEntity profileEntity, String groupName) {
        MIRProfileGroup profileGroup = null;
        if(profileEntity != null) {
            Map<String, MIRProfileGroup> groups = profileEntity.getGroups();
            if(groups != null) {
                profileGroup = groups.get(groupName);
            }
        }
        return profileGroup;
    }

    /**
     * Summary and summary-control lineage get a SummaryLineageProfileLink with its two extra
     * arguments null; every other type gets a plain LineageProfileLink. Each optional identifier
     * that is non-null is attached as a bare ProfiledObject.
     */
    public static LineageProfileLink createLineageLink(ObjectIdentifier srcId, ObjectIdentifier dstId,
                                      ProfileLink.LINK_TYPE linkType, ObjectIdentifier databaseOperationId,
                                      ObjectIdentifier transformationId, ObjectIdentifier transformationModelId) {
        ProfiledObject srcObject = buildProfiledObject(srcId);
        ProfiledObject dstObject = buildProfiledObject(dstId);
        
        LineageProfileLink link = null;
        if (linkType == ProfileLink.LINK_TYPE.SUMMARY_LINEAGE 
        		|| linkType == ProfileLink.LINK_TYPE.SUMMARY_CONTROL_LINEAGE)
        	link = new SummaryLineageProfileLink(srcObject, dstObject, null, null, linkType);
        else 
        	link = new LineageProfileLink(srcObject, dstObject, linkType);

        if (databaseOperationId != null) {
        	ProfiledObject dbObject = buildProfiledObject(databaseOperationId);
        	link.setDatabaseOperation(dbObject);
        }

        if (transformationId != null) {
        	ProfiledObject mappingObject = buildProfiledObject(transformationId);
        	link.setTransformation(mappingObject);
        }

        if (transformationModelId != null) {
        	ProfiledObject mappingModelObject = buildProfiledObject(transformationModelId);
        	link.setTransformationModel(mappingModelObject);
        }
        return link;
    }

    /**
     * Copies the CSV object's definition into a new ProfiledObjectDefinition and sets the entity
     * name, so the object must have an entity.
     */
    public static ProfiledObject buildProfiledObject(CsvObject csvObject) {
        ProfiledObject obj = new ProfiledObject();
        ObjectDefinition objDef = csvObject.getObjectDefinition();
        obj.setObjectDefinition(new ProfiledObjectDefinition(objDef));
        obj.setEntityName(csvObject.getEntity().getName());
        return obj;
    }

    /**
     * Carries only the identifier and sets no entity name, so callers set one where it is needed.
     */
    public static ProfiledObject buildProfiledObject(ObjectIdentifier id) {
        ProfiledObject obj = new ProfiledObject();
        obj.setObjectDefinition(new ProfiledObjectDefinition(id, (short) -1));
        return obj;
    }

    /**
     * Maps every entity of the profile to its child entities; a profile with no entities yields an
     * empty map.
     */
    public static Map<MIRProfileEntity, Set<MIRProfileEntity>> buildProfileChildren(MIRProfile profile) {
        Map<MIRProfileEntity, Set<MIRProfileEntity>> childEntities = new HashMap<MIRProfileEntity, 
                Set<MIRProfileEntity>>();
        MIRProfileEntity[] entities = profile.getProfileEntities();
        if(entities != null) {
            for(MIRProfileEntity entity : entities) {
                childEntities.put(entity, buildProfileChildren(entity));
            }
        }
        return childEntities;
    }

    /**
     * Collects children from each group's links first and then from the entity's own links. The
     * LinkedHashSet drops repeats and keeps that order.
     */
    private static Set<MIRProfileEntity> buildProfileChildren(MIRProfileEntity profileEntity) {
        Set<MIRProfileEntity> childEntities = new LinkedHashSet<MIRProfileEntity>();
        MIRProfileGroup[] groups = profileEntity.getProfileGroups();
        if(groups != null) {
            for(MIRProfileGroup group : groups) {
                buildProfileChildren(profileEntity, group.getProfileLinks(), childEntities);
            }
        }
        buildProfileChildren(profileEntity, profileEntity.getProfileLinks(), childEntities);
        return childEntities;
    }

    private static void buildProfileChildren(MIRProfileEntity profileEntity, MIRProfileLink[] profileLinks,
            Set<MIRProfileEntity> childEntities) {
        if(profileLinks != null) {
            for(MIRProfileLink profileLink : profileLinks) {
                String path = profileLink.getPath();
                MIRProfileEntity[] children = profileLink.getChildren();
                String childrenToString = toString(children);
                // A link without a path is only logged; it is still used below if it is a child
                // link.
                if(path == null || path.isEmpty()) {
                    BLIB.DBG_DEBUG.log(new Object[]{"Profile link with no path: " + profileEntity.getName() + " -> " 
                                + childrenToString});
                }

                // Only child-type links that have children add entries.
                if(!profileLink.isChildLinkType() || children == null) {
                    continue;
                }

                for(MIRProfileEntity child : children) {
                    childEntities.add(child);
                }
            }
        }
    }

    /**
     * Joins the names with a comma and a space, for example "Table, View"; an empty or null array
     * gives an empty string.
     */
    private static String toString(MIRProfileEntity[] entities) {
        StringBuilder str = new StringBuilder();
        if(entities != null) {
            boolean firstTime = true;
            for(MIRProfileEntity entity : entities) {
                if(firstTime) {
                    firstTime = false;
                }
                else {
                    str.append(", ");
                }
                str.append(entity.getName());
            }
        }
        return str.toString();
    }

    /**
     * CsvProfilerImpl uses this to find a model's profiler by model id, while isContent below
     * selects lookup by object id instead.
     */
    public static boolean isModel(ObjectDefinition objDef) {
        return MIR_Object.isInstanceOf(objDef.getObjectType(), (short) 218);
    }

    public static boolean isContent(ObjectDefinition objDef) {
        return MIR_Object.isInstanceOf(objDef.getObjectType(), (short) 159);
    }
}
