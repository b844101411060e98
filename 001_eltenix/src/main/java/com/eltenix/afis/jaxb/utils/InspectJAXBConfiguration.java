/*
 * Empty configuration class with no fields or methods.
 */
package com.eltenix.afis.jaxb.utils;

public class InspectJAXBConfiguration  {
}
