package com.eltenix.abisclient.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Whether a subject exists and which fingers it has; deleting a subject, a domain; committing deletes.
 */
public class GenkeyABISRestClientDeleteTest {

	static TestABISService service;

	@BeforeClass
	public static void connect() {
		AbisStandinFixture.connect();
		service = (TestABISService) ABISServiceModule.getABISService();
	}

	@Test
	public void existsGivesTheFingersThenDeleteAndCommitRemoveTheSubject() {
		service.insertSubject(AbisStandinFixture.subject("d1", 11, 2, 7), false);
		// The fingers come back as enrolled, 2 then 7.
		assertArrayEquals(new int[] {2, 7}, service.existsSubjectRecord("d1"));
		assertTrue(service.existsSubject("d1"));

		assertTrue(service.deleteSubject("d1", false));
		assertFalse(service.existsSubject("d1"));
		// Deleting a subject that is already gone gives false.
		assertFalse(service.deleteSubject("d1", false));
		// The commit gives true while deletes are pending and false once none are.
		assertTrue(service.commitSubjectDeletes());
		assertFalse(service.commitSubjectDeletes());
	}

	@Test
	public void unknownSubjectHasNoFingers() {
		// An unknown subject gives an empty array, not null.
		assertArrayEquals(new int[0], service.existsSubjectRecord("never-enrolled"));
		assertFalse(service.existsSubject("never-enrolled"));
	}

	@Test
	public void deleteDomainRemovesOnlyThatDomain() {
		// The text after "@" picks the domain, so k1 and g1 sit in different domains.
		service.insertSubject(AbisStandinFixture.subject("k1@keep", 12, 1), false);
		service.insertSubject(AbisStandinFixture.subject("g1@gone", 13, 1), false);
		assertTrue(service.deleteDomainSubjects("gone"));
		assertFalse(service.existsSubject("g1@gone"));
		assertTrue(service.existsSubject("k1@keep"));
		// A domain with nothing left to delete gives false.
		assertFalse(service.deleteDomainSubjects("gone"));
	}
}
