/*
 * Mutable integer x, y point. The instance add and subtract change this point in place, while the
 * static forms copy the first point and return a new one, leaving both arguments unchanged; for
 * example, subtract((3,4),(1,1)) gives (2,3).
 */
package com.eltenix.abisclient;

public class ImagePoint {
	int x;
	int y;
	
	public ImagePoint() {
		
	}
	
	public ImagePoint(int x,int y) {
		setX(x);
		setY(y);
	}
	
	public ImagePoint(ImagePoint src) {
		this(src.x,src.y);
	}
	
	public int getX() {return x;}
	public void setX(int x) {this.x = x;}
	
	public int getY() {return y;}
	public void setY(int y) {this.y = y;}
	
	public void add(int x,int y) {
		this.x += x;
		this.y += y;
	}
	
	public void subtract(int x,int y) {
		this.x -= x;
		this.y -= y;
	}
	
	public void add(ImagePoint p) {
		add(p.x,p.y);
	}
	
	public void subtract(ImagePoint p) {
		subtract(p.x,p.y);
	}
	
	public static ImagePoint add(ImagePoint p,ImagePoint q) {
		ImagePoint result = new ImagePoint(p);
		result.add(q);
		return result;
	}
	
	public static ImagePoint subtract(ImagePoint p,ImagePoint q) {
		ImagePoint result = new ImagePoint(p);
		result.subtract(q);
		return result;
	}
	
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
