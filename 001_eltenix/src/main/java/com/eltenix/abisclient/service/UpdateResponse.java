/*
 * Response type with no added state, chosen by asResponse for Update operations.
 */
package com.eltenix.abisclient.service;

public class UpdateResponse extends ABISResponse {

}
