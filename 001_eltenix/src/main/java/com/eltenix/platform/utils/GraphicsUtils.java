/*
 * Static helpers that annotate images through a Graphics2D by drawing points, rectangles,
 * polygons, circles, arcs, text and arrows, plus conversion of grey or binary images to three-byte
 * BGR colour and byte-level image copying. Higher-level calls such as drawImageRegion and
 * drawAlignment build on drawLine, drawArrowHead and fillPolygon. Many of them save the context's
 * colour or stroke through setColor and setStroke and put it back afterwards. Angles are radians
 * throughout: angleOf measures a direction and asDegrees converts for the AWT arc call.
 * DefaultLineWidth and DefaultPointSize are shared mutable settings read by the shorter overloads.
 */
package com.eltenix.platform.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.List;

public class GraphicsUtils {

    public static int DefaultLineWidth = 5;
    public static int DefaultPointSize = 3;
    public static String DefaultFontName = "SansSerif";
    /**
     * Built from DefaultFontName when the class loads, so changing DefaultFontName later has no
     * effect until setDefaultDefault rebuilds it.
     */
    public static Font DefaultFont = new Font(DefaultFontName, Font.BOLD, 18);

    /**
     * Replaces DefaultFont with a bold font of the given point size in DefaultFontName; the change
     * is global to every caller.
     */
    public static void setDefaultDefault(int size) {
        DefaultFont = new Font(DefaultFontName, Font.BOLD, size);
    }


    /**
     * Returns a three-byte BGR copy of a TYPE_BYTE_GRAY or TYPE_BYTE_BINARY image; any other type
     * comes back as the same instance, not a copy.
     */
    public static BufferedImage getColorImage(BufferedImage image) {

        int wd = image.getWidth();
        int ht = image.getHeight();
        int type = image.getType();

        if (! Commons.isOneOf(type, BufferedImage.TYPE_BYTE_GRAY,
            BufferedImage.TYPE_BYTE_BINARY))
            return image;

        BufferedImage cImage = new BufferedImage(
            image.getWidth(), image.getHeight(),
            BufferedImage.TYPE_3BYTE_BGR);

        byte[] sourcePixels = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
        byte[] tgtPixels = ((DataBufferByte)cImage.getRaster().getDataBuffer()).getData();
        // Binary rasters pack several pixels per byte, so the per-byte copy below cannot be used;
        // getRGB expands them through the image's colour model instead, and the method returns
        // early.
        if (type == BufferedImage.TYPE_BYTE_BINARY) {
            int[] binaryRgb = image.getRGB(0, 0, wd, ht, null, 0, wd);
            cImage.setRGB(0, 0, wd, ht, binaryRgb, 0, wd);
            return cImage;
        }
        // For a grey source each pixel is one byte and each BGR pixel three, so ratio is 3: source
        // byte 7 fills target bytes 21, 22 and 23 with the same value, giving equal blue, green
        // and red.
        int ratio = tgtPixels.length / sourcePixels.length;

        // replicate each source byte into every channel of the target pixel
        for (int ix = 0; ix < sourcePixels.length; ix++) {
            int tgtIx = ix * ratio;
            for (int iy = 0; iy < ratio; iy++)
                tgtPixels[tgtIx + iy] = sourcePixels[ix];
        }
        int[] rgbArray = cImage.getRGB(0, 0, wd, ht, null, 0, wd);
        cImage.setRGB(0, 0, wd, ht, rgbArray, 0, wd);
        return cImage;
    }

