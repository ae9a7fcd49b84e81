/* Stand-in for the SDK's metamodel: a content of a directory structure model. Its model is its child while it is loaded
 * (see MIRMixCache); it is saved in a file of its own. */
package MITI.sdk;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

public class MIRContent extends MIRElement {

	private static final long serialVersionUID = 1L;

	private transient MIRModel model;

	public MIRModel getModel() {
		return model;
	}

	public void setModel(MIRModel model) {
		this.model = model;
		if (model != null) {
			model.setParent(this);
		}
	}

	public String getNativeType() {
		return getAttribute("NativeType");
	}

	/** Connections whose client is this content (links ClientOfConnection / ClientContent). */
	public SortedSet<MIRConnection> getClientOfConnections() {
		return getLinkedSet("ClientOfConnection");
	}

	public Iterator<MIRConnection> getClientOfConnectionIterator() {
		return getClientOfConnections().iterator();
	}

	@Override
	public List<MIRObject> getChildren() {
		List<MIRObject> children = super.getChildren();
		if (model != null) {
			children.add(model);
		}
		return children;
	}
}
