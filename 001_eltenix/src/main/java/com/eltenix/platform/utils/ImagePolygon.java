/*
 * Declares a shape by its list of corner points, implemented here by ImageRegion.
 */
package com.eltenix.platform.utils;

import java.util.List;

public interface ImagePolygon {

	List<ImagePoint> getVertices();

}