    /**
     * Copies the pixel bytes into a new image of the same size and type. Only byte-backed rasters
     * work: the cast to DataBufferByte throws ClassCastException for int-backed types such as
     * TYPE_INT_RGB.
     */
    public static BufferedImage copyImage(BufferedImage source){
        BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), source.getType());
        byte[] sourcePixels = ((DataBufferByte)source.getRaster().getDataBuffer()).getData();
        byte[] tgtPixels = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
        System.arraycopy(sourcePixels, 0, tgtPixels, 0, sourcePixels.length);
        return image;
    }

    /**
     * Fills a size-by-size square centred on the point as nearly as integers allow. With size 3
     * the offset is 1, so the square spans x-1 to x+1. With size 4 it spans x-2 to x+1. The
     * previous colour is restored.
     */
    public static void drawPoint(Graphics2D big, ImagePoint point, Color color, int size) {
        int x = point.getX() - size / 2;
        int y = point.getY() - size / 2;
        Color last = big.getColor();
        big.setColor(color);
        big.fillRect(x, y, size, size);
        big.setColor(last);
    }

    public static void drawPoint(Graphics2D big, ImagePoint point) {
        drawPoint(big, point, DefaultPointSize);
    }

    /**
     * Same square as the coloured overload, but drawn in whatever colour the context already
     * holds.
     */
    public static void drawPoint(Graphics2D big, ImagePoint point, int size) {
        int x = point.getX() - size / 2;
        int y = point.getY() - size / 2;
        big.fillRect(x, y, size, size);

    }

    public static void drawRectangle(Graphics2D big, ImagePoint point, int wd, int ht, Color color) {
        drawRectangle(big, point, wd, ht, color, DefaultLineWidth);
    }

    /**
     * Draws only the outline, with its top-left corner at point. The colour is restored
     * afterwards, while the stroke set here stays on the context.
     */
    public static void drawRectangle(Graphics2D big, ImagePoint point, int wd, int ht, Color color, int thickness) {
        setStroke(big, thickness);
        Color last = big.getColor();
        big.setColor(color);
        big.drawRect(point.getX(), point.getY(), wd, ht);
        big.setColor(last);
    }


    /**
     * Traces the region's vertex list rather than its location, width and height as
     * drawImageRegion does.
     */
    public static void drawAlignedRegion(Graphics2D big, ImageRegion region, Color color, int thickness) {
        List<ImagePoint> vertices = region.getVertices();
        drawPolygon(big, vertices, color, thickness);
    }

    public static void drawImageRegion(Graphics2D big, ImageRegion region, Color color) {
        drawImageRegion(big, region, color, DefaultLineWidth);
    }

    public static void drawImageRegion(Graphics2D big, ImageRegion region, Color color, int thickness) {
        Color lastColor = big.getColor();
        big.setColor(color);
        drawRectangle(big, region.getLocation(), region.getWidth(), region.getHeight(), color, thickness);
        float alignment = region.getAlignment();
        ImagePoint mid = region.getCentre();
        // Dividing by cos(alignment) makes deltaY in drawAlignment equal half the real height, so
        // the arrow spans the region's full height. With alignment 0 and real height 100, length
        // is 50 and the arrow runs from 50 below the centre to 50 above it.
        double length = region.getRealHeight() / (2 * Math.cos(alignment));
        drawAlignment(big, mid, alignment, length, color, thickness);
        big.setColor(lastColor);
    }

    /**
     * alignment is measured from the vertical in radians. The arrow runs from mid offset by (-dx,
     * +dy) to mid offset by (+dx, -dy), so for alignment 0 it points towards smaller y, and a
     * positive alignment tilts its tip towards larger x.
     */
    public static void drawAlignment(Graphics2D big, ImagePoint mid, float alignment, double length, Color color, int thickness) {
        Color lastColor = big.getColor();
        big.setColor(color);
        double deltaX = length * Math.sin(alignment);
        double deltaY = length * Math.cos(alignment);
        ImagePoint start = ImagePoint.addXY(mid, -deltaX, deltaY);
        ImagePoint end = ImagePoint.addXY(mid, deltaX, -deltaY);
        drawArrowPoint(big, start, end, thickness);
        big.setColor(lastColor);
    }

    /**
     * Line ending in a filled dot whose diameter is twice the line thickness.
     */
    public static void drawArrowSpot(Graphics2D big, ImagePoint start, ImagePoint end, int thickness) {
        drawLine(big, start, end, thickness);
        drawSpot(big, end, thickness * 2);
    }

    /**
     * Line ending in a triangular head five times the line thickness, pointed along the
     * start-to-end direction from angleOf.
     */
    public static void drawArrowPoint(Graphics2D big, ImagePoint start, ImagePoint end, int thickness) {
        drawLine(big, start, end, thickness);
        drawArrowHead(big, end, angleOf(start, end), thickness * 5);
    }

    /**
     * Builds a fresh 18-point bold sans-serif font on every call rather than reading DefaultFont.
     */
    public static void drawText(Graphics2D graphics, String text, int x, int y, Color color) {
        drawText(graphics, text, x, y, color, new Font(Font.SANS_SERIF, Font.BOLD, 18));
    }

    /**
     * Sets the colour and font on the context without restoring them, so later drawing on the same
     * context uses them.
     */
    public static void drawText(Graphics2D graphics, String text, int x, int y, Color color, Font font) {
        graphics.setColor(color);
        graphics.setFont(font);
        graphics.drawString(text, x, y);
    }


    /**
     * setStroke returns the previous stroke, which is put back after drawing, so the width applies
     * to this line only.
     */
    public static void drawLine(Graphics2D big, ImagePoint start, ImagePoint end, int lineWidth) {
        Stroke lastStroke = setStroke(big, lineWidth);
        int x1 = start.getX();
        int y1 = start.getY();
        int x2 = end.getX();
        int y2 = end.getY();
        big.drawLine(x1, y1, x2, y2);
        big.setStroke(lastStroke);
    }

    /**
     * Filled disc whose bounding square starts radius up and left of centre; integer halving makes
     * an odd diameter such as 5 use radius 2.
     */
    public static void drawSpot(Graphics2D big, ImagePoint centre, int diameter) {
        int radius = diameter / 2;
        ImagePoint location = ImagePoint.addXY(centre, -radius, -radius);
        big.fillOval(location.getX(), location.getY(), diameter, diameter);
    }

    /**
     * Builds a filled triangle centred on end that is size long and size wide. end2 is size/2 back
     * from end along angle, and the tip p2 is size ahead of end2, so size/2 past end. p1 and p3
     * lie size/2 either side of end2, at right angles to angle.
     */
    public static void drawArrowHead(Graphics2D big, ImagePoint end, double angle, double size) {
        double gradient = angle + (Math.PI / 2);
        ImagePoint end2 = ImagePoint.addPolar(end, -size / 2.0, angle);
        ImagePoint p1 = ImagePoint.addPolar(end2, size / 2.0, gradient);
        ImagePoint p2 = ImagePoint.addPolar(end2, size, angle);
        ImagePoint p3 = ImagePoint.addPolar(end2, -size / 2.0, gradient);
        drawTriangle(big, p1, p2, p3);
    }

    public static void drawCircle(Graphics2D big, ImagePoint centre, double radius, double arcWidth) {
        Stroke stroke = setStroke(big, arcWidth);
        ImagePoint location = ImagePoint.addXY(centre, -radius, -radius);
        // Truncates rather than rounds: radius 2.7 gives a diameter of 5.
        int diameter = (int) (2 * radius);
        big.drawOval(location.getX(), location.getY(), diameter, diameter);
        big.setStroke(stroke);
    }

    /**
     * Angles come in as radians and are rounded to whole degrees for Graphics.drawArc, which
     * measures them from the three o'clock position; start 0 and arc PI/2 become 0 and 90.
     */
    public static void drawArc(Graphics2D big, ImagePoint centre, double radius, double startAngle, double arcAngle, double arcWidth) {
        Stroke stroke = setStroke(big, arcWidth);
        ImagePoint location = ImagePoint.addXY(centre, -radius, -radius);
        int diameter = (int) (2 * radius);
        big.drawArc(location.getX(), location.getY(), diameter, diameter, asDegrees(startAngle), asDegrees(arcAngle));
        big.setStroke(stroke);
    }

    public static void drawArcHead(Graphics2D big, ImagePoint centre, double radius, double startAngle, double arcAngle, double arcWidth) {

        drawArc(big, centre, radius, startAngle, arcAngle, arcWidth);
        double endAngle = startAngle + arcAngle;
        // The head is turned a quarter turn forward from the end angle for a positive arc and
        // backward for a negative one. Its size is three times the arc's stroke width.
        double tangentAngle = (arcAngle > 0) ? endAngle + (Math.PI / 2) : endAngle - Math.PI / 2;
        ImagePoint endPoint = ImagePoint.addPolar(centre, radius, endAngle);
        drawArrowHead(big, endPoint, tangentAngle, arcWidth * 3.0);

    }

    /**
     * Filled, not outlined, in the context's current colour.
     */
    public static void drawTriangle(Graphics2D big, ImagePoint p1, ImagePoint p2, ImagePoint p3) {
        List<ImagePoint> points = new ArrayList<ImagePoint>();
        points.add(p1);
        points.add(p2);
        points.add(p3);
        fillPolygon(big, points);
    }

    public static void drawPolygon(Graphics2D big, ImagePolygon polygon, Color color, int thickness) {
        drawPolygon(big, polygon.getVertices(), color, thickness);
    }

    /**
     * Colour and stroke are saved before drawing and restored after, so the context is left as it
     * was.
     */
    public static void drawPolygon(Graphics2D big, List<ImagePoint> points, Color color, int thickness) {
        Color lastColor = setColor(big, color);
        Stroke lastStroke = setStroke(big, thickness);
        drawPolygon(big, points);
        setColor(big, lastColor);
        setStroke(big, lastStroke);
    }

    /**
     * Copies the points into parallel x and y arrays in list order, as Graphics.drawPolygon needs;
     * the outline is closed back to the first point.
     */
    public static void drawPolygon(Graphics2D big, List<ImagePoint> points) {
        int nPoints = points.size();
        int[] xPoints = new int[nPoints];
        int[] yPoints = new int[nPoints];
        int ix = 0;
        for (ImagePoint point : points) {
            xPoints[ix] = point.getX();
            yPoints[ix] = point.getY();
            ix++;
        }
        big.drawPolygon(xPoints, yPoints, nPoints);
    }

    public static void fillPolygon(Graphics2D big, ImagePolygon polygon) {
        fillPolygon(big, polygon.getVertices());
    }


    /**
     * Same array building as drawPolygon, but fills the shape in the current colour.
     */
    public static void fillPolygon(Graphics2D big, List<ImagePoint> points) {
        int nPoints = points.size();
        int[] xPoints = new int[nPoints];
        int[] yPoints = new int[nPoints];
        int ix = 0;
        for (ImagePoint point : points) {
            xPoints[ix] = point.getX();
            yPoints[ix] = point.getY();
            ix++;
        }
        big.fillPolygon(xPoints, yPoints, nPoints);
    }

    /**
     * Returns the stroke that was in place, for the caller to hand back to setStroke later.
     */
    public static Stroke setStroke(Graphics2D big, double strokeWidth) {
        return setStroke(big, new BasicStroke((float) strokeWidth));
    }

    public static Stroke setStroke(Graphics2D big, Stroke stroke) {
        Stroke lastStroke = big.getStroke();
        big.setStroke(stroke);
        return lastStroke;
    }

    /**
     * Returns the previous colour so the caller can restore it with a second call.
     */
    public static Color setColor(Graphics2D big, Color color) {
        Color last = big.getColor();
        big.setColor(color);
        return last;
    }

    /**
     * Paints the whole image in one colour through a new Graphics2D created on each call.
     */
    public static void setBackground(BufferedImage image, Color color) {
        Graphics2D big = image.createGraphics();
        Color lastColor = big.getColor();
        big.setColor(color);
        big.fillRect(0, 0, image.getWidth(), image.getHeight());
        big.setColor(lastColor);
    }

    /**
     * Returns the direction from start to end in radians, within 0 to 2*PI. From the origin, (1,1)
     * gives PI/4. (-1,1) takes the acos branch and gives 3*PI/4. (-1,-1) gives atan(1)+PI =
     * 5*PI/4. (0,-5) gives atan of minus infinity, -PI/2, which is lifted to 3*PI/2.
     */
    public static double angleOf(ImagePoint start, ImagePoint end) {

        double shiftX = end.getRealX() - start.getRealX();
        double shiftY = end.getRealY() - start.getRealY();
        double angle = 0D;
        if (shiftX >= 0)
            angle = Math.atan(shiftY / shiftX);
        else if (shiftY >= 0) {
            double hypotenuse = Math.sqrt(shiftX * shiftX + shiftY * shiftY);
            angle = Math.acos(shiftX / hypotenuse);
        } else {
            angle = Math.atan(shiftY / shiftX);
            angle += Math.PI;
        }
        // Lifts negative results from the first branch into range: -PI/2 becomes 3*PI/2.
        if (angle < 0)
            angle += (2 * Math.PI);
        return angle;
    }

    final static double DEGREES_PER_RADIAN = 180.0 / Math.PI;

    /**
     * Rounds to the nearest whole degree: 0.5 radians is 28.65 degrees and returns 29.
     */
    static int asDegrees(double radians) {
        return (int) Math.round(radians * DEGREES_PER_RADIAN);
    }

    /**
     * Plain inverse of asDegrees, with no rounding.
     */
    static double asRadians(double degrees) {
        return degrees / DEGREES_PER_RADIAN;
    }
}
