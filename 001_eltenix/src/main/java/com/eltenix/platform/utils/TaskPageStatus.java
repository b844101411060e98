package com.eltenix.platform.utils;

import java.util.Set;

/**
 * Tracks which ids have claimed a page and which have completed it; being sets, a repeated id
 * counts once.
 */
class TaskPageStatus
{
  /**
   * The sequence of the page.
   */
  int sequenceNumber;
  /**
   * The number of completions required.
   */
  int cardinality = 0;
  /**
   * List of threads that have checked out the identified page.
   */
  Set<String> claimsList = CollectionUtils.newDefaultSet();
  /**
   * Set of threads that have completed the second phase of work on the page.
   */
  Set<String> completeList = CollectionUtils.newDefaultSet();

  /**
   * Record a claim on the task by the given thread.
   * 
   * @param threadId - owning thread
   */
  public void claimTask(String threadId)
  {
    // A repeated claim by the same id leaves the count unchanged.
    claimsList.add(threadId);
  }

  /**
   * Check that the {@link #completeList} equals the list of claims list and that these are equal or greater than cardinality.
   * 
   * @return boolean status of completion.
   */
  public boolean isComplete()
  {
    // Only counts are compared, not which ids; with cardinality 0 and no claims, a new status is
    // already complete.
    return (completeList.size() == claimsList.size()) && (completeList.size() >= cardinality);
  }

  /**
   * Status reflecting how many threads have completed so far.
   * 
   * @return number of completions so far.
   */
  public int getCompletionStatus()
  {
    return completeList.size();
  }

}
