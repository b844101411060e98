/*
 * Represents a 2D point or vector with double coordinates. Most arithmetic (add, subtract, rotate,
 * rescale, polar creation) returns new points, while setXY, setPolar, addXY2 and copyFrom change
 * the point in place. Integer getters truncate toward zero, and equals and toString work on those
 * truncated values. Angles are in radians, measured from the positive x axis.
 */
package com.eltenix.platform.utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePoint implements TextSerializable {

	private static final long serialVersionUID = 1L;
	private double x = 0.0;
	private double y = 0.0;

	public ImagePoint() {
		setXY(0.0, 0.0);
	}

	public ImagePoint(ImagePoint point) {
		// The coordinates are copied, so later changes to point do not affect the new one.
		this(point.getRealX(), point.getRealY());
	}

	public ImagePoint(double x, double y) {
		setXY(x, y);
	}

	public ImagePoint add(ImagePoint point) {
		return add(this, point);
	}

	public static ImagePoint add(ImagePoint point1, ImagePoint point2) {
		// Neither argument is modified; the sum is a new point.
		return addXY(point1, point2.getRealX(), point2.getRealY());
	}

	public ImagePoint subtract(ImagePoint point) {
		return subtract(this, point);
	}

	public static ImagePoint subtract(ImagePoint point1, ImagePoint point2) {
		// Order matters: the result is point1 minus point2, so (5,2) minus (1,1) gives (4,1).
		return addXY(point1, -point2.getRealX(), -point2.getRealY());
	}

	public static ImagePoint subtractXY(ImagePoint point, double xShift, double yShift) {
		return addXY(point, -xShift, -yShift);
	}

	public static ImagePoint addXY(ImagePoint point, double xShift, double yShift) {
		return new ImagePoint(point.x + xShift, point.y + yShift);
	}

	/**
	 * Unlike addXY, this shifts this point in place and returns nothing.
	 */
	public void addXY2(double xShift, double yShift) {
		this.x += xShift;
		this.y += yShift;
	}

	public void copyFrom(ImagePoint point) {
		setRealX(point.getRealX());
		setRealY(point.getRealY());
	}

	public static ImagePoint addPolar(ImagePoint point, double length, double angle) {
		// The angle is in radians from the positive x axis; length 2 at angle 0 adds (2,0).
		double x = length * Math.cos(angle);
		double y = length * Math.sin(angle);

		return addXY(point, x, y);
	}

	/**
	 * Rotates the point by the specified amount
	 * 
	 * @param rotation
	 *            - the rotation value in radians
	 * @return the rotated point
	 */
	public ImagePoint rotate(double rotation) {
		// Returns a new point; this one is left as is.
		return rotate(this, rotation);
	}

	/**
	 * Returns a new point representing the specified point rotated by the specified
	 * rotation value.
	 * 
	 * @param point
	 *            - input point to be rotated
	 * @param rotation
	 *            - the rotation value in radians
	 * @return the rotated point
	 */
	public static ImagePoint rotate(ImagePoint point, double rotation) {
		// Rotates about the origin with the standard 2D rotation matrix. Rotating (1,0) by PI/2
		// gives about (0,1), with rounding leaving a tiny x.
		double deltaX = point.getRealX() * Math.cos(rotation) - point.getRealY() * Math.sin(rotation);
		double deltaY = point.getRealX() * Math.sin(rotation) + point.getRealY() * Math.cos(rotation);
		return new ImagePoint(deltaX, deltaY);
	}

	public static ImagePoint createPolar(double length, double angle) {
		ImagePoint point = new ImagePoint(0.0, 0.0);
		return addPolar(point, length, angle);
	}

	public static ImagePoint createXY(double x, double y) {
		return new ImagePoint(x, y);
	}

	public ImagePoint rescale(double scale) {
		return rescale(scale, scale);
	}

	public ImagePoint rescale(double scaleX, double scaleY) {
		return new ImagePoint(scaleX * x, scaleY * y);
	}

	public boolean isOrigin() {
		// The comparison is exact, so any nonzero coordinate makes this false.
		return length() == 0.0;
	}

	public double length() {
		return Math.sqrt(x * x + y * y);
	}

	public int getX() {
		// Casting truncates toward zero: 2.7 gives 2 and -1.2 gives -1.
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	public double getRealX() {
		return x;
	}

	public double getRealY() {
		return y;
	}

	/**
	 * true selects y and false selects x.
	 */
	public double getOrdinate(boolean isVertical) {
		return isVertical ? getRealY() : getRealX();
	}

	public void setRealX(double x) {
		this.x = x;
	}

	public void setRealY(double y) {
		this.y = y;
	}

	public void setXY(double x, double y) {
		setRealX(x);
		setRealY(y);
	}

	/**
	 * The int setters store whole numbers into the double coordinates.
	 */
	public void setY(int y) {
		this.y = y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setPolar(double length, double angle) {
		double x = length * Math.cos(angle);
		double y = length * Math.sin(angle);

		setXY(x, y);
	}

	/**
	 * Gets the angle of this point w.r.t the origin
	 */
	public double angle() {
		// The result lies in [0, 2*PI), the range angleOf returns.
		ImagePoint origin = new ImagePoint(0, 0);
		return angleSubtendedTo(origin);
	}

	/**
	 * Returns the direction from start to end in [0, 2*PI), or 0 for coincident points. The right
	 * half-plane uses atan directly, where shiftX 0 gives plus or minus PI/2 through an infinite
	 * ratio. The upper-left quadrant uses acos of the x ratio, the lower-left adds PI to atan, and
	 * negative results then wrap by 2*PI. Example: start (0,0) and end (-1,-1) give atan(1) + PI =
	 * 5*PI/4.
	 */
	public static double angleOf(ImagePoint start, ImagePoint end) {
		double shiftX = end.getRealX() - start.getRealX();
		double shiftY = end.getRealY() - start.getRealY();
		double angle = 0.0;

		if (shiftX == 0.0 && shiftY == 0.0)
			angle = 0.0;
		else if (shiftX >= 0.0) {
			angle = Math.atan(shiftY / shiftX);
		} else if (shiftY >= 0.0) {
			double hypotenuse = Math.sqrt(shiftX * shiftX + shiftY * shiftY);
			angle = Math.acos(shiftX / hypotenuse);
		} else {
			angle = Math.atan(shiftY / shiftX);
			angle += Math.PI;
		}

		if (angle < 0.0) {
			angle += (2 * Math.PI);
		}
		return angle;
	}

	public double angleSubtendedTo(ImagePoint start) {
		return angleOf(start, this);
	}

	/**
	 * Distance is symmetric, so argument order does not matter; from (0,0) to (3,4) it is 5.
	 */
	public double distanceFrom(ImagePoint refPoint1) {
		return distanceFrom(refPoint1, this);
	}

	public static double distanceFrom(ImagePoint pt1, ImagePoint pt2) {
		ImagePoint delta = subtract(pt1, pt2);
		return delta.length();
	}

	public static ImagePoint rescalePoint(ImagePoint point, double scaleX, double scaleY) {
		return new ImagePoint(scaleX * point.x, scaleY * point.y);
	}

	/**
	 * -0.5 and 0.5 both truncate to 0, so points within one unit on either side of an axis can
	 * compare equal.
	 */
	public boolean equals(Object object) {
		boolean status = false;
		if (object instanceof ImagePoint) {
			ImagePoint point = (ImagePoint) object;
			status = point.getX() == getX() && point.getY() == getY();
		}
		return status;
	}

	public ImagePoint clone() {
		return new ImagePoint(this);
	}

	public String toString() {
		// Prints truncated integers, so running fromString on this output loses any fractional
		// part.
		return Commons.classShortName(this) + "(" + getX() + "," + getY() + ")";
	}

	public void fromString(String text) {
		// Parses the text between the first '(' and the last ')' and reads its first two
		// comma-separated tokens as doubles. A missing '(' makes parsing start at index 0, a
		// missing ')' makes substring throw, and fewer than two tokens make the list access throw.
		int pos1 = text.indexOf('(');
		int pos2 = text.lastIndexOf(')');
		String argString = text.substring(pos1 + 1, pos2);
		List<String> tokens = Commons.getTokens(argString, ",");
		double x = Double.parseDouble(tokens.get(0));
		double y = Double.parseDouble(tokens.get(1));
		setXY(x, y);
	}

	private static Logger logger = LoggerFactory.getLogger(ImagePoint.class);

    public static ImagePoint getMidPoint(ImagePoint point1, ImagePoint point2) {
        double x1 = (point1.getRealX() + point2.getRealX()) / 2.0;
        double y1 = (point1.getRealY() + point2.getRealY()) / 2.0;
        return new ImagePoint(x1, y1);
    }
	
    
    public static void swap(ImagePoint point1, ImagePoint point2) {
    	
    	// The clone is needed because point1 is overwritten before its old values go into point2;
    	// passing the same object twice leaves it unchanged.
    	ImagePoint tmp = point1.clone();
    	
    	point1.copyFrom(point2);
    	point2.copyFrom(tmp);

    }

	/**
	 * Points on either axis, including the origin, count as inside.
	 */
	public boolean isPositiveQuadrant() {
		return (x >= 0.0 && y >= 0.0);
	}
}
