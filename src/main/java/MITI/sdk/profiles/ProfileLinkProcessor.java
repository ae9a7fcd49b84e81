package MITI.sdk.profiles;

import MITI.MIRException;

/**
 * Receives the profile links of a profiler
 */
public interface ProfileLinkProcessor {

	void process(ProfileLink link) throws MIRException;

}
