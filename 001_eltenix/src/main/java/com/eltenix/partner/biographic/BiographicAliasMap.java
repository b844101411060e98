/*
 * Deprecated contract for attaching alias strings to a biographic ID and listing them, with
 * boolean success results.
 */
package com.eltenix.partner.biographic;

import java.util.Collection;

@Deprecated
public interface BiographicAliasMap {

	public boolean registerAlias(String biographicID,String alias);
	public boolean notifyAlias(String biographicID1,String biographicID2);
	public Collection<String> findAliases(String biographicID);
}
