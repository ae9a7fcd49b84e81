/* Stand-in for the SDK's metamodel object. It keeps, generically: attributes by name (Name, NativeId, ...),
 * the parent, children by role (aggregation) and named reference links in both directions; the typed getters
 * of the subclasses read that store. An object id is given when the object enters a model and is kept when
 * the model is saved. */
package MITI.sdk;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class MIRObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient MIRObject parent;
	int objectId;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Map<String, List<MIRObject>> children = new LinkedHashMap<String, List<MIRObject>>();
	private final Map<String, List<MIRObject>> links = new LinkedHashMap<String, List<MIRObject>>();

	public short getElementType() {
		return MIR_Object.getElementType(getClass());
	}

	public int getObjectId() {
		return objectId;
	}

	public MIRObject getParent() {
		return parent;
	}

	void setParent(MIRObject parent) {
		this.parent = parent;
	}

	public String getName() {
		return getAttribute("Name");
	}

	public void setName(String name) {
		setAttribute("Name", name);
	}

	/** Returns the value of an attribute, an empty string when it is not set. */
	public String getAttribute(String name) {
		String value = attributes.get(name);
		return value != null ? value : "";
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** Returns the model this object belongs to: the nearest model among itself and its parents. */
	public MIRModel getRootModel() {
		for (MIRObject o = this; o != null; o = o.parent) {
			if (o instanceof MIRModel) {
				return (MIRModel) o;
			}
		}
		return null;
	}

	/** Aggregates a child under a role; the child and its own children get ids in this object's model. */
	public void addChild(String role, MIRObject child) {
		child.parent = this;
		children.computeIfAbsent(role, r -> new ArrayList<MIRObject>()).add(child);
		MIRModel model = getRootModel();
		if (model != null) {
			child.assignIds(model);
		}
	}

	private void assignIds(MIRModel model) {
		if (this instanceof MIRModel) {
			return;
		}
		if (objectId == 0) {
			objectId = model.nextObjectId++;
		}
		for (MIRObject child : getChildren()) {
			child.assignIds(model);
		}
	}

	/** Links this object to a target under a role, and the target back to this object under the reverse role. */
	public void addLink(String role, MIRObject target, String reverseRole) {
		links.computeIfAbsent(role, r -> new ArrayList<MIRObject>()).add(target);
		target.links.computeIfAbsent(reverseRole, r -> new ArrayList<MIRObject>()).add(this);
	}

	/** Returns the children under a role, else the objects linked under that role. */
	public List<MIRObject> getObjects(String role) {
		List<MIRObject> objects = children.get(role);
		if (objects == null) {
			objects = links.get(role);
		}
		return objects != null ? Collections.unmodifiableList(objects) : Collections.<MIRObject>emptyList();
	}

	@SuppressWarnings("unchecked")
	<T> T getLinked(String role) {
		List<MIRObject> objects = links.get(role);
		return objects == null || objects.isEmpty() ? null : (T) objects.get(0);
	}

	@SuppressWarnings("unchecked")
	<T extends MIRObject> SortedSet<T> getLinkedSet(String role) {
		SortedSet<T> set = new TreeSet<T>(Comparator.comparingInt(MIRObject::getObjectId));
		set.addAll((List<T>) getObjects(role));
		return set;
	}

	@SuppressWarnings("unchecked")
	<T> T getParentOfType(Class<T> type) {
		return type.isInstance(parent) ? (T) parent : null;
	}

	<T extends MIRObject> T getChild(Class<T> type, String name) {
		for (MIRObject child : getChildren()) {
			if (type.isInstance(child) && child.getName().equals(name)) {
				return type.cast(child);
			}
		}
		return null;
	}

	public List<MIRObject> getChildren() {
		List<MIRObject> objects = new ArrayList<MIRObject>();
		for (List<MIRObject> list : children.values()) {
			objects.addAll(list);
		}
		return objects;
	}

	/** Visits this object and, when the operation traverses it, its children depth first. */
	public void depthTraversal(MIR_Object.MIRTraversalOperation operation) {
		boolean traverseToNext = operation.traverse(this);
		operation.pre_process(this, traverseToNext);
		if (traverseToNext) {
			for (MIRObject child : getChildren()) {
				child.depthTraversal(operation);
			}
		}
		operation.post_process(this);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		for (MIRObject child : getChildren()) {
			child.parent = this;
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getName() + " (" + objectId + ")";
	}
}
