package MITI.sdk.profiles.impl.memory.simple;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.messages.MIRProfiler.PRFLR;
import MITI.messages.MIRProfilerPartnerSDK.PPSDK;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.profiles.ProfileLinkProcessor;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.stitching.Stitching;
import MITI.stitching.memory.Stitcher;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Multi-model profiler.
 *
 */
public class MultiModelProfiler
{
	/**
	 * The simple profiler implementation.
	 */
	private ProfilerSimpleImpl profilerImpl;
	
	/**
	 * The stitcher to use.
	 */
	private Stitcher stitcher;
	
	/**
	 * The aggregation link profiler.
	 */
	private AggregationLinkProfiler aggregationLinkProfiler;
	
	/**
	 * The sub-model profilers.
	 */
	private Map<MIRContent, SubModelProfiler> subModelProfilers = new LinkedHashMap<MIRContent, SubModelProfiler>();

	/**
	 * Construct.
	 * @param profilerImpl the profiler implementation
	 * @param profiledObjectOfInterest the root profiled object
	 * @throws MIRException if an error occurs 
	 */
	public MultiModelProfiler(ProfilerSimpleImpl profilerImpl, ProfiledObject profiledObjectOfInterest) throws MIRException
	{
		this.profilerImpl = profilerImpl;
		this.stitcher = new Stitcher(profilerImpl.getCache());
		
		// The root link has no source, and no supplier connections are given. So processChildren
		// never prunes in this walk.
		this.aggregationLinkProfiler = new AggregationLinkProfiler(this, null, profiledObjectOfInterest, null);
	}

	/**
	 * Get the profiler options.
	 * @return the profiler options
	 */
	public ProfilerOptions getOptions()
	{
		return profilerImpl.getOptions();
	}

	/**
	 * Get the profiler.
	 * @return the profiler.
	 */
	protected ProfilerImpl getProfiler()
	{
		return profilerImpl;
	}

	/**
	 * Get the stitcher.
	 * @return the stitcher
	 */
	protected Stitcher getStitcher()
	{
		return stitcher;
	}
	
	public void addSubModelProfiler(MIRContent mirContent, ProfiledObject source, ProfiledObject dest) throws MIRException
	{
		/* Return if sub-model profiler already exists */
		if (subModelProfilers.containsKey(mirContent))
		{
			return;
		}
		
		/* Add new submodel profiler */
		SubModelProfiler subModelProfiler = new SubModelProfiler(this, mirContent, source, dest);
		// LinkedHashMap keeps discovery order, which sortSubModelIterators preserves within each
		// group.
		subModelProfilers.put(mirContent, subModelProfiler);
	}
	
	public SubModelProfiler getSubModelProfiler(MIRContent mirContent)
	{
		return subModelProfilers.get(mirContent);
	}
	
