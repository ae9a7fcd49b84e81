/* Stand-in for the SDK's stitcher: matches the store connection of a client model that is named like a
 * directory connection to the supplier store model, packages, classifiers and features by name. */
package MITI.stitching.memory;

import MITI.MIRException;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRPackage;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIR_Object;
import MITI.sdk.mix.MIRMixCache;
import MITI.stitching.Stitching;

import java.util.ArrayList;
import java.util.List;

public class Stitcher {

	private final MIRMixCache cache;

	public Stitcher(MIRMixCache cache) {
		this.cache = cache;
	}

	/** Stitches a client content on a connection to its supplier; null when the client has no such store connection. */
	public Stitching matchModels(MIRContent client, MIRConnection connection, MIRStoreContent supplier)
			throws MIRException {
		if (!cache.load(client) || !cache.load(supplier) || !(supplier.getModel() instanceof MIRStoreModel)) {
			throw new MIRException("Cannot stitch " + client.getName() + " to " + supplier.getName()
					+ ": a model is not loaded");
		}
		MIRStoreConnection storeConnection = findStoreConnection(client.getModel(), connection.getName());
		if (storeConnection == null) {
			return null;
		}
		MIRStoreModel supplierModel = (MIRStoreModel) supplier.getModel();
		Stitching stitching = new Stitching();
		for (MIRObject child : storeConnection.getChildren()) {
			if (child instanceof MIRPackage) {
				MIRObject dataPackage = supplierModel.getDataPackage(child.getName());
				if (dataPackage != null) {
					match(child, dataPackage, stitching);
				}
			}
		}
		return stitching;
	}

	private static void match(MIRObject client, MIRObject supplier, Stitching stitching) {
		stitching.addMatch(client, supplier);
		for (MIRObject clientChild : client.getChildren()) {
			for (MIRObject supplierChild : supplier.getChildren()) {
				if (kind(clientChild) != 0 && kind(clientChild) == kind(supplierChild)
						&& clientChild.getName().equals(supplierChild.getName())) {
					match(clientChild, supplierChild, stitching);
				}
			}
		}
	}

	private static int kind(MIRObject object) {
		return object instanceof MIRPackage ? 1 : object instanceof MIRClassifier ? 2 : object instanceof MIRFeature ? 3 : 0;
	}

	private static MIRStoreConnection findStoreConnection(MIRObject model, final String name) {
		final List<MIRStoreConnection> found = new ArrayList<MIRStoreConnection>();
		model.depthTraversal(new MIR_Object.MIRTraversalOperation() {
			public boolean traverse(MIRObject object) {
				return found.isEmpty();
			}

			public void pre_process(MIRObject object, boolean traverseToNext) {
				if (object instanceof MIRStoreConnection && found.isEmpty()) {
					MIRStoreConnection connection = (MIRStoreConnection) object;
					String connectionName = connection.getPhysicalName().isEmpty() ? connection.getName()
							: connection.getPhysicalName();
					if (connectionName.equals(name)) {
						found.add(connection);
					}
				}
			}

			public void post_process(MIRObject object) {
			}
		});
		return found.isEmpty() ? null : found.get(0);
	}

	/** Frees what is kept for a content: this stand-in keeps nothing between two stitchings. */
	public void unload(MIRContent content) {
	}
}
