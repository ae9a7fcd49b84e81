/*
 * Keeps sub-model profilers loaded while they are needed: profilers over a MIRStoreContent stay in
 * a most-recently-used-first list of at most maxSize entries, while any other profiler stays
 * loaded only while it is the current one. Each load unloads the previous current profiler unless
 * the list holds it.
 */
package MITI.sdk.profiles.impl.memory.simple;

import MITI.MIRException;
import MITI.sdk.MIRStoreContent;

import java.util.Iterator;
import java.util.LinkedList;

public class ProfilerModelCache {
    
    private SubModelProfiler current = null;
    private LinkedList<SubModelProfiler> supplierCache = new LinkedList<SubModelProfiler>();
    
    private int maxSize;
    
    public ProfilerModelCache(int cacheSize) {
        this.maxSize = cacheSize;
    }

    private static boolean isStoreContent(SubModelProfiler profiler) {
        return profiler.getContent() instanceof MIRStoreContent;
    }
    
    public void load(SubModelProfiler profiler) throws MIRException  {
        clearCurrent();
        if (isStoreContent(profiler)) {
            loadSupplier(profiler);
        } else {
            profiler.load();
        }
        this.current = profiler;
    }

    public void unload(SubModelProfiler profiler) {
        // current will be unloaded later
    }

    /**
     * A profiler already in the list moves to the front without loading again. Otherwise, at
     * capacity the oldest non-current entry is removed and unloaded before the new one loads; with
     * maxSize 2 and list [B, A], loading C unloads A and leaves [C, B].
     */
    public void loadSupplier(SubModelProfiler profiler) throws MIRException {
        if (supplierCache.contains(profiler)) {
            supplierCache.remove(profiler);
            supplierCache.addFirst(profiler);
        } else {
            if (supplierCache.size() == maxSize) {
                SubModelProfiler modelToRemove = getModelToRemove();
                supplierCache.remove(modelToRemove);
                modelToRemove.unload();
            }
            profiler.load();
            supplierCache.addFirst(profiler);
        }
    }
    
    /**
     * Walks from the oldest entry toward the newest and skips the current profiler so it is not
     * evicted. When reached through load, current has already been cleared, so the oldest entry is
     * chosen.
     */
    private SubModelProfiler getModelToRemove() {
        Iterator<SubModelProfiler> iter = supplierCache.descendingIterator();
        while (iter.hasNext()) {
            SubModelProfiler profiler = iter.next();
            if (current == null || profiler != current) {
                return profiler;
            }
        }
        return null;
    }
    
    public void unloadSupplier(SubModelProfiler profiler) {
        // unload later unless it is needed
    }

    
    public void clear() throws MIRException {
        clearCurrent();
        for (SubModelProfiler profiler : supplierCache)
            profiler.unload();
        supplierCache.clear();
    }

    private void clearCurrent() throws MIRException {
        if (current != null) {
            // Store profilers are left to the list, which unloads them on eviction or in clear.
            if (!isStoreContent(current))
                current.unload();
            current = null;
        }
    }


}