	/**
	 * Iterate through the multi-modal model.
	 * 
	 * @param processor the profile link processor
	 * @throws MIRException if an error occurs
	 */
	public void iterate(ProfileLinkProcessor processor) throws MIRException
	{
		/* iterate */
		aggregationLinkProfiler.iterate(processor);
		
		/* Find suppliers */
		for (SubModelProfiler subModelProfiler : subModelProfilers.values())
		{
			MIRContent mirContent = subModelProfiler.getContent();
			for (MIRConnection conn : mirContent.getClientOfConnections())
			{
				/* Only record suppliers which are profiled as well */
				MIRContent supplier = conn.getSupplierStoreContent();
				SubModelProfiler supplierProfiler = getSubModelProfiler(supplier);
				// Only profiled suppliers are recorded. So every supplier in getSuppliers has a
				// profiler, which detectLoops and the stitching loop rely on.
				if (supplierProfiler == null)
					continue;
				
				/* Otherwise record supplier */
				subModelProfiler.addSupplier(conn);
			}
		}

		/* Print some debug informations */
		printConnectionStatistics();
		// Loop detection here only feeds the debug log. Only the first loop per start model is
		// searched.
		printLoopStatistics(detectLoops(true));
		
		/* Sort iterators */
		List<SubModelProfiler> subModelProfilers = sortSubModelIterators();

		ProfilerOptions profilerOptions = getOptions();
		boolean skipLineage = false;
		// The cache size defaults to 10 models when no options are set.
		int cacheSize = 10;
		if (profilerOptions != null)
		{
			skipLineage = profilerOptions.isSkipLineage();
			cacheSize = profilerOptions.getCacheSize();
		}

		/* Define model iterator order as string */
		StringBuffer orderString = new StringBuffer();
		int pos = 0;
		for (SubModelProfiler bIter : subModelProfilers)
		{
			MIRContent mirContent = bIter.getContent();
			
			if (pos != 0)
				orderString.append(",");
			
			pos++;

			orderString.append("[").append(mirContent.getName());
			orderString.append("(").append(mirContent.getNativeType()).append(")]");

			// pos is incremented before the check, so 31 names are written before "...". The "..."
			// is added even when there are exactly 31 models.
			if (pos > 30)
			{
				orderString.append("...");
				break;
			}
		}

		/* Log iterator order */
		PRFLR.MSG_ITERATORS_ORDER.log(orderString.toString());
		
		/* Iterate over submodel profiler */
		int index = 0;
		// Bundles are loaded, processed and unloaded one at a time, in sorted order, so only one
		// model is loaded during this pass.
		for (SubModelProfiler bIter : subModelProfilers)
		{
			PRFLR.MSG_START_ITERATING_MODEL.log("(" + index + ") " + bIter.toString());

			/* Load bundle */
			bIter.load();
			
			/* Perform aggregation, reference and lineage iteration */
			bIter.processAggregationLinks(processor);
			bIter.processReferenceLinks(processor);
			
			if (!skipLineage)
				bIter.processLineageLinks(processor);
			
			/* Unload bundle */
			bIter.unload();
			
			index++;
		}

		/* Stitch connected models and process deferred lineage */
		if (!skipLineage)
		{
			ProfilerModelCache cache = new ProfilerModelCache(cacheSize);
			
			for (SubModelProfiler subModelProfiler : subModelProfilers)
			{
				MIRContent mirContent = subModelProfiler.getContent();
				
				List<MIRConnection> suppliers = subModelProfiler.getSuppliers();
				// Models without suppliers need no stitching and are not loaded again.
				if (!suppliers.isEmpty())
				{
					/* Load model */
					cache.load(subModelProfiler);

					PPSDK.DBG_STITCHING_MODEL.log(mirContent.getName());

					/* Loop through all suppliers */
					for (MIRConnection supplierPort : suppliers)
					{
						/* Get the supplier store content */
						MIRStoreContent supplierStoreContent = supplierPort.getSupplierStoreContent();
						
						/* Skip connections to the model itself */
						if (supplierStoreContent == mirContent)
							continue;
						
						/* Find supplier submodel profiler */
						SubModelProfiler supplierBundle = getSubModelProfiler(supplierStoreContent);

						/* Load supplier */
						cache.loadSupplier(supplierBundle);

						try
						{
							PPSDK.DBG_STITCHING_MODEL_CONNECTION.log(mirContent.getName(), supplierPort.getName());
							
							/* Stitch the supplier connection and lineage */
							Stitching stitching = getStitcher().matchModels(mirContent, supplierPort, supplierStoreContent);
							
							/* Deferred lineage on connection */
							if (stitching != null)
							{
								subModelProfiler.processDeferredLineageLinks(supplierPort, stitching, supplierBundle, processor);
							}
						}
						catch (MIRException e)
						{
							PRFLR.ERR_STITCHING_ERROR.log(e, mirContent.getName(), e.getMessage());
						}
						
						/* Unload supplier */
						cache.unloadSupplier(supplierBundle);
					}
					
					/* Unload the model */
					cache.unload(subModelProfiler);
				}
			}
			
			// All models still cached are released once stitching is finished.
			cache.clear();
		}
	}
	
	/**
	 * Sort the submodel profilers: those without suppliers first.
	 * 
	 * @return the sorted submodel profiler list
	 */
	private List<SubModelProfiler> sortSubModelIterators()
	{
		/* Sorted submodels list */
		List<SubModelProfiler> sortedBundles = new LinkedList<SubModelProfiler>();
		
		/* First using sub models not using suppliers (Base) */
		for (SubModelProfiler subModelProfiler : subModelProfilers.values())
		{
			// This is a two-pass partition, not a dependency sort. Models without suppliers come
			// first, then the rest, each group in registration order.
			if (subModelProfiler.getSuppliers().isEmpty())
				sortedBundles.add(subModelProfiler);
		}

		/* Then using other sub models */
		for (SubModelProfiler subModelProfiler : subModelProfilers.values())
		{
			if (!subModelProfiler.getSuppliers().isEmpty())
				sortedBundles.add(subModelProfiler);
		}
		
		/* Return list */
		return sortedBundles;
	}
	
	/**
	 * Dump profiler connection statistics.
	 */
	private void printConnectionStatistics()
	{
		/* Compute overall number of connections */
		long connectionCount = 0;
		for (SubModelProfiler subModelProfiler : subModelProfilers.values())
		{
			connectionCount += subModelProfiler.getSuppliers().size();
		}
		
		/* Log detected connections */
		BLIB.DBG_DEBUG.log("Detected " + connectionCount + " Connection(s) among " + subModelProfilers.size() + " models.");

		/* Log average connections per model */
		double averageConnectionSize = (double) connectionCount / (double) subModelProfilers.size();
		DecimalFormat formatter = new DecimalFormat("0.0");
		// UP rounds away from zero, so 1.21 is shown as "1.3".
		formatter.setRoundingMode(RoundingMode.UP);
		BLIB.DBG_DEBUG.log("Average count of connections per model: " + formatter.format(averageConnectionSize));
	}
	
