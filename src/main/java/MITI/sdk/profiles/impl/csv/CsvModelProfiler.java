package MITI.sdk.profiles.impl.csv;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.profiles.AggregationProfileLink;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfileLinkProcessor;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ProfilerFactory;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;

/**
 * Streams one model's CSV export into a ProfileLinkProcessor. Objects are walked depth-first and
 * emitted as aggregation links. A reference link is emitted once both of its ends have been
 * processed. Lineage is replayed in a separate pass.
 */
public class CsvModelProfiler
{
    private File dir;
    private int modelId;
    private MIRProfile profile;
    private CsvObject rootObject;
    private CsvModelInfo modelInfo;
    private CsvProfileLinks profileLinks;
    
    private Map<ObjectIdentifier, List<CsvReference>> forwardReferences;
    private Map<ObjectIdentifier, List<CsvReference>> reverseReferences;
    
    /**
     * Holds the objects on the current walk path plus the root. Each object is registered before
     * it is processed and removed once its subtree is done.
     */
    private Map<ObjectIdentifier, CsvObject> objectsById = new TreeMap<ObjectIdentifier, CsvObject>();
    /**
     * One reader per entity. getNextChild looks readers up here by child entity.
     */
    private Map<MIRProfileEntity, CsvObject.Reader> objectReadersMap = new HashMap<MIRProfileEntity, CsvObject.Reader>();
    private Queue<CsvObject.Reader> objectReaders = new LinkedList<CsvObject.Reader>();
    private List<CsvReference.Reader> referenceReaders = new LinkedList<CsvReference.Reader>();
    private Map<MIRProfileEntity, CsvReference.Reader> referenceReadersMap = new HashMap<MIRProfileEntity, CsvReference.Reader>();
    private CsvLineage.Reader lineageReader;
    private CsvLineage.Reader lineageSummaryReader;
    /**
     * The sequence number the next child row must carry. A row is taken as a child only when its
     * SequenceNumber equals this value, so rows must follow the walk order.
     */
    private long sequence;
    
    private Map<MIRProfileEntity, Set<MIRProfileEntity>> entityChildren;
    /**
     * Reference files for these entities are not loaded into memory by load(). They are streamed
     * after the object walk. Insertion order is kept and duplicates are dropped.
     */
    private Set<MIRProfileEntity> postponeEntityReferences = new LinkedHashSet<MIRProfileEntity>();

    private List<CsvObject> contents;
    
    private boolean skipLineage = false;        // skip all lineage when true
    private boolean skipSummaryLineage = false; // skip summary lineage when true
    private boolean skipDetailedLineage = false;// skip detailed lineage when true
    
    public CsvModelProfiler(File dir, CsvModelInfo modelInfo, CsvProfileLinks profileLinks, ProfilerOptions options) throws MIRException
    {

        this.dir = dir;
        this.modelInfo = modelInfo;
        this.modelId = modelInfo.getModelId();
        this.profile = ProfilerFactory.getProfile(modelInfo.getProfileId());
        this.profileLinks = profileLinks;
        
        List<MIRProfileEntity> postponedEntRefs = null;
        if(options != null)
        {
        	skipLineage = options.isSkipLineage();
        	skipSummaryLineage = options.isSkipSummaryLineage();
        	skipDetailedLineage = options.isSkipDetailedLineage();
        	if(options instanceof CsvProfilerOptions)
            {
        		CsvProfilerOptions csvOptions = (CsvProfilerOptions) options;
        		postponedEntRefs = csvOptions.getPostponedEntityReferences();
            }
        }
        
        // get postponed entities for profile
        if(postponedEntRefs != null)
        {
        	for(MIRProfileEntity entity:postponedEntRefs)
            {
            	// Null entries and entities of another profile are ignored. The profile is
            	// compared by identity.
            	if(entity != null && entity.getProfile() == this.profile)
            	{
            		this.postponeEntityReferences.add(entity);
            	}
            }
        }
        
        this.rootObject = null;
        this.entityChildren = CsvUtil.buildProfileChildren(profile);
        this.forwardReferences = new TreeMap<ObjectIdentifier, List<CsvReference>>();
        this.reverseReferences = new TreeMap<ObjectIdentifier, List<CsvReference>>();
    }

