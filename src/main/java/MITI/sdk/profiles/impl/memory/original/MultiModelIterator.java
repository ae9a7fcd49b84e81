/*
 * Drives profiling across many models. It first queues a directory structure tree iterator and,
 * unless lineage is skipped, a directory structure link iterator; content iterators are registered
 * through addDirectoryContent. When the structure pass completes, the queue is replaced by the
 * content iterators sorted so suppliers of connections come before their clients. Each content
 * iterator is loaded as it starts. When it completes, it is unloaded and its suppliers are told;
 * if its lineage could not be stitched yet, its unloaded suppliers move to the front and it is
 * queued again behind them. One profiler and one Stitcher serve all content iterators.
 */
package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.messages.MIRProfiler.PRFLR;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.stitching.memory.Stitcher;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class MultiModelIterator extends QueuedIterators {

	/**
	 * Insertion order is kept, which sets the order in which sorting visits contents.
	 */
	private Map<MIRContent, DirectoryContentIterator> dirContentIterators = new LinkedHashMap<MIRContent, DirectoryContentIterator>();
	private ProfilerImpl profilerImpl;
	private Stitcher stitcher;

	public MultiModelIterator (ProfilerImpl profilerImpl, ProfiledObject connectionFolder) throws MIRException {

		this.profilerImpl = profilerImpl;
		// A single stitcher shares the profiler's cache for the whole run.
		stitcher = new Stitcher(profilerImpl.getCache());
		ProfilerOptions options = getOptions();
		boolean skipLineage = false;
		// Null options mean lineage is not skipped.
		if (options != null) {
			skipLineage = options.isSkipLineage();
		}

		DirectoryStructureTreeIterator dsIterator = new DirectoryStructureTreeIterator(this, profilerImpl,
				connectionFolder);
		super.addIterator(dsIterator);
		if (skipLineage) {
			return;
		}
		// Receives the tree iterator's object id collection and is queued after it.
		DirectoryStructureLinkIterator linkIter = new DirectoryStructureLinkIterator(profilerImpl,
				connectionFolder, dsIterator.getObjectIds());

		super.addIterator(linkIter);

	}

	public ProfilerOptions getOptions() {
		return profilerImpl.getOptions();
	}

	public void addDirectoryContent(MIRContent dirContent, ProfiledObject model, ProfiledObject root) {
		DirectoryContentIterator iterator = new DirectoryContentIterator(dirContent, model, root, this);
		dirContentIterators.put(dirContent, iterator);
	}
	protected ProfilerImpl getProfiler() {
		return profilerImpl;
	}
	protected Stitcher getStitcher(){
		return stitcher ;
	}
	/**
	 * Loads a content iterator right after the base class step, just before it runs.
	 */
	@Override
	protected void loadNextIterator(Iterator<ProfileLink> iter) throws MIRException {
		super.loadNextIterator(iter);
		if (!(iter instanceof DirectoryContentIterator)) {
			return;
		}
		DirectoryContentIterator dirIter = (DirectoryContentIterator) iter;
		dirIter.load();
	}

	@Override
	protected void iteratorComplete (Iterator<ProfileLink> iter) throws MIRException {
		// The structure pass ends with the link iterator, or with the tree iterator when lineage
		// is skipped; at that point whatever is still queued is replaced by the sorted content
		// iterators.
		if (iter instanceof DirectoryStructureLinkIterator || (iter instanceof DirectoryStructureTreeIterator && getOptions().isSkipLineage())) {
			//sort iterators by connection
			LinkedList<DirectoryContentIterator> sortedIter = sortDirectoryContentIterators();
			iterators.clear();
			iterators.addAll(sortedIter);
		} else if (iter instanceof DirectoryContentIterator) {
			DirectoryContentIterator contIter = (DirectoryContentIterator) iter;
			// A content that failed to load is dropped without being queued again.
			if (!contIter.isLoaded) {
				return;
			}
			// A model summary counts as done, since no stitching is waited for.
			if (contIter.isLineageProcessed() || (contIter.getModelSummary()!=null)) {
				contIter.unload();
				MIRContent dirContent = contIter.getDirContent();
				//tell our suppliers of connections that we are done in case they can be unloaded
				Iterator<MIRConnection> iterConns = dirContent.getClientOfConnectionIterator();
				while (iterConns.hasNext()) {
					MIRConnection mirConnection = iterConns.next();
					MIRStoreContent scont = mirConnection.getSupplierStoreContent();
					DirectoryContentIterator dcIter = dirContentIterators.get(scont);
					if (dcIter != null) {
						// Each supplier's client count drops by one, and the supplier unloads when
						// it reaches zero.
						dcIter.referenceUnloaded(dirContent);
					}
				}
			} else {
				//move unloaded suppliers of connections up the list of iterators
				int numSuppliers = 0;
				Iterator<MIRConnection> iterConns = contIter.getDirContent().getClientOfConnectionIterator();
				while (iterConns.hasNext()) {
					MIRConnection mirConnection = iterConns.next();
					MIRStoreContent scont = mirConnection.getSupplierStoreContent();
					DirectoryContentIterator dcIter = dirContentIterators.get(scont);
					if (dcIter != null) {
						// Only suppliers still in the queue move; remove returns false for any
						// already taken.
						if ((!dcIter.isLoaded) && iterators.remove(dcIter)) {
							iterators.add(0, dcIter);
							numSuppliers++;
						}
					}
				}
				//ok we have everything at the beginning in order. We re-add our iterator after all suppliers
				//of connections.

				iterators.add(numSuppliers, contIter);
			}

		}
	}

	/**
	 * Orders contents so each comes after the suppliers of its client-of connections. Example: if
	 * A is a client of B and B a client of C, A is not a supplier, so the walk from A recurses to
	 * B and then C, giving C, B, A.
	 */
	private LinkedList<DirectoryContentIterator> sortDirectoryContentIterators() {
		//think of our connection models as a Tree, with the suppliers of connections at the roots
		LinkedList<DirectoryContentIterator> sortedIters = new LinkedList<DirectoryContentIterator>();
		for (DirectoryContentIterator iter : dirContentIterators.values()) {
			boolean isSup = false;
			MIRContent dirContent = iter.getDirContent();
			if (dirContent instanceof MIRStoreContent) {
				isSup = ((MIRStoreContent) dirContent).getSupplierOfConnectionCount() > 0;
			}
			// Only non-suppliers start a walk; the second loop picks up any content that no walk
			// reached.
			if (!isSup) {
				doDepthFirst(sortedIters, iter);
			}
		}
		//catch anything that is not a descendent of the above leaves
		for (DirectoryContentIterator iter : dirContentIterators.values()) {
			if (!iter.isVisited) {
				doDepthFirst(sortedIters, iter);
			}
		}
		StringBuffer buf = new StringBuffer();
		int count = 0;
		for (DirectoryContentIterator dirIter : sortedIters) {
			MIRContent dirContent = dirIter.getDirContent();
			count++;
			buf.append("[").append(dirContent.getName());
			buf.append("(").append(dirContent.getNativeType()).append(")],");
			// The log shows at most 31 names, followed by "...".
			if (count > 30) {
				buf.append("...");
				break;
			}
		}
		PRFLR.MSG_ITERATORS_ORDER.log(new Object[] {buf.toString()});
		return sortedIters;
	}
	public DirectoryContentIterator getDirectoryContentIterator(MIRStoreContent scont) {
		return dirContentIterators.get(scont);
	}
	private void doDepthFirst(LinkedList<DirectoryContentIterator> sortedIters, DirectoryContentIterator iter) {
		// The visited flag stops repeat visits and cycles.
		if (iter.isVisited) {
			return;
		}
		iter.isVisited = true;
		MIRContent dirContent = iter.getDirContent();
		for (MIRConnection conn : dirContent.getClientOfConnections()) {
			MIRStoreContent scont = conn.getSupplierStoreContent();
			if (scont == null) {
				continue;
			}
			DirectoryContentIterator suppIter = dirContentIterators.get(scont);
			if (suppIter == null) {
				PRFLR.ERR_STORE_CONTENT_NOT_IN_PROFILE.log(new Object[] {scont.getName()});
				continue;
			}
			doDepthFirst(sortedIters, suppIter);
		}
		// Added only after all of its suppliers.
		sortedIters.add(iter);

		if (dirContent instanceof MIRStoreContent) {
			// Starts the countdown at the number of connections this content supplies;
			// referenceUnloaded decrements it.
			iter.setNumRefModelsRemaining(((MIRStoreContent) dirContent).getSupplierOfConnectionCount());
		}
	}
}