	/**
	 * Dump profiler loop statistics.
	 * Log detected loops and count per size.
	 * @param loopMap the list of loops
	 */
	private void printLoopStatistics(Map<String, List<MIRContent>> loopMap)
	{
		/* Print loop statistics */
		if (!loopMap.isEmpty())
		{
			/* Log detected loops */
			BLIB.DBG_DEBUG.log("Detected " + loopMap.size() + " loop(s) among " + subModelProfilers.size() + " models.");
			
			/* Create count per size */
			Map<Long, Long> countPerSize = new HashMap<Long, Long>();
			for (List<MIRContent> loop : loopMap.values())
			{
				// Loops are grouped by the number of models they contain.
				long size = loop.size();
				Long count = countPerSize.get(size);
				if (count == null)
				{
					countPerSize.put(size, 1l);
				}
				else
				{
					countPerSize.put(size, count + 1l);
				}
			}
			
			/* Log count per size */
			for (Long size : countPerSize.keySet())
			{
				Long count = countPerSize.get(size);
				BLIB.DBG_DEBUG.log("Detected " + count + " loop(s) of size " + size);
			}
		}
		else
		{
			BLIB.DBG_DEBUG.log("Detected no loops");
		}
	}
	
	/**
	 * Detect loops in profiled bundles (models).
	 * 
	 * @param onlyFirstLoop all loops or only the first one
	 * @return a list of MIRContent loops
	 */
	private Map<String, List<MIRContent>> detectLoops(boolean onlyFirstLoop)
	{
		/* Detect loops */
		Map<String, List<MIRContent>> loops = new HashMap<String, List<MIRContent>>();
		for (SubModelProfiler subModelProfiler : subModelProfilers.values())
		{
			/* Detect and collect loops */
			List<List<MIRContent>> detectedLoops = detectLoops(subModelProfiler, onlyFirstLoop);
			for (List<MIRContent> loop : detectedLoops)
			{
				// Keying by the sorted id list stores a cycle found from several start models
				// once. For example, [7, 3] and [3, 7] share the key "[3, 7]".
				loops.put(computeLoopIdentifier(loop), loop);
			}
		}
		
		/* Return the detected loops */
		return loops;
	}
	
	/**
	 * Compute the loop identifier
	 * Identifier is the sorted list of model object ids.
	 * Used to test loop identity.
	 * 
	 * @param loop the loop whose unique identifier should be computed
	 * @return the loop identifier
	 */
	private String computeLoopIdentifier(List<MIRContent> loop)
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (MIRContent model : loop)
			ids.add(model.getObjectId());
		// Sorting makes the key independent of where the cycle was entered and in which order.
		Collections.sort(ids);
		return ids.toString();
	}
	
	/**
	 * Detect loops starting at the given sub model profiler.
	 * 
	 * @param subModelProfiler the starting sub model profiler.
	 * @param onlyFirstLoop indicates if only the first loop shall be retrieved
	 * @return the detected model loops
	 */
	private List<List<MIRContent>> detectLoops(SubModelProfiler subModelProfiler, boolean onlyFirstLoop)
	{
		/* Get the sub model profiler content */
		MIRContent mirContent = subModelProfiler.getContent();
		
		/* Create the list and stack for loop finding */
		List<List<MIRContent>> loops = new LinkedList<List<MIRContent>>();
		Stack<MIRContent> path = new Stack<MIRContent>();
		
		/* Push first model (start model) */
		path.push(mirContent);
		// The path starts with the start model, so a supplier chain leading back to it is reported
		// as a loop.
		detectLoops(mirContent, path, loops, onlyFirstLoop);
		
		/* Pop root model */
		path.pop();
		
		/* Return detected loops */
		return loops;
	}
	
	/**
	 * Detect loops, low-level recursion over the suppliers.
	 * 
	 * @param testContent the content for which the supplier list is to be iterated
	 * @param path the path to the top-level model
	 * @param loops the detected loops
	 * @param onlyFirstLoop indicates if only the first loop shall be retrieved
	 */
	private void detectLoops(MIRContent testContent, Stack<MIRContent> path, List<List<MIRContent>> loops, boolean onlyFirstLoop)
	{
		SubModelProfiler subModelProfiler = getSubModelProfiler(testContent);
		for (MIRConnection conn : subModelProfiler.getSuppliers())
		{
			/* Get the supplier */
			MIRStoreContent supplier = conn.getSupplierStoreContent();
			
			/* If supplier is not in path, increase recursion, else create loop */
			if (!path.contains(supplier))
			{
				path.push(supplier);
				detectLoops(supplier, path, loops, onlyFirstLoop);
				path.pop();
			}
			else
			{
				/* Detected a loop; create separate path list and store in loops  */
				loops.add(new ArrayList<MIRContent>(path.subList(path.indexOf(supplier), path.size())));
			}
			
			/* If the only the first loop is to be detected, return */
			if (!loops.isEmpty() && onlyFirstLoop)
				break;
		}
	}
}