    public void load() throws MIRException
    {
        final String REFERENCE_LINKS = "ReferenceLinks_";
        final String LINEAGE_LINKS = "LineageLinks";
        final String LINEAGE_SUMMARY_LINKS = "LineageSummaryLinks";
        
        BLIB.DBG_DEBUG.log("Loading model " + modelId + " with profile '" + profile.getName() + "'");
        
        // The file name alone decides each file's role. Files come in listFiles order.
        for(File file : dir.listFiles())
        {
            String name = file.getName();
            if(name.endsWith(".csv"))
            {
                CsvObject.Reader objReader;
                
                // The prefix is the name without its last extension. For example,
                // "ReferenceLinks_Foo.csv" gives "ReferenceLinks_Foo" and then the entity name
                // "Foo".
                int i = name.lastIndexOf(".");
                String prefix = name.substring(0, i);
                if(prefix.startsWith(REFERENCE_LINKS))
                {
                    CsvReference.Reader refReader;                    

                    prefix = prefix.substring(REFERENCE_LINKS.length()); 
                    MIRProfileEntity entity = profile.getProfileEntity(prefix);
                    
                    if(entity != null)
                    {
                        refReader = new CsvReference.Reader(file, modelId, entity);
                        
                        this.referenceReaders.add(refReader);
                        this.referenceReadersMap.put(entity, refReader);
                        
                        // Non-postponed reference files are read fully into both indices now.
                        // Postponed ones keep their reader for iteratePostponedReferences.
                        if(this.postponeEntityReferences.contains(entity) == false)
                        {
                            loadReferenceLinks(refReader);
                        }
                    }
                }
                else if(prefix.equals(LINEAGE_LINKS) && skipLineage == false && skipDetailedLineage == false )
                {
                    this.lineageReader = new CsvLineage.Reader(file, modelId, false);
                }
                else if(prefix.equals(LINEAGE_SUMMARY_LINKS) && skipLineage == false && skipSummaryLineage == false)
                {
                    this.lineageSummaryReader = new CsvLineage.Reader(file, modelId, true);
                }
                else
                {
                    MIRProfileEntity entity = profile.getProfileEntity(prefix);
                    if(entity != null)
                    {
                        objReader = new CsvObject.Reader(file, modelId, entity);
                        objectReaders.add(objReader);
                        objectReadersMap.put(entity, objReader);
                    }
                    else
                    {
                        BLIB.DBG_DEBUG.log("No profile entity found for file: " + file);
                    }
                }
            }
        }
        
        BLIB.DBG_DEBUG.log("Building reference links");
    }
    
    private void registerObject(CsvObject object)
    {
        objectsById.put(object.getObjectDefinition(), object);
    }
    
    private void deregisterObject(CsvObject object)
    {
        objectsById.remove(object.getObjectDefinition());
    }

    public CsvObject getObject(ObjectIdentifier identifier)
    {
        return objectsById.get(identifier);
    }
    
    /**
     * Lazily picks the root: the head row of the first reader that has no parent or is a model
     * object. That row is popped and registered, so later calls return the cached root. If nothing
     * matches or a read fails, null is returned and the search runs again on the next call.
     */
    public CsvObject getRootObject()
    {
        if(rootObject == null)
        {
            try
            {
                for(CsvObject.Reader reader : objectReaders)
                {
                    CsvObject obj = reader.peek();
                    if(obj == null)
                    {
                        continue;
                    }
                    ObjectIdentifier parent = obj.getParent();
                    boolean isModel = CsvUtil.isModel(obj.getObjectDefinition());
                    if(parent == null || isModel)
                    {
                        rootObject = obj;
                        registerObject(rootObject);
                        reader.pop();
                        break;
                    }
                }
            }
            catch(MIRException e)
            {
                BLIB.DBG_DEBUG.log("Error reading root object: " + e.getMessage(), e);
            }
        }
        return rootObject;
    }
    
