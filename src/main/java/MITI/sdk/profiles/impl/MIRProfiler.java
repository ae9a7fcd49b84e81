/*
 * Loads profile definitions once from the Profiles.csv class resource into a static map keyed by
 * profile id, then finds profiles by id or by name. Rows are read in order, and each Entity or
 * Attribute row attaches to the latest Profile or Entity row above it. Link rows are held until
 * the whole file is read, so a link may name target entities defined later in the same profile.
 */
package MITI.sdk.profiles.impl;

import MITI.MIRException;
import MITI.sdk.mpath.Parser;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.MIRProfileProperty;
import MITI.server.services.common.mir.AttributeIdentifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the profile definitions shipped in Profiles.csv: one row per profile, entity, attribute and link
 * (Child or Reference, with its path, its group and its target entities), each row belonging to the
 * profile and entity above it.
 */
public class MIRProfiler {

	private static final String DEFINITIONS = "Profiles.csv";

	private static Map<Integer, MIRProfile> profiles;

	/**
	 * Loads a profile
	 * @param profileId id of the profile
	 * @return the name of the profile
	 */
	public static String loadProfile(int profileId) throws MIRException {
		return getProfile(profileId).getName();
	}

	/**
	 * Loads a profile
	 * @param profileName name of the profile
	 * @return the name of the profile
	 */
	public static String loadProfile(String profileName) throws MIRException {
		return getProfile(profileName).getName();
	}

	public static MIRProfile getProfile(int profileId) throws MIRException {
		MIRProfile profile = getProfiles().get(profileId);
		if (profile == null) {
			throw new MIRException("Unknown profile id: " + profileId);
		}
		return profile;
	}

	/**
	 * Scans profiles in file order and returns the first whose name matches exactly.
	 */
	public static MIRProfile getProfile(String profileName) throws MIRException {
		for (MIRProfile profile : getProfiles().values()) {
			if (profile.getName().equals(profileName)) {
				return profile;
			}
		}
		throw new MIRException("Unknown profile: " + profileName);
	}

	/**
	 * Synchronized so that concurrent first calls read the resource only once; if reading fails,
	 * profiles stays null and the next call reads it again.
	 */
	private static synchronized Map<Integer, MIRProfile> getProfiles() throws MIRException {
		if (profiles == null) {
			InputStream in = MIRProfiler.class.getResourceAsStream(DEFINITIONS);
			if (in == null) {
				throw new MIRException("Profile definitions not found: " + DEFINITIONS);
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				profiles = read(reader);
			} catch (IOException | RuntimeException e) {
				throw new MIRException("Cannot read the profile definitions: " + e.getMessage(), e);
			}
		}
		return profiles;
	}

	private static Map<Integer, MIRProfile> read(BufferedReader reader) throws IOException, MIRException {
		Map<Integer, MIRProfile> loaded = new LinkedHashMap<Integer, MIRProfile>();
		// String[] keys compare by identity, so every link row stays a separate entry, even two
		// rows with equal text.
		Map<String[], MIRProfileEntity> links = new LinkedHashMap<String[], MIRProfileEntity>();
		MIRProfile profile = null;
		MIRProfileEntity entity = null;
		reader.readLine();
		String line;
		while ((line = reader.readLine()) != null) {
			// Kind,Id,Name,Group,Targets
			String[] row = line.split(",", -1);
			if (row[0].equals("Profile")) {
				profile = new MIRProfile(Integer.parseInt(row[1]), row[2]);
				loaded.put(profile.getProfileId(), profile);
			} else if (row[0].equals("Entity")) {
				entity = new MIRProfileEntity(profile, row[2], Short.parseShort(row[1]));
				profile.addProfileEntity(entity);
			} else if (row[0].equals("Attribute")) {
				entity.addProfileAttribute(new AttributeIdentifier(Short.parseShort(row[1])), new MIRProfileProperty(row[2]));
			} else if (row[0].equals("Child") || row[0].equals("Reference")) {
				links.put(row, entity);
			}
		}

		// the target entities of a link may come after it
		for (Map.Entry<String[], MIRProfileEntity> pending : links.entrySet()) {
			String[] row = pending.getKey();
			MIRProfileEntity source = pending.getValue();
			// Target names are separated by spaces and looked up in the source's own profile; for
			// example, "Table View" gives two targets, and an unknown name stops the load.
			String[] names = row[4].split(" ");
			MIRProfileEntity[] targets = new MIRProfileEntity[names.length];
			for (int i = 0; i < names.length; i++) {
				targets[i] = source.getProfile().getProfileEntity(names[i]);
				if (targets[i] == null) {
					throw new MIRException("Unknown target entity " + names[i] + " of " + source.getName() + "." + row[2]);
				}
			}
			// The path in the Name column is parsed against the source entity's element type, and
			// Child rows become aggregation links.
			MIRProfileLink link = new MIRProfileLink(row[2], Parser.parseLink(source.getElementType(), row[2]),
					row[0].equals("Child"), targets);
			// An empty Group column puts the link among the entity's ungrouped links.
			source.addProfileLink(link, row[3]);
		}
		return loaded;
	}
}
