/*
 * Builds profilers over a model folder or an in-memory model and mix cache, and caches loaded
 * profiles. The plain create methods return the original implementation, while createExtended
 * returns the simple one. Each overload given a MIMB home first sets it in the global
 * configuration, then constructs the profiler. getProfile looks up two static maps and, on a miss,
 * loads the profile through MIRProfiler and records it under both its id and its name.
 */
package MITI.sdk.profiles;

import MITI.MIRException;
import MITI.sdk.MIRModel;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.profiles.impl.MIRProfiler;
import MITI.util.config.MimbConfiguration;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class ProfilerFactory {

	public static Profiler create(File folder) throws MIRException {
		return ProfilerFactory.create(null, folder);
	}
	
	
	public static Profiler create(File mimbHome, File folder) throws MIRException {
		// A null home leaves the current global configuration untouched, and a non-null one stays
		// in effect for later calls too.
		if (mimbHome != null) {
			MimbConfiguration.setMimbHome(mimbHome.getAbsolutePath());
		}
		return new MITI.sdk.profiles.impl.memory.original.ProfilerOriginalImpl(folder);
	}

	/**
	 * Creates an instance of Profiler;
	 * @param mir model to profile
	 * @param mixCache cache used by the profiler
	 * @return a Profiler instance
	 */
	public static Profiler create(MIRModel mir, MIRMixCache mixCache) throws MIRException {
		return ProfilerFactory.create(null, mir, mixCache);
	}


	public static Profiler createExtended(MIRModel mir, MIRMixCache mixCache) throws MIRException {
		return ProfilerFactory.createExtended(null, mir, mixCache);
	}

	
	
	public static Profiler create(File mimbHome, MIRModel mir, MIRMixCache mixCache) throws MIRException {
		if (mimbHome != null) {
			MimbConfiguration.setMimbHome(mimbHome.getAbsolutePath());
		}
		return new MITI.sdk.profiles.impl.memory.original.ProfilerOriginalImpl(mir, mixCache);
	}

	
	public static Profiler createExtended(File mimbHome, MIRModel mir, MIRMixCache mixCache) throws MIRException {
		if (mimbHome != null) {
			MimbConfiguration.setMimbHome(mimbHome.getAbsolutePath());
		}
		return new MITI.sdk.profiles.impl.memory.simple.ProfilerSimpleImpl(mir, mixCache);
	}

	/**
	 * Both maps refer to the same MIRProfile instances, so a profile loaded by id can then be
	 * found by name, and the reverse.
	 */
	private static Map<Integer, MIRProfile> profilesById = new TreeMap<Integer, MIRProfile>();
	private static Map<String, MIRProfile> profilesByName = new TreeMap<String, MIRProfile>();

	public static MIRProfile getProfile(int profileId) throws MIRException {
		MIRProfile profile = profilesById.get(profileId);
		if (profile==null) {
			// The name returned by loading is what lets this id-based lookup also fill the name
			// map.
			String profileName = MIRProfiler.loadProfile(profileId);
			profile = MIRProfiler.getProfile(profileId);
			profilesById.put(profileId, profile);
			profilesByName.put(profileName, profile);
		}
		return profile;
	}

	public static MIRProfile getProfile(String profileName) throws MIRException {
		MIRProfile profile = profilesByName.get(profileName);
		if (profile==null) {
			MIRProfiler.loadProfile(profileName);
			profile = MIRProfiler.getProfile(profileName);
			// The id is read from the loaded profile, so a later getProfile(int) for it is served
			// from the cache.
			int profileId = profile.getProfileId();
			profilesById.put(profileId, profile);
			profilesByName.put(profileName, profile);
		}
		return profile;
	}

}