    /**
     * Drains the reader, indexing every reference by source and by destination.
     */
    private void loadReferenceLinks(CsvReference.Reader refReader) throws MIRException
    {
        if(refReader != null)
        {
            CsvReference reference = null;
            while((reference = refReader.peek()) != null)
            {
                refReader.pop();
                buildForwardReferences(reference);
                buildReverseReferences(reference);
            }
        }
    }
    
    public MIRProfile getProfile()
    {
        return this.profile;
    }

    public CsvModelInfo getModelInfo()
    {
        return this.modelInfo;
    }

    /**
     * A reference with a null source is not indexed forward, so it can only be emitted through the
     * reverse index.
     */
    private void buildForwardReferences(CsvReference reference)
    {
        ObjectIdentifier key = reference.getSrc();
        if(key != null)
        {
            List<CsvReference> value = forwardReferences.get(key);
            if(value == null)
            {
                value = new LinkedList<CsvReference>();
                forwardReferences.put(key, value);
            }
            value.add(reference);
        }
    }
    
    private void buildReverseReferences(CsvReference reference)
    {
        ObjectIdentifier key = reference.getDst();
        if(key != null)
        {
            List<CsvReference> value = reverseReferences.get(key);
            if(value == null)
            {
                value = new LinkedList<CsvReference>();
                reverseReferences.put(key, value);
            }
            value.add(reference);
        }
    }

    /**
     * Order: the root's own link, then children depth-first, then postponed references, then a
     * check for unread rows. The first child is expected to carry the root's sequence plus one.
     */
    public void iterate(ProfiledObject object, CsvObject parentObj, ProfileLinkProcessor processor, Set<ObjectIdentifier> processedKeys) throws MIRException
    {
    	BLIB.DBG_DEBUG.log("Iterating model: " + this.modelInfo.getModelId());
    	
        CsvObject csvObj = getObject(object.getObjectDefinition());
        
        AggregationProfileLink link = CsvUtil.createAggregationLink(parentObj, csvObj, profileLinks);
        registerObject(csvObj);
        
        processor.process(link);
        
        processedKeys.add(object.getObjectDefinition());
        setSequence(csvObj.getSequence()+1);

        iterateChildren(csvObj, processor, processedKeys);
        
        deregisterObject(csvObj);
        // Any reference still indexed has an end that was never reached. It is discarded here, not
        // emitted.
        forwardReferences.clear();
        reverseReferences.clear();
        
        iteratePostponedReferences(processor, processedKeys);
        
        checkReaders();
    }
    
    /**
     * Only the head row of each child-entity reader is considered, so each file must list its rows
     * in walk order. Returns null when no head row has this parent and the expected sequence,
     * which ends the parent's child loop.
     */
    private CsvObject getNextChild(CsvObject object, Set<MIRProfileEntity> childEntities, Set<ObjectIdentifier> processedKeys) throws MIRException
    {
        for(MIRProfileEntity childEntity:childEntities)
        {
            CsvObject child = null;
            CsvObject.Reader reader = objectReadersMap.get(childEntity);
            if(reader == null)
            {
                continue;
            }
            
            child = reader.peek();
            if(child != null)
            {
                ObjectIdentifier parent = child.getParent();
                if( parent != null && parent.equals(object.getObjectDefinition()) &&
                    child.getSequence() == sequence )
                {
                    reader.pop();
                    return child;
                }
            }
        }
        return null;
    }

    private void iterateChildren(CsvObject parent, ProfileLinkProcessor processor, Set<ObjectIdentifier> processedKeys) throws MIRException
    {
        MIRProfileEntity profileEntity = parent.getEntity();
        Set<MIRProfileEntity> childEntities = entityChildren.get(profileEntity);
        
        CsvObject child;
        while( (child = getNextChild(parent, childEntities, processedKeys)) != null)
        {
        	ObjectDefinition od = child.getObjectDefinition();
        	AggregationProfileLink link = CsvUtil.createAggregationLink(parent, child, profileLinks);
            registerObject(child);
            processor.process(link);
            print(link);
            // Sequence numbers run in pre-order. The next row taken, whether the first grandchild
            // or the next sibling, must carry the incremented value.
            sequence++;
            processedKeys.add(od);

            // Content objects are collected for getContents. The list stays null when none are
            // found.
            if(CsvUtil.isContent(child.getObjectDefinition()))
            {
                addContent(child);
            }
            
            // References are emitted before descending. A reference whose other end comes later in
            // the walk is emitted when that object is reached.
            iterateReferences(child, processor, processedKeys);
            iterateChildren(child, processor, processedKeys);
            deregisterObject(child);
        }
    }
    
