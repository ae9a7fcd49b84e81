/*
 * Collects every feature and element map handed to pre_process into two FIFO queues, in visiting
 * order, for a model traversal; traverse returns true and post_process does nothing.
 */
package MITI.sdk.profiles.impl.memory;

import MITI.sdk.MIRElementMap;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRObject;
import MITI.sdk.MIR_Object;

import java.util.LinkedList;
import java.util.Queue;

public class TraverseModel implements MIR_Object.MIRTraversalOperation {
	private Queue<MIRFeature> features = new LinkedList<MIRFeature>();
	private Queue<MIRElementMap> elementMaps = new LinkedList<MIRElementMap>();

	public TraverseModel() {}

	@Override
	public boolean traverse(MIRObject model) {
		return true;
	}

	@Override
	public void pre_process(MIRObject object, boolean traverseToNext) {
		// Objects of any other type are ignored, and an object passed twice is queued twice.
		if (object instanceof MIRFeature) {
			features.add((MIRFeature) object);
		} else if (object instanceof MIRElementMap) {
			elementMaps.add((MIRElementMap) object);
		}
	}

	@Override
	public void post_process(MIRObject object) {}

	public Queue<MIRFeature> getFeatures() {
		return features;
	}

	public Queue<MIRElementMap> getElementMaps() {
		return elementMaps;
	}
}
