package MITI.sdk.profiles;

/**
 * An attribute that a profile entity shows.
 */
public class MIRProfileProperty {

	private String name;

	public MIRProfileProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
