/*
 * Checks the profile lookups of ProfilerFactory: the same profile object comes back by id and by
 * name, and its entities answer for their element type, attributes and owning profile. Links are
 * found from a parsed link identifier plus the target entity; a child link is found on the
 * entity's group, a reference link on the entity itself. Unknown profiles fail with a message
 * naming what was asked for, and link types map back from their short names.
 */
package MITI.sdk.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MITI.MIRException;
import MITI.sdk.mpath.Parser;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.LinkIdentifier;

import org.junit.Test;

public class ProfilesTest {

	@Test
	public void profileByIdAndByNameIsTheSameWithItsEntitiesAndLinks() throws MIRException {
		MIRProfile profile = ProfilerFactory.getProfile(1);
		// assertSame, not assertEquals: lookups by id and by name must return the very same
		// instance.
		assertSame(profile, ProfilerFactory.getProfile("Default"));
		assertEquals(1, profile.getProfileId());

		MIRProfileEntity classifier = profile.getProfileEntity("Classifier");
		MIRProfileEntity column = profile.getProfileEntity("DataAttribute");
		assertEquals(20, classifier.getElementType());
		assertSame(profile, classifier.getProfile());
		assertEquals("NativeId", column.getProfileAttribute(new AttributeIdentifier((short) 206)).getName());

		// the columns of a table are a group; its link is found by the identifier of its path and its target
		MIRProfileGroup columns = classifier.getGroups().get("Columns");
		LinkIdentifier feature = Parser.parseLink(classifier.getElementType(), "Feature");
		// The group finds the link only for the entity it holds. The same identifier gives null
		// for a stored procedure target, and the classifier itself does not find it, so a caller
		// must ask the group.
		MIRProfileLink link = columns.getProfileLink(feature, column);
		assertTrue(link.isChildLinkType());
		assertEquals("Feature", link.getPath());
		assertNull(columns.getProfileLink(feature, profile.getProfileEntity("StoredProcedure")));
		assertNull(classifier.getProfileLink(feature, column));

		MIRProfileEntity classifierMap = profile.getProfileEntity("ClassifierMap");
		// A reference link, unlike the Feature child link, is found directly on the entity, with
		// its identifier parsed against the element type given here.
		MIRProfileLink reference = classifierMap.getProfileLink(Parser.parseLink((short) 51, "Classifier"), classifier);
		assertFalse(reference.isChildLinkType());
	}

	@Test
	public void unknownProfileIsAnError() {
		// Each lookup must throw; fail() runs only if it returns, and the message must carry the
		// unknown name or id.
		try {
			ProfilerFactory.getProfile("NoSuchProfile");
			fail();
		} catch (MIRException e) {
			assertTrue(e.getMessage().contains("NoSuchProfile"));
		}
		try {
			ProfilerFactory.getProfile(99);
			fail();
		} catch (MIRException e) {
			assertTrue(e.getMessage().contains("99"));
		}
	}

	@Test
	public void linkTypeFromShortName() {
		assertEquals(ProfileLink.LINK_TYPE.SUMMARY_CONTROL_LINEAGE, ProfileLink.LINK_TYPE.fromShortName("SUMMARY_CONTROL"));
		// fromShortName returns null rather than throwing for a name it does not know, so callers
		// must check for null.
		assertNull(ProfileLink.LINK_TYPE.fromShortName("DATA_LINEAGE"));
		assertNull(ProfileLink.LINK_TYPE.fromShortName(""));
	}
}
