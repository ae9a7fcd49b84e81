package MITI.sdk.profiles;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A profile: a view of the metamodel made of entities, their attributes and their links.
 */
public class MIRProfile {

	private int profileId;
	private String name;
	private Map<String, MIRProfileEntity> entities = new LinkedHashMap<String, MIRProfileEntity>();

	public MIRProfile(int profileId, String name) {
		this.profileId = profileId;
		this.name = name;
	}

	public int getProfileId() {
		return profileId;
	}

	public String getName() {
		return name;
	}

	public void addProfileEntity(MIRProfileEntity entity) {
		entities.put(entity.getName(), entity);
	}

	/**
	 * Returns the entity with this name
	 * @param entityName name of the entity
	 * @return the entity, null if the profile has none of this name
	 */
	public MIRProfileEntity getProfileEntity(String entityName) {
		return entities.get(entityName);
	}

	public MIRProfileEntity[] getProfileEntities() {
		return entities.values().toArray(new MIRProfileEntity[entities.size()]);
	}
}
