/*
 * Exposes a directory of CSV exports as a Profiler. The constructor reads ModelInfo.csv and the
 * optional ProfileLinks.csv from the root directory, builds a CsvModelProfiler for each model
 * whose numbered subdirectory exists, and loads model 0 as the root. iterate walks the root model,
 * then each other model, feeding links to the caller's processor, and finally adds lineage links
 * unless the options turn them off. Lookup methods such as getAttributes, getNativeId and
 * getStoreType route a ProfiledObject to its model profiler through a map keyed by model id.
 */
package MITI.sdk.profiles.impl.csv;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRObject;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileGroup;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfileLinkProcessor;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.Profiler;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CsvProfilerImpl implements Profiler {
    /**
     * Holds ModelInfo.csv, ProfileLinks.csv and one subdirectory per model, each named by its
     * numeric model id.
     */
    private File rootDir;
    /**
     * Built lazily by getRootObject and then reused.
     */
    private ProfiledObject rootProfiledObject;

    /**
     * Starts empty and is replaced by the rows read from ModelInfo.csv; iterate walks it in that
     * order.
     */
    private List<CsvModelInfo> modelInfos;

    //References first (root) model.
    private CsvModelProfiler rootModelProfiler;

    //For easy access to the other model profiles.
    private Map<Integer, CsvModelProfiler> modelProfilers;

    //To access the links for models (while creating their relationships) with no modelId
    private CsvProfileLinks profileLinks;

    /**
     * Set by the constructor and by setOptions; createModelProfiler hands it to every model
     * profiler it builds.
     */
    private ProfilerOptions options;

    /**
     * When true, iterate skips its final lineage pass; the constructor and setOptions refresh it
     * from the options.
     */
    private boolean skipLineage;

    /**
     * Throws MIRException if ModelInfo.csv is missing or is not a regular file, or if either CSV
     * reader fails; a reader failure is wrapped with its own message. With null options, lineage
     * stays enabled.
     */
    public CsvProfilerImpl(File rootDir, CsvProfilerOptions options) throws MIRException {
        modelInfos = new LinkedList<CsvModelInfo>();
        modelProfilers = new TreeMap<Integer, CsvModelProfiler>();
        profileLinks = new CsvProfileLinks();

        this.rootDir = rootDir;
        this.options = options;
        skipLineage = false;

        //Profiled objects.
        File modelInfoFile = new File(this.rootDir, "ModelInfo.csv");
        if(modelInfoFile.exists() && modelInfoFile.isFile()) {
            CsvModelInfo.Reader modelInfoReader = new CsvModelInfo.Reader(modelInfoFile);          
            modelInfoReader.call();
            if(modelInfoReader.isSuccessful()) {
                modelInfos = modelInfoReader.getObjects();

                // ProfileLinks.csv is optional. It is read before any model profiler is built, so
                // every profiler is given the filled link table.
                File profileLinksFile = new File(this.rootDir, "ProfileLinks.csv");
                if(profileLinksFile.exists() && profileLinksFile.isFile()) {
                    CsvProfileLink.Reader profileLinksReader = new CsvProfileLink.Reader(profileLinksFile);          
                    profileLinksReader.call();
                    if(profileLinksReader.isSuccessful()) {
                        for(CsvProfileLink profileLink : profileLinksReader.getObjects()) {
                            profileLinks.add(profileLink);
                        }
                    }
                    else {
                        Exception ex = profileLinksReader.getException();
                        throw new MIRException(ex.getMessage(), ex);
                    }
                }

                //Create and load node profilers.
                for(CsvModelInfo modelInfo : modelInfos) {
                    // A model without a subdirectory gets no profiler and is left out of the map,
                    // so later lookups for it return null or defaults.
                    CsvModelProfiler modelProfiler = createModelProfiler(modelInfo);
                    if(modelProfiler != null) {
                        modelProfilers.put(modelInfo.getModelId(), modelProfiler);
                    }
                }

                //Find root (model id 0).
                rootModelProfiler = modelProfilers.get(0);
                // Only the root is loaded here; the other models are loaded one at a time inside
                // iterate and closed after their walk.
                if(rootModelProfiler != null) {
                    rootModelProfiler.load();
                }
                
                // Lineage is read only after every profiler exists, and only when options were
                // given.
                if (options != null)
                	skipLineage = options.isSkipLineage();
            }
            else {
                Exception ex = modelInfoReader.getException();
                throw new MIRException(ex.getMessage(), ex);
            }
        }
        else {
            throw new MIRException(BLIB.WRN_FILE_NOT_FOUND.getMessage(new Object[]{modelInfoFile.getPath()}));
        }
    }

    /**
     * Returns null when model id 0 had no subdirectory.
     */
    @Override
    public MIRProfile getRootProfile() {
        if(rootModelProfiler != null) {
            return rootModelProfiler.getProfile();
        }
        return null;
    }

    @Override
    public Iterator<ProfileLink> createIterator(ProfiledObject obj) throws MIRException {
        return null;
    }

    /**
     * Walks the root model first with no parent content. It then walks each other model under the
     * root content whose object id equals that model's id, and closes every profiler after its
     * walk. All walks share one missing-reference set. Example: if ModelInfo lists ids 0, 3 and 5,
     * root contents with object ids 3 and 5 become the parents of models 3 and 5; a model with no
     * matching content is walked with a null parent.
     */
    @Override
    public void iterate(ProfiledObject obj, ProfileLinkProcessor processor) throws MIRException {
    	Set<ObjectIdentifier> missingProfileRefs = new TreeSet<ObjectIdentifier>();
    	if (rootModelProfiler != null) {
            rootModelProfiler.iterate(obj, null, processor, missingProfileRefs);
            rootModelProfiler.close();
        }
        
        // Group the root contents by objectId.
        List<CsvObject> rootContents = rootModelProfiler != null ? rootModelProfiler.getContents() : null;
        // Keyed by object id; a later content with the same id replaces an earlier one.
        Map<Integer, CsvObject> cache = new TreeMap<Integer, CsvObject>();
        if (rootContents != null) {
        	for (CsvObject rootContent : rootContents) {
        		cache.put(rootContent.getObjectDefinition().getObjectId(), rootContent);
        	}
        }
        
        //Profile all the models.
        for(CsvModelInfo modelInfo : modelInfos) {
        	int modelId = modelInfo.getModelId();
        	//Skip the root, already intentionally iterated.
        	if(modelId == 0) continue;
            	
        	CsvObject rootContent = cache.get(modelId);
        	CsvModelProfiler modelProfiler = modelProfilers.get(modelId);
        	if(modelProfiler != null) {
        		modelProfiler.load();
        		// Each model is walked from its own root object, built fresh as a ProfiledObject.
        		ProfiledObject root = CsvUtil.buildProfiledObject(modelProfiler.getRootObject());
        		modelProfiler.iterate(root, rootContent, processor, missingProfileRefs);
        		modelProfiler.close();
        	}
        }
           
        // Inject lineage links
        if(!skipLineage){
        	// Runs only after every model walk has finished. It covers all models, the root
        	// included, and gives each model the same root content used above.
        	for(CsvModelInfo modelInfo : modelInfos) {
        		int modelId = modelInfo.getModelId();
        		CsvObject rootContent = cache.get(modelId);
        		CsvModelProfiler modelProfiler = modelProfilers.get(modelId);
        		if (modelProfiler != null) {
        			modelProfiler.iterateLineage(rootContent, processor);
        		}
        	}
        }
    }

    @Override
    public String getObjectIdentity(ProfiledObject obj) throws MIRException {
        return null;
    }

    @Override
    public boolean isRepeatableIdentity(ProfiledObject obj) throws MIRException {
        return false;
    }

    @Override
    public String getProfiledObjectIdentity(ProfiledObject obj) throws MIRException {
        return null;
    }

    /**
     * Always returns an array, which is empty when the model profiler, the object or its
     * attributes are not found.
     */
    @Override
    public ProfiledAttribute[] getAttributes(ProfiledObject obj) throws MIRException {
        List<ProfiledAttribute> profiledAttrs = new ArrayList<ProfiledAttribute>();

        ObjectDefinition objectDefinition = obj.getObjectDefinition();
        CsvModelProfiler modelProfiler = modelProfilers.get(objectDefinition.getModelId());
        if(modelProfiler != null) {
            CsvObject csvObj = modelProfiler.getObject(objectDefinition);
            if(csvObj != null) {
                AttributeValue[] av = csvObj.buildAttributes();
                if(av != null) {
                    for(AttributeValue attrVal : av) {
                        profiledAttrs.add(new ProfiledAttribute(attrVal));
                    }
                }
            }
        }

        ProfiledAttribute[] attrs = new ProfiledAttribute[profiledAttrs.size()];
        profiledAttrs.toArray(attrs);
        return attrs;
    }

    @Override
    public ProfiledObject[] getLinks(ProfiledObject obj) throws MIRException {
        return null;
    }

    /**
     * Stays null, and is retried on each call, while there is no root model profiler.
     */
    @Override
    public ProfiledObject getRootObject() {
        if(rootProfiledObject == null) {
            if (rootModelProfiler != null) {
            	CsvObject rootObject = rootModelProfiler.getRootObject();
                rootProfiledObject = CsvUtil.buildProfiledObject(rootObject);
            }
    	}
    	return rootProfiledObject;
    }

    @Override
    public ProfiledObject getRootModel(ProfiledObject obj) throws MIRException {
        return null;
    }

    @Override
    public ProfiledObject[] getObjectPath(ProfiledObject src, ProfiledObject dst) throws MIRException {
        return null;
    }

    @Override
    public ProfiledObject getParent(ProfiledObject obj) throws MIRException {
        return null;
    }

    /**
     * Looks up the entity by the object's entity name in the profile of the model named by the
     * object's model id. Returns null when that model has no profiler.
     */
    @Override
    public MIRProfileEntity getProfileEntity(ProfiledObject obj) throws MIRException {
        //Not supporting groups.
        String entityName = obj.getEntityName();
        ObjectIdentifier id = obj.getObjectDefinition();
        CsvModelProfiler mp = modelProfilers.get(id.getModelId());
        if(mp != null) {
            return mp.getProfile().getProfileEntity(entityName);
        }
        return null;
    }

    @Override
    public MIRProfileGroup getProfileGroup(ProfiledObject obj) throws MIRException {
        return null;
    }

    @Override
    public MIRObject getMIRObject(ObjectIdentifier objectId) throws MIRException {
        return null;
    }

    @Override
    public ObjectDefinition getObjectDefinition(MIRObject mirObject) {
        return null;
    }

    @Override
    public ProfiledObject getClassifier(ProfiledObject obj) throws MIRException {
        return null;
    }

    @Override
    public ProfiledObject getDataPackage(ProfiledObject obj) throws MIRException {
        return null;
    }

    /**
     * A model object is matched to its profiler by its model id and a content object by its object
     * id, the same pairing iterate uses between root contents and models. Any other object type,
     * or a model without a profiler, gives false.
     */
    @Override
    public boolean isConnection(ProfiledObject obj) throws MIRException {
        CsvModelProfiler mp = null;
        ObjectDefinition objDef = obj.getObjectDefinition();
        if(CsvUtil.isModel(objDef)) {
            mp = modelProfilers.get(objDef.getModelId());
        }
        else if(CsvUtil.isContent(objDef)) {
            mp = modelProfilers.get(objDef.getObjectId());
        }

        if(mp != null) {
            return mp.getModelInfo().isConnection();
        }

        return false;
    }

    @Override
    public boolean isCaseSensitive(ProfiledObject obj) throws MIRException {
        return false;
    }

    @Override
    public boolean isTemporary(ProfiledObject obj) throws MIRException {
        return false;
    }

    /**
     * Maps the model's numeric store type from its ModelInfo row: 0 relational, 1 OLAP, 2 file, 3
     * logical, 4 report. Any other value, or a model without a profiler, returns null.
     */
    @Override
    public StoreType getStoreType(ProfiledObject obj) throws MIRException {
        CsvModelProfiler mp = null;
        ObjectDefinition objDef = obj.getObjectDefinition();
        if(CsvUtil.isModel(objDef)) {
            mp = modelProfilers.get(objDef.getModelId());
        }
        else if(CsvUtil.isContent(objDef)) {
            mp = modelProfilers.get(objDef.getObjectId());
        }

        if(mp != null) {
            int storeType = mp.getModelInfo().getStoreType();
            if(storeType == 0) return StoreType.RELATIONAL;
            else if(storeType == 3) return StoreType.LOGICAL;
            else if(storeType == 2) return StoreType.FILE;
            else if(storeType == 1) return StoreType.OLAP;
            else if(storeType == 4) return StoreType.REPORT;
        }
        return null;
    }

    /**
     * Resolves the model the same way as isConnection and returns its system type, or null.
     */
    @Override
    public String getSystemType(ProfiledObject obj) throws MIRException {
        CsvModelProfiler mp = null;
        ObjectDefinition objDef = obj.getObjectDefinition();
        if(CsvUtil.isModel(objDef)) {
            mp = modelProfilers.get(objDef.getModelId());
        }
        else if(CsvUtil.isContent(objDef)) {
            mp = modelProfilers.get(objDef.getObjectId());
        }

        if(mp != null) {
            return mp.getModelInfo().getSystemType();
        }

        return null;
    }

    @Override
    public ProfiledObject getReportItemParent(ProfiledObject obj) throws MIRException {
        return null;
    }

    @Override
    public void setSkipOverOlapModels(boolean skipOverOlapModels) {
    }

    /**
     * Unlike isConnection, always finds the profiler by the object's model id. Returns null when
     * either the profiler or the object is not found.
     */
    @Override
    public String getNativeId(ProfiledObject obj) throws MIRException {
        String nativeId = null;
        ObjectDefinition objDef = obj.getObjectDefinition();
        CsvModelProfiler mp = modelProfilers.get(objDef.getModelId());
        if(mp != null) {
            CsvObject csvObj = mp.getObject(objDef);
            if(csvObj != null) {
                nativeId = csvObj.getNativeId();
            }
        }
        return nativeId;
    }

    @Override
    public void setRootProfile(int rootIdx) throws MIRException {
        //Ignoring.
    }

    @Override
    public ProfiledObject getSynonymTargetSchema(ProfiledObject obj) throws MIRException {
        return null;
    }

    /**
     * Resolves the model like isConnection and returns the checksum from its model info, or null.
     */
    @Override
    public String getChecksum(ProfiledObject obj) throws MIRException {
        CsvModelProfiler mp = null;
        ObjectDefinition objDef = obj.getObjectDefinition();
        if(CsvUtil.isModel(objDef)) {
            mp = modelProfilers.get(objDef.getModelId());
        }
        else if(CsvUtil.isContent(objDef)) {
            mp = modelProfilers.get(objDef.getObjectId());
        }

        if(mp != null) {
            return mp.getModelInfo().getChecksum();
        }
        return null;
    }

    @Override
    public void setOptions(ProfilerOptions options) {
        this.options = options;
        // A null argument sets skipLineage back to false.
        skipLineage = options != null && options.isSkipLineage();
    }

    /**
     * Reuses the profiler already registered for the model id, so a duplicate id in ModelInfo.csv
     * keeps the first one. Returns null when rootDir has no subdirectory named by the id, for
     * example "4" for model id 4.
     */
    private CsvModelProfiler createModelProfiler(CsvModelInfo modelInfo) throws MIRException {
        CsvModelProfiler mp = modelProfilers.get(modelInfo.getModelId());
        if(mp == null) {
            int modelId = modelInfo.getModelId();
            File modelDir = new File(rootDir, String.valueOf(modelId));
            if(modelDir.exists() && modelDir.isDirectory()) {
                mp = new CsvModelProfiler(modelDir, modelInfo, profileLinks, options);
            }
        }
        return mp;
    }
}
