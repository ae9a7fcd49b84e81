/*
 * Iterates the profile of one directory content model, queuing a tree iterator over its objects
 * and a link iterator over its lineage once the model is loaded. Loading and unloading go through
 * the owning MultiModelIterator's profiler and stitcher. Unloading waits until every client model
 * referencing this one has finished, tracked by a countdown. Before the link iterator runs,
 * loadNextIterator stitches this model to the supplier of each client-of connection, but only
 * after every such supplier is loaded. The results go to the link iterator and are dropped when it
 * completes.
 */
package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.messages.MIRProfiler.PRFLR;
import MITI.messages.MIRProfilerPartnerSDK.PPSDK;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.stitching.Stitching;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class DirectoryContentIterator extends QueuedIterators {
	/**
	 * Set by MultiModelIterator's depth-first sort so each iterator is placed once.
	 */
	boolean isVisited = false;
	@Override
	public String toString() {
		return "DirectoryContentIterator ["+dirContent.getName()+"]";
	}

	private MIRContent dirContent;
	private ProfiledObject root;
	/**
	 * unload does nothing while this is above zero.
	 */
	private int numConnectionModelsRemaining = 0; //number of clients of connections (children)
	/**
	 * True from a successful load until unload; MultiModelIterator and other content iterators
	 * read it directly.
	 */
	boolean isLoaded;
	/**
	 * Keyed by connection name: load puts null for each client-of connection, and loadNextIterator
	 * replaces it with a results iterator when stitching succeeds.
	 */
	private HashMap<String, StitchingResultsIterator> stitchingResults = new HashMap<String, StitchingResultsIterator>();
	private DirectoryContentLinkIterator linkIterator = null;
	private boolean isLineageProcessed = false;
	private MultiModelIterator multiModelIterator;
	/**
	 * Connections whose supplier belongs to a directory structure model, filled only when merging
	 * of external connections is off.
	 */
	private TreeSet<String> externalConnections = new TreeSet<String>();

	/*
	*  Summary of the model when it is skipped over instead of being iterated.
	*/
	private ModelSummary modelSummary = null;


	public DirectoryContentIterator(MIRContent dirContent,
			ProfiledObject model, ProfiledObject root,
			MultiModelIterator multiModelIterator) {
		super();
		this.dirContent = dirContent;
		setRoot(root);
		this.multiModelIterator = multiModelIterator;
	}

	public MIRContent getDirContent() {
		return dirContent;
	}

	public void setNumRefModelsRemaining(int numConnectionModelsRemaining) {
		this.numConnectionModelsRemaining = numConnectionModelsRemaining;
	}
	/**
	 * Decrements the client count and tries to unload at once; unload goes ahead only when the
	 * count is zero or below.
	 */
	public void referenceUnloaded (MIRContent connectionModel) throws MIRException {
		numConnectionModelsRemaining--;
		unload ();

	}
	/**
	 * Frees the stitching results, the link iterator, and the model held by stitcher and profiler;
	 * a call when not loaded, or while clients remain, does nothing.
	 */
	public void unload() throws MIRException {
		if (!isLoaded) {
			return;
		}

		if (numConnectionModelsRemaining > 0) {
			return;
		}
		
		PPSDK.DBG_FREEING_MODEL.log(new Object[]{dirContent.getName()});
		stitchingResults = new HashMap<String, StitchingResultsIterator>();
		linkIterator = null;
		multiModelIterator.getStitcher().unload(dirContent);
		multiModelIterator.getProfiler().unload(dirContent);
		isLoaded = false;

	}
	/**
	 * When already loaded, only the existing link iterator is queued again; the tree iterator is
	 * not rebuilt.
	 */
	public void load() throws MIRException {
		if (isLoaded) {
			if (linkIterator != null)
				super.addIterator(linkIterator);
			return;
		}
		ProfiledObject profiledModel;

		// If the profiler cannot load the content, nothing is queued and this content yields no
		// links.
		isLoaded = multiModelIterator.getProfiler().load(dirContent);
		if (!isLoaded) {
			return;
		}

		//Unless external connections are merged, connections whose supplier belongs to
		//a directory structure model are treated as external connections.
		boolean mergeExternalConnections = multiModelIterator.getOptions().isMergeExternalConnections();
		boolean skipOverOlapModels = multiModelIterator.getOptions().isSkipOverOlapModels();

		for (MIRConnection conn : dirContent.getClientOfConnections()) {
			// Every connection name gets a slot, whether or not it is external; these keys are
			// passed to the tree iterator.
			stitchingResults.put( conn.getName(), null);
			MIRStoreContent storeContent = conn.getSupplierStoreContent();
			if ((storeContent == null) || mergeExternalConnections) {
				continue;
			}
			if (storeContent.getConnectionOfDirectoryStructureModel()!=null) {
				externalConnections.add(conn.getName());
		}
		}

		profiledModel = multiModelIterator.getProfiler().getObject(dirContent.getModel());
		if (profiledModel == null) {
			throw new MIRException(PRFLR.ERR_MODEL_NOT_IN_PROFILE
					.getMessage(new Object[] { root.toString() }));
		}
		if (skipOverOlapModels) {
			if (dirContent.getModel() instanceof MIRStoreModel) {
				MIRStoreModel smodel = (MIRStoreModel) dirContent.getModel();
				// With skipOverOlapModels set, a store model whose store type is 1 gets a
				// ModelSummary, so the tree iterator is skipped and objectIds stays null.
				if (smodel.getStoreType() == 1) {
					modelSummary = new ModelSummary(smodel);
				}
			}

		}
		TreeSet<ObjectIdentifier> objectIds = null;
		//Create the iterator. If the modelSummary is not null, we
		//skip this and assume no stitching will take place.
		if (modelSummary == null) {
			DirectoryContentTreeIterator iterator = new DirectoryContentTreeIterator(
					multiModelIterator.getProfiler(), getRoot(), profiledModel,
					dirContent, stitchingResults.keySet(), externalConnections);
			objectIds = iterator.getObjectIds();
			super.addIterator(iterator);		
		}

		// Built in both cases; with a summary it gets null object ids.
		linkIterator = new DirectoryContentLinkIterator(multiModelIterator.getProfiler(), profiledModel, objectIds, externalConnections, modelSummary);

		super.addIterator(linkIterator);
	}


	public ProfiledObject getRoot() {
		return root;
	}


	public void setRoot(ProfiledObject root) {
		this.root = root;
	}


	/**
	 * Runs before a queued iterator starts. For the link iterator it first checks that every
	 * supplier content with an iterator is loaded, and returns without stitching if any is not.
	 */
	@Override
	protected void loadNextIterator(Iterator<ProfileLink> iter) throws MIRException {
		if (iter instanceof DirectoryContentLinkIterator) {
			//wait until all of our suppliers of connections are loaded
			boolean loaded = true;
			Iterator<MIRConnection> iterConns = dirContent.getClientOfConnectionIterator();
			while (iterConns.hasNext()) {
				MIRConnection mirConnection = iterConns.next();
				MIRStoreContent scont = mirConnection.getSupplierStoreContent();
				DirectoryContentIterator dcIter = multiModelIterator.getDirectoryContentIterator(scont);
				if ((dcIter != null) && (!dcIter.isLoaded)) {
					loaded = false;
					break;
				}
			}
			if (!loaded) {
				return;
			}
			// From here lineage counts as processed even if a stitch fails; a failed connection
			// keeps its null result and the error is logged.
			isLineageProcessed = true;
			Set<MIRConnection> clientOfConns = dirContent.getClientOfConnections();
			if (!clientOfConns.isEmpty()){
				PPSDK.DBG_STITCHING_MODEL.log(new Object[]{dirContent.getName()});
			}
			for (MIRConnection clientOfConn : clientOfConns) {
				MIRStoreContent scont = clientOfConn.getSupplierStoreContent();
				try {
					DirectoryContentIterator contentIterator = multiModelIterator
							.getDirectoryContentIterator(scont);
					// A supplier with no content iterator is left unstitched.
					if (contentIterator == null)
						continue;
					PPSDK.DBG_STITCHING_MODEL_CONNECTION.log(new Object[]{dirContent.getName(), clientOfConn.getName()});
					Stitching stitching = multiModelIterator.getStitcher()
							.matchModels(dirContent, clientOfConn, scont);
					StitchingResultsIterator stitchingResultsIterator = new StitchingResultsIterator(clientOfConn.getName(),
							stitching, contentIterator);
					stitchingResults.put(clientOfConn.getName(), stitchingResultsIterator);
				} catch (MIRException e) {
					PRFLR.ERR_STITCHING_ERROR.log(e, new Object[]{dirContent.getName(), e.getMessage()});
				}
			}
			((DirectoryContentLinkIterator) iter).setStitchingResults(stitchingResults);
		}

	}

	/**
	 * Once the link iterator finishes, and only if stitching ran, the link iterator's stitching
	 * results are reset and this map is released.
	 */
	@Override
	protected void iteratorComplete(Iterator<ProfileLink> iter) throws MIRException {
		if (iter instanceof DirectoryContentLinkIterator) {
			if (isLineageProcessed) {
				if (!stitchingResults.isEmpty())
				PPSDK.DBG_FREEING_MODEL_STITCHINGS.log(new Object[]{dirContent.getName()});
				linkIterator.resetStitchingResults();
				stitchingResults = null;
			}
		}
	}
	public boolean isLineageProcessed() {
		return isLineageProcessed;
	}

	public DirectoryContentLinkIterator getLineageIterator() {
		return linkIterator;
	}

	public ModelSummary getModelSummary() { return modelSummary; }

}
