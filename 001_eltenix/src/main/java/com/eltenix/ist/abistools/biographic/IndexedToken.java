/*
 * Pairs a token string with its integer index and has no behaviour of its own.
 */
package com.eltenix.ist.abistools.biographic;

class IndexedToken {
    int index;
    String token;
}