    private void addContent(CsvObject child)
    {
        if(contents == null)
        {
            contents = new LinkedList<CsvObject>();
        }
        contents.add(child);
    }
    
    /**
     * Logs only when the sequence is a multiple of 100000, to keep debug output small.
     */
    private void print(ProfileLink link)
    {
        if(sequence % 100000 == 0)
        {
            ProfiledObject src = link.getSourceNode();
            ProfiledObject dst = link.getDestinationNode();
            
            String srcs = (src != null) ? src.toString():"null";
            String dsts = (dst != null) ? dst.toString():"null";
            
            BLIB.DBG_DEBUG.log("Processed link: " + sequence + " " + srcs + " -> " + dsts);
        }
    }
    
    /**
     * Emits each indexed reference touching src whose other end is already in processedKeys, and
     * marks it processed. Processed references are then removed from both indices, so each one is
     * emitted at most once.
     */
    private void iterateReferences(CsvObject src, ProfileLinkProcessor processor, Set<ObjectIdentifier> processedKeys) throws MIRException
    {
        List<CsvReference> processedRefs = new LinkedList<CsvReference>();
        
        List<CsvReference> forwardList = forwardReferences.get(src.getObjectDefinition());
        if(forwardList != null)
        {
            for(CsvReference reference : forwardList)
            {
                // If dst is not processed yet, the reference stays indexed and is emitted from the
                // reverse list when dst is walked.
                if(reference.isProcessed() == false && processedKeys.contains(reference.getDst()))
                {
                    processor.process(CsvUtil.createReferenceLink(src.getObjectDefinition(), reference.getDst(), reference, profileLinks));
                    reference.setProcessed();
                }
                
                if(reference.isProcessed())
                {
                    processedRefs.add(reference);
                }
            }
        }
        
        List<CsvReference> reverseList = reverseReferences.get(src.getObjectDefinition());
        if(reverseList != null)
        {
            for(CsvReference reference : reverseList)
            {
                if(reference.isProcessed() == false && processedKeys.contains(reference.getSrc()))
                {
                    processor.process(CsvUtil.createReferenceLink(reference.getSrc(), src.getObjectDefinition(), reference, profileLinks));
                    reference.setProcessed();
                }
                
                if(reference.isProcessed())
                {
                    processedRefs.add(reference);
                }
            }
        }
        
        // Removal runs after both loops so the lists are not modified while they are being
        // iterated.
        for(CsvReference reference : processedRefs)
        {
            forwardList = forwardReferences.get(reference.getSrc());
            if(forwardList != null)
            {
                forwardList.remove(reference);
                if(forwardList.isEmpty())
                {
                    forwardReferences.remove(reference.getSrc());
                }
            }
            
            reverseList = reverseReferences.get(reference.getDst());
            if(reverseList != null)
            {
                reverseList.remove(reference);
                if(reverseList.isEmpty())
                {
                    reverseReferences.remove(reference.getDst());
                }
            }
        }
    }
    
    private void iteratePostponedReferences(ProfileLinkProcessor processor, Set<ObjectIdentifier> processedKeys) throws MIRException
    {
        for(MIRProfileEntity ent:this.postponeEntityReferences)
        {
            iteratePostponedReferences(processor, ent, referenceReadersMap.get(ent), processedKeys);
        }
    }
    
