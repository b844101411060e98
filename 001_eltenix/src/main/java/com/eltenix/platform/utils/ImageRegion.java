/*
 * Describes a rectangle in image coordinates by its upper-left location, a real-valued width and
 * height, and an alignment angle in radians. Corner getters such as getUpperRight and
 * getLowerRight ignore alignment and treat the box as axis-aligned, while getVertices rotates the
 * box by the alignment about its centre. The integer size accessors truncate the stored doubles,
 * and some corner getters use those truncated values while others use the real ones.
 */
package com.eltenix.platform.utils;

import java.util.List;

public class ImageRegion implements ImagePolygon {

	/**
	 * TLC treats the location as the top-left corner; CENTER treats it as the centre.
	 */
	public enum LocationMode {TLC, CENTER}

	public ImageRegion() {

	}

	public ImageRegion(ImagePoint location, double width, double height) {
		this(location, width, height, 0.0);
	}

	public ImageRegion(ImagePoint location, double width, double height, double alignment) {
		setLocation(location);
		setRealWidth(width);
		setRealHeight(height);
		// Alignment is stored as a float, so a double angle loses precision.
		setAlignment((float) alignment);

	}

	public ImageRegion(ImagePoint tlc, ImagePoint brc) {
		// Order matters: setLowerRight measures size from the location, so the upper-left corner
		// must be set first.
		setUpperLeft(tlc);
		setLowerRight(brc);

	}

	public ImageRegion(ImageRegion region) {
		// addXY with a zero shift yields a fresh copy of the location, so the two regions do not
		// share a point object.
		this(ImagePoint.addXY(region.getLocation(), 0, 0), region.getRealWidth(), region.getRealHeight(), region.getAlignment());
	}

	public static ImageRegion addXY(ImageRegion region, double x, double y) {
		ImageRegion region2 = new ImageRegion(region);
		region2.addXY(x, y);
		return region2;
	}

	public static ImageRegion create(ImagePoint location, double width, double height, double alignment, LocationMode mode) {
		
		// Any mode other than CENTER uses the location as the top-left corner. Example: CENTER at
		// (10,10) with width 4 and height 2 gives a top-left of (8,9).
		switch(mode) {
		case CENTER:
			location = ImagePoint.addXY(location, -width / 2, -height / 2);
			break;
			default:
		}
		return new ImageRegion(location, width, height, alignment);
	}
	
	public void addXY(double x, double y) {
		// Replaces location with a new point instead of shifting the old one, so other holders of
		// that point see no change.
		location = ImagePoint.addXY(getLocation(), x, y);
	}

	public double getRealWidth() {
		return realWidth;
	}

	public void setRealWidth(double realWidth) {
		this.realWidth = realWidth;
	}

	public double getRealHeight() {
		return realHeight;
	}

	public void setRealHeight(double realHeight) {
		this.realHeight = realHeight;
	}

	public ImagePoint getCentre() {
		return ImagePoint.getMidPoint(getUpperLeft(), getLowerRight());
	}

	public ImagePoint getLocation() {
		// An origin point is created lazily, so a region built with the no-argument constructor
		// starts at (0,0).
		if (location == null)
			location = new ImagePoint();
		return location;
	}

	public void setLocation(ImagePoint location) {
		this.location = location;
	}

	public void setSize(int wd, int ht) {
		setWidth(wd);
		setHeight(ht);
	}

	public ImagePoint getUpperRight() {
		return ImagePoint.addXY(getLocation(), getWidth(), 0);
	}

	public ImagePoint getLowerLeft() {
		return ImagePoint.addXY(getLocation(), 0, getHeight());
	}

	public ImagePoint getUpperLeft() {
		return getLocation();
	}


	public void setUpperLeft(ImagePoint point) {
		setLocation(point);
	}

	public ImagePoint getLowerRight() {
		return ImagePoint.addXY(getLocation(), getRealWidth(), getRealHeight());
	}

	public void setLowerRight(ImagePoint point) {
		// Width and height are truncated toward zero before storing, so going from location
		// (1.5,0) to (4,3) gives width 2, not 2.5. A point above or left of the location gives a
		// negative size.
		double width = point.getRealX() - getLocation().getRealX();
		double height = point.getRealY() - getLocation().getRealY();

		setWidth((int) width);
		setHeight((int) height);
	}

	public int getWidth() {
		return (int) realWidth;
	}

	public void setWidth(int width) {
		setRealWidth(width);
	}

	public int getHeight() {
		return (int) getRealHeight();
	}

	public void setHeight(int height) {
		setRealHeight(height);
	}

	public boolean equals(Object object) {
		boolean status = false;
		if (object instanceof ImageRegion) {
			ImageRegion segment = (ImageRegion) object;
			// Uses ImagePoint.equals, so corners are compared after truncation to integers, and
			// alignment is not compared.
			status = segment.getLocation().equals(getLocation()) && segment.getLowerRight().equals(getLowerRight());
		}
		return status;
	}

	ImagePoint location;
	double realWidth = 0.0;
	double realHeight = 0.0;

	public float getAlignment() {
		return alignment;
	}

	public void setAlignment(float alignment) {
		this.alignment = alignment;
	}

	public String toString() {
		String name = Commons.classShortName(this);
		ObjectFormatter formatter = new ObjectFormatter();
		formatter.printSectionStart(name);
		formatter.printAttribute("upperLeft", getUpperLeft());
		formatter.printAttribute("width", getWidth());
		formatter.printAttribute("height", getHeight());
		formatter.printSectionEnd(name);
		return formatter.toString();
	}

	float alignment = 0.0f;

	// vertices are ordered in clockwise sequence
	@Override
	public List<ImagePoint> getVertices() {
		// With alignment 0 and centre (2,1), a region of width 4 and height 2 yields (0,0), (4,0),
		// (4,2), (0,2), which is clockwise when y grows downward.
		List<ImagePoint> vertices = CollectionUtils.newList();
		vertices.add(tlc());
		vertices.add(trc());
		vertices.add(brc());
		vertices.add(blc());
		
		return vertices;
	}

	private ImagePoint tlc() {
		// Each corner is the centre plus or minus the half-width vector (x2, y2) and plus or minus
		// the half-height vector (-x1, y1), which are the axis-aligned offsets rotated by the
		// alignment. The half-extents use the truncated int size, while the centre uses the real
		// size.
		return ImagePoint.addXY(getCentre(), x1() - x2(), -y1() - y2());
	}

	private ImagePoint trc() {

		return ImagePoint.addXY(getCentre(), x1() + x2(), -y1() + y2());
	}

	private ImagePoint brc() {

		return ImagePoint.addXY(getCentre(), -x1() + x2(), y1() + y2());
	}

	private ImagePoint blc() {

		return ImagePoint.addXY(getCentre(), -x1() - x2(), y1() - y2());
	}

	private double x1() {
		return (getHeight() * Math.sin(getAlignment()) / 2.0);
	}

	private double x2() {
		return (getWidth() * Math.cos(getAlignment()) / 2.0);
	}

	private double y1() {
		return (getHeight() * Math.cos(getAlignment()) / 2.0);
	}

	private double y2() {
		return (getWidth() * Math.sin(getAlignment()) / 2.0);
	}

}
