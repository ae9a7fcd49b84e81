package MITI.sdk.profiles.impl.memory;

import MITI.sdk.profiles.ProfiledObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects a chain of synonyms goes through.
 */
public class SynonymChain {

	private List<ProfiledObject> elements = new ArrayList<ProfiledObject>();

	public void addElement(ProfiledObject element) {
		elements.add(element);
	}

	public List<ProfiledObject> getElements() {
		return elements;
	}
}