    /**
     * Streams postponed references after the walk. A reference is emitted only when both ends were
     * processed; otherwise it is dropped. An entity with no reference file has a null reader and
     * is skipped.
     */
    private void iteratePostponedReferences(ProfileLinkProcessor processor, MIRProfileEntity ent, CsvReference.Reader refReader, Set<ObjectIdentifier> processedKeys) throws MIRException
    {
        if(refReader != null)
        {
            BLIB.DBG_DEBUG.log("processing model: " + this.modelInfo.getModelId() + " postponed references: " + ent.getName());
            
            CsvReference reference = null;
            while((reference = refReader.peek()) != null)
            {
                refReader.pop();
                
                ObjectIdentifier src = reference.getSrc();
                ObjectIdentifier dst = reference.getDst();
                
                if(processedKeys.contains(src) && processedKeys.contains(dst))
                {
                    processor.process(CsvUtil.createReferenceLink(src, dst, reference, profileLinks));
                }
            }
        }
    }

    /**
     * Detailed lineage comes first, then summary lineage. Either reader is null when its file was
     * absent or skipped.
     */
    public void iterateLineage(CsvObject root, ProfileLinkProcessor processor) throws MIRException
    {
        iterateLineage(root, lineageReader, processor);
        iterateLineage(root, lineageSummaryReader, processor);
    }
    
    private void iterateLineage(CsvObject root, CsvLineage.Reader lineageReader, ProfileLinkProcessor processor) throws MIRException
    {
        if(lineageReader != null)
        {
            BLIB.DBG_DEBUG.log("processing lineage for model: " + this.modelInfo.getModelId());
            
            CsvLineage lineage = null;
            while((lineage = lineageReader.peek()) != null)
            {
                // Every lineage row is emitted, whether or not its ends were walked.
                lineageReader.pop();
                ObjectIdentifier src = lineage.getSource();
                ObjectIdentifier dst = lineage.getDestination();
                ProfileLink.LINK_TYPE type = lineage.getType();
                processor.process(CsvUtil.createLineageLink(src, dst, type, lineage.getDatabaseOperation(), lineage.getTransformation(), buildTransformationModel(root, type)));
            }
            
            // The reader is closed once drained. A close failure does not stop the summary pass.
            try
            {
            	lineageReader.close();
            }
            catch(Exception e)
            {
            	
            }
        }
    }

    /**
     * Returns object id 1 of this model for the listed lineage types, but only when the root and
     * parentObj have the element types tested here. Otherwise returns null.
     */
    private ObjectIdentifier buildTransformationModel(CsvObject parentObj, ProfileLink.LINK_TYPE type)
    {
    	ObjectIdentifier id = null;
    	
    	if(rootObject != null && rootObject.getEntity().getElementType() == 258 && parentObj != null && parentObj.getEntity().getElementType() == 283)
    	{
    		switch(type)
    		{
	    		case DATA_LINEAGE:
	    		case CONTROL_LINEAGE:
	    		case SUMMARY_LINEAGE:
	    		case SUMMARY_CONTROL_LINEAGE:
	    		case STITCHING:
	    		case SEMANTIC_LINK:
	    			id = new ObjectIdentifier(this.modelId, 1);
	    			break;
				default:
					id = null;
					break;
    		}
    	}
    	
    	return id;
    }
    
    /**
     * Only logs leftover object rows; it does not fail.
     */
    public void checkReaders() throws MIRException
    {
        for(CsvObject.Reader reader : objectReaders)
        {
            CsvObject obj = reader.peek();
            if(obj != null)
            {
                BLIB.DBG_DEBUG.log("Objects remaining in file: " + reader.toString());
            }
        }
    }

    public void setSequence(long sequence)
    {
        this.sequence = sequence;
    }

    public List<CsvObject> getContents()
    {
        return contents;
    }

    /**
     * Each close failure is logged and the loop goes on, so every reader gets a close attempt.
     * Lineage readers are closed in iterateLineage.
     */
    public void close()
    {
        for(CsvObject.Reader reader : objectReaders)
        {
            try
            {
                reader.close();
            }
            catch(Exception e)
            {
                BLIB.DBG_DEBUG.log(e);
            }
        }

        for(CsvReference.Reader reader : referenceReaders)
        {
            try
            {
                reader.close();
            }
            catch(Exception e)
            {
                BLIB.DBG_DEBUG.log(e);
            }
        }
    }
}
