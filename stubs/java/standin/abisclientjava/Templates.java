// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.Minutia;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK.
 * The shared core of the stand-in's fingerprint references: a reference is a small grid of grey levels
 * sampled from the inked part of a finger image, tagged with the algorithm, finger ID, algorithm version,
 * quality and sample count, in a small binary format of its own (magic "GKRF").
 * <p>
 * Score scale: {@link #match(byte[], byte[])} gives a similarity from 0 (nothing in common) to 1 (the same
 * image), the scale of ImageContextSDK.matchReferences whose match threshold is
 * ImageContextSDK.DefaultMatchThreshold (0.2). The FAR-equivalent integer score of verification
 * ({@link #log10Score(double)}) is -10*log10(FAR) with FAR = 10^(-10*similarity), so the same image scores
 * 100 and the match threshold 0.2 maps to 20.
 */
public final class Templates {

	/** The algorithm name the stand-in tags its references with (as InspectJAXBUtils.asInspectAlgorithmID reads it) */
	public static final String ALGORITHM = "BioFinger";
	/** Cells on each side of the grid */
	public static final int GRID = 32;
	/** The grey level a grid cell holds when it has no ink */
	public static final int BACKGROUND = 255;
	/** Similarity over which two references match (ImageContextSDK.DefaultMatchThreshold) */
	public static final double MATCH_THRESHOLD = 0.2;

	private static final byte[] MAGIC = {'G', 'K', 'R', 'F'};
	private static final int FORMAT = 1;

	private Templates() {
	}

	/**
	 * A decoded reference: the tags, where the grid was sampled in the source image and the grid itself
	 * (GRID*GRID grey levels, row by row, BACKGROUND for cells without ink).
	 */
	public static class Template {
		public String algorithm = ALGORITHM;
		public int version;
		public int fingerId;
		public int quality;
		public int samples = 1;
		public int imageWidth;
		public int imageHeight;
		public int resolution;
		/** bounding box of the ink in the source image */
		public int x, y, width, height;
		public byte[] grid = new byte[GRID * GRID];

		/** Grey level of cell (col,row), 0..255 */
		public int cell(int col, int row) {
			return grid[row * GRID + col] & 0xff;
		}

		/** Whether cell (col,row) holds ink */
		public boolean isInk(int col, int row) {
			return cell(col, row) != BACKGROUND;
		}

		/** A copy of this template (the grid is copied) */
		public Template copy() {
			Template t = new Template();
			t.algorithm = algorithm; t.version = version; t.fingerId = fingerId; t.quality = quality;
			t.samples = samples; t.imageWidth = imageWidth; t.imageHeight = imageHeight; t.resolution = resolution;
			t.x = x; t.y = y; t.width = width; t.height = height;
			t.grid = grid.clone();
			return t;
		}
	}

	/**
	 * The grey level under which a pixel counts as ink: noticeably darker than the lightest pixel (the paper),
	 * by an eighth of the grey range and at least 16 levels; -1 when the image has almost a single grey level
	 * (no ink at all).
	 */
	public static int inkLevel(byte[] pixels) {
		int min = 255, max = 0;
		for (byte b : pixels) {
			int v = b & 0xff;
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return max - min < 16 ? -1 : max - Math.max(16, (max - min) / 8);
	}

	/**
	 * The bounding box {x, y, w, h} of the ink (pixels under inkLevel) within the given region of an image,
	 * or null when the region has no ink.
	 */
	public static int[] inkBounds(int imageWidth, byte[] pixels, int level, int rx, int ry, int rw, int rh) {
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
		if (level >= 0) {
			for (int y = ry; y < ry + rh; y++) {
				for (int x = rx; x < rx + rw; x++) {
					if ((pixels[y * imageWidth + x] & 0xff) < level) {
						x0 = Math.min(x0, x); y0 = Math.min(y0, y);
						x1 = Math.max(x1, x); y1 = Math.max(y1, y);
					}
				}
			}
		}
		return x1 < 0 ? null : new int[] {x0, y0, x1 - x0 + 1, y1 - y0 + 1};
	}

	/**
	 * Quality 0..100 of a region of an image: the contrast (standard deviation of the grey levels) of its
	 * inked pixels, 90 grey levels or more rating 100; 0 when the region has no ink.
	 */
	public static int quality(int imageWidth, int imageHeight, byte[] pixels, int rx, int ry, int rw, int rh) {
		int level = inkLevel(pixels);
		double sum = 0, sum2 = 0;
		int n = 0;
		for (int y = ry; y < ry + rh && level >= 0; y++) {
			for (int x = rx; x < rx + rw; x++) {
				int v = pixels[y * imageWidth + x] & 0xff;
				if (v < level) {
					sum += v;
					sum2 += (double) v * v;
					n++;
				}
			}
		}
		if (n == 0)
			return 0;
		double mean = sum / n;
		double std = Math.sqrt(Math.max(0, sum2 / n - mean * mean));
		return (int) Math.min(100, Math.round(std * 100 / 90));
	}

	/**
	 * Makes the reference of one finger from a region of a grey image (one byte a pixel, row by row): the grid
	 * is sampled over the ink's bounding box in that region. Throws ABISClientException FINGER_NOT_FOUND when
	 * the region has no ink.
	 */
	public static Template fromImage(int imageWidth, int imageHeight, int resolution, byte[] pixels,
			int rx, int ry, int rw, int rh, int fingerId, int version) {
		int level = inkLevel(pixels);
		int[] box = inkBounds(imageWidth, pixels, level, rx, ry, rw, rh);
		if (box == null)
			throw new ABISClientException("No finger in the image", ErrorStatusCodes.FINGER_NOT_FOUND);
		Template t = new Template();
		t.version = version;
		t.fingerId = fingerId;
		t.imageWidth = imageWidth;
		t.imageHeight = imageHeight;
		t.resolution = resolution;
		t.x = box[0]; t.y = box[1]; t.width = box[2]; t.height = box[3];
		t.quality = quality(imageWidth, imageHeight, pixels, rx, ry, rw, rh);
		for (int row = 0; row < GRID; row++) {
			int cy0 = t.y + row * t.height / GRID, cy1 = Math.max(cy0 + 1, t.y + (row + 1) * t.height / GRID);
			for (int col = 0; col < GRID; col++) {
				int cx0 = t.x + col * t.width / GRID, cx1 = Math.max(cx0 + 1, t.x + (col + 1) * t.width / GRID);
				boolean ink = false;
				for (int y = cy0; y < cy1 && !ink; y++)
					for (int x = cx0; x < cx1 && !ink; x++)
						ink = (pixels[y * imageWidth + x] & 0xff) < level;
				int value = BACKGROUND;
				if (ink) {
					int cx = (cx0 + cx1) / 2, cy = (cy0 + cy1) / 2, sum = 0, n = 0;
					for (int y = Math.max(0, cy - 1); y <= Math.min(imageHeight - 1, cy + 1); y++)
						for (int x = Math.max(0, cx - 1); x <= Math.min(imageWidth - 1, cx + 1); x++) {
							sum += pixels[y * imageWidth + x] & 0xff;
							n++;
						}
					value = Math.min(BACKGROUND - 1, sum / n);
				}
				t.grid[row * GRID + col] = (byte) value;
			}
		}
		return t;
	}

	/**
	 * Encodes a template in the stand-in's reference format (the bytes of a ReferenceDataItem)
	 */
	public static byte[] encode(Template t) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(MAGIC);
			out.writeByte(FORMAT);
			out.writeUTF(t.algorithm);
			out.writeInt(t.version);
			out.writeInt(t.fingerId);
			out.writeInt(t.quality);
			out.writeInt(t.samples);
			out.writeInt(t.imageWidth);
			out.writeInt(t.imageHeight);
			out.writeInt(t.resolution);
			out.writeInt(t.x);
			out.writeInt(t.y);
			out.writeInt(t.width);
			out.writeInt(t.height);
			out.writeShort(GRID);
			out.write(t.grid);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new ABISClientException("Reference encoding failed", e);
		}
	}

	/**
	 * Whether the bytes are a reference in the stand-in's format
	 */
	public static boolean isTemplate(byte[] data) {
		if (data == null || data.length < MAGIC.length + 1)
			return false;
		for (int i = 0; i < MAGIC.length; i++)
			if (data[i] != MAGIC[i])
				return false;
		return data[MAGIC.length] == FORMAT;
	}

	/**
	 * Decodes a reference written by {@link #encode(Template)}; throws ABISClientException INVALID_PARAMETER for
	 * anything else (null, empty, truncated, foreign bytes).
	 */
	public static Template decode(byte[] data) {
		if (!isTemplate(data))
			throw new ABISClientException("Not a reference", ErrorStatusCodes.INVALID_PARAMETER);
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, MAGIC.length + 1, data.length));
			Template t = new Template();
			t.algorithm = in.readUTF();
			t.version = in.readInt();
			t.fingerId = in.readInt();
			t.quality = in.readInt();
			t.samples = in.readInt();
			t.imageWidth = in.readInt();
			t.imageHeight = in.readInt();
			t.resolution = in.readInt();
			t.x = in.readInt();
			t.y = in.readInt();
			t.width = in.readInt();
			t.height = in.readInt();
			if (in.readShort() != GRID)
				throw new IOException("grid size");
			in.readFully(t.grid);
			return t;
		} catch (IOException e) {
			throw new ABISClientException("Truncated or corrupt reference", ErrorStatusCodes.INVALID_PARAMETER);
		}
	}

	/**
	 * Similarity 0..1 of two templates: the correlation of their grey levels over the cells where both have ink,
	 * times the share of inked cells they have in common (negative correlation counts as 0). The same image
	 * gives 1; different fingers stay under MATCH_THRESHOLD.
	 */
	public static double match(Template a, Template b) {
		int both = 0, either = 0;
		double sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
		for (int i = 0; i < GRID * GRID; i++) {
			int va = a.grid[i] & 0xff, vb = b.grid[i] & 0xff;
			boolean ia = va != BACKGROUND, ib = vb != BACKGROUND;
			if (ia || ib)
				either++;
			if (ia && ib) {
				both++;
				sa += va; sb += vb; saa += va * va; sbb += vb * vb; sab += va * vb;
			}
		}
		if (both < 2)
			return 0;
		double cov = sab - sa * sb / both;
		double varA = saa - sa * sa / both, varB = sbb - sb * sb / both;
		double corr;
		if (varA <= 0 || varB <= 0)
			corr = (varA <= 0 && varB <= 0 && sa == sb) ? 1 : 0;
		else
			corr = cov / Math.sqrt(varA * varB);
		return Math.max(0, Math.min(1, corr)) * both / either;
	}

	/**
	 * Similarity 0..1 of two encoded references (see {@link #match(Template, Template)}); throws
	 * ABISClientException INVALID_PARAMETER when either is not a reference.
	 */
	public static double match(byte[] a, byte[] b) {
		return match(decode(a), decode(b));
	}

	/**
	 * The FAR-equivalent integer score (-10*log10 FAR) of a similarity: FAR = 10^(-10*similarity), so 0..1 maps
	 * to 0..100
	 */
	public static int log10Score(double similarity) {
		return (int) Math.round(similarity * 100);
	}

	/**
	 * Consolidates references of one finger into one: cell by cell the mean of the inked cells, tags from the
	 * best-quality one, samples summed. With excludeOdd, references matching none of the others (under
	 * MATCH_THRESHOLD) are left out when at least one pair matches. Throws ABISClientException
	 * INCONSISTENT_FINGER_IDS when the finger IDs differ and INVALID_PARAMETER for an empty collection.
	 */
	public static Template consolidate(Collection<Template> templates, boolean excludeOdd) {
		if (templates == null || templates.isEmpty())
			throw new ABISClientException("No references to consolidate", ErrorStatusCodes.INVALID_PARAMETER);
		if (!isConsistentFinger(templates))
			throw new ABISClientException("References of different fingers", ErrorStatusCodes.INCONSISTENT_FINGER_IDS);
		List<Template> used = new ArrayList<>(templates);
		if (excludeOdd && used.size() > 2) {
			List<Template> kept = new ArrayList<>();
			for (Template t : used) {
				for (Template o : used) {
					if (o != t && match(t, o) > MATCH_THRESHOLD) {
						kept.add(t);
						break;
					}
				}
			}
			if (!kept.isEmpty())
				used = kept;
		}
		Template best = used.get(0);
		for (Template t : used)
			if (t.quality > best.quality)
				best = t;
		Template result = best.copy();
		result.samples = 0;
		for (Template t : used)
			result.samples += t.samples;
		for (int i = 0; i < GRID * GRID; i++) {
			int sum = 0, n = 0;
			for (Template t : used) {
				int v = t.grid[i] & 0xff;
				if (v != BACKGROUND) {
					sum += v * t.samples;
					n += t.samples;
				}
			}
			result.grid[i] = (byte) (n == 0 ? BACKGROUND : sum / n);
		}
		return result;
	}

	/**
	 * Whether all templates have the same finger ID
	 */
	public static boolean isConsistentFinger(Collection<Template> templates) {
		Integer finger = null;
		for (Template t : templates) {
			if (finger != null && finger != t.fingerId)
				return false;
			finger = t.fingerId;
		}
		return true;
	}

	/**
	 * The minutiae the stand-in reads from a template: inked grid cells (off the border) darker than all
	 * eight neighbours are ridge endings (type 1), lighter than all are bifurcations (type 2); position is the
	 * cell centre in source-image pixels, angle (degrees 0..359) the grey-level gradient direction, quality
	 * 0..100 the cell's contrast to its neighbours. At most 255.
	 */
	public static List<Minutia> minutiae(Template t) {
		List<Minutia> result = new ArrayList<>();
		for (int row = 1; row < GRID - 1 && result.size() < 255; row++) {
			for (int col = 1; col < GRID - 1 && result.size() < 255; col++) {
				if (!t.isInk(col, row))
					continue;
				int v = t.cell(col, row), below = 0, above = 0, sum = 0, n = 0;
				for (int dy = -1; dy <= 1; dy++)
					for (int dx = -1; dx <= 1; dx++) {
						if (dx == 0 && dy == 0 || !t.isInk(col + dx, row + dy))
							continue;
						int w = t.cell(col + dx, row + dy);
						if (v < w) below++;
						if (v > w) above++;
						sum += w;
						n++;
					}
				if (n < 8 || (below < 8 && above < 8))
					continue;
				int gx = t.cell(col + 1, row) - t.cell(col - 1, row);
				int gy = t.cell(col, row + 1) - t.cell(col, row - 1);
				int angle = (int) Math.round(Math.toDegrees(Math.atan2(gy, gx)));
				angle = (angle + 360) % 360;
				int quality = (int) Math.min(100, Math.abs(v - sum / n) * 100 / 64);
				int x = t.x + (2 * col + 1) * t.width / (2 * GRID);
				int y = t.y + (2 * row + 1) * t.height / (2 * GRID);
				result.add(new Minutia(x, y, angle, below == 8 ? 1 : 2, quality));
			}
		}
		return result;
	}

	/**
	 * One finger view of an ISO 19794-2 / ANSI 378 minutiae record: finger position, quality 0..100, minutiae
	 */
	public static class FingerView {
		public int finger;
		public int quality;
		public List<Minutia> minutiae = new ArrayList<>();
	}

	/**
	 * A minutiae record (ISO 19794-2:2005 or ANSI INCITS 378-2004): image size, resolution (pixels an inch)
	 * and the finger views
	 */
	public static class MinutiaRecord {
		public boolean ansi;
		public int width;
		public int height;
		public int resolution = 500;
		public List<FingerView> views = new ArrayList<>();
	}

	/**
	 * The minutiae record of a template: one view with the template's finger, quality and minutiae
	 */
	public static MinutiaRecord minutiaRecord(Template t) {
		MinutiaRecord record = new MinutiaRecord();
		record.width = t.imageWidth;
		record.height = t.imageHeight;
		record.resolution = t.resolution > 0 ? t.resolution : 500;
		FingerView view = new FingerView();
		view.finger = t.fingerId;
		view.quality = t.quality;
		view.minutiae = minutiae(t);
		record.views.add(view);
		return record;
	}

	/**
	 * Encodes a minutiae record as ISO 19794-2:2005 (4-byte record length) or, when record.ansi is set,
	 * ANSI INCITS 378-2004 (2-byte record length and a CBEFF product ID)
	 */
	public static byte[] encodeMinutiae(MinutiaRecord record) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			if (record.ansi)
				out.writeInt(0); // CBEFF product identifier
			out.writeShort(0); // capture equipment
			out.writeShort(record.width);
			out.writeShort(record.height);
			int pixelsPerCm = (int) Math.round(record.resolution / 2.54);
			out.writeShort(pixelsPerCm);
			out.writeShort(pixelsPerCm);
			out.writeByte(record.views.size());
			out.writeByte(0);
			for (FingerView view : record.views) {
				out.writeByte(view.finger);
				out.writeByte(0); // view 0, live-scan plain
				out.writeByte(view.quality);
				out.writeByte(view.minutiae.size());
				for (Minutia m : view.minutiae) {
					out.writeShort((m.getType() & 3) << 14 | (m.getX() & 0x3fff));
					out.writeShort(m.getY() & 0x3fff);
					// ANSI records also get ISO's angle unit of 360/256 = 1.40625 degrees (90
					// degrees is written as 64). ANSI INCITS 378-2004 counts angles in 2-degree
					// units, so this stub's ANSI angles differ from that standard.
					out.writeByte((int) Math.round(m.getAngle() / 1.40625) & 0xff);
					out.writeByte(m.getQuality());
				}
				out.writeShort(0); // no extended data
			}
			out.flush();
			byte[] rest = body.toByteArray();
			int headLength = record.ansi ? 10 : 12;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream head = new DataOutputStream(bytes);
			head.writeBytes("FMR\0 20\0");
			if (record.ansi)
				head.writeShort(headLength + rest.length);
			else
				head.writeInt(headLength + rest.length);
			head.write(rest);
			head.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new ABISClientException("Minutiae encoding failed", e);
		}
	}

	/**
	 * Decodes an ISO 19794-2:2005 or ANSI INCITS 378-2004 minutiae record (told apart by where the record
	 * length sits); throws ABISClientException INVALID_PARAMETER for anything else.
	 */
	public static MinutiaRecord decodeMinutiae(byte[] data) {
		if (data == null || data.length < 24 || data[0] != 'F' || data[1] != 'M' || data[2] != 'R' || data[3] != 0)
			throw new ABISClientException("Not a minutiae record", ErrorStatusCodes.INVALID_PARAMETER);
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 8, data.length));
			MinutiaRecord record = new MinutiaRecord();
			int isoLength = ((data[8] & 0xff) << 24) | ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 8) | (data[11] & 0xff);
			record.ansi = isoLength != data.length;
			if (record.ansi) {
				in.readUnsignedShort();
				in.readInt();
			} else {
				in.readInt();
			}
			in.readUnsignedShort();
			record.width = in.readUnsignedShort();
			record.height = in.readUnsignedShort();
			record.resolution = (int) Math.round(in.readUnsignedShort() * 2.54);
			in.readUnsignedShort();
			int views = in.readUnsignedByte();
			in.readUnsignedByte();
			for (int v = 0; v < views; v++) {
				FingerView view = new FingerView();
				view.finger = in.readUnsignedByte();
				in.readUnsignedByte();
				view.quality = in.readUnsignedByte();
				int count = in.readUnsignedByte();
				for (int i = 0; i < count; i++) {
					int tx = in.readUnsignedShort();
					int y = in.readUnsignedShort() & 0x3fff;
					// Every record is read back in 1.40625-degree units, ANSI ones included, which
					// matches this stub's own encoder but not ANSI INCITS 378-2004's 2-degree
					// unit.
					int angle = (int) Math.round(in.readUnsignedByte() * 1.40625);
					int quality = in.readUnsignedByte();
					view.minutiae.add(new Minutia(tx & 0x3fff, y, angle, tx >> 14, quality));
				}
				in.skipBytes(in.readUnsignedShort());
				record.views.add(view);
			}
			return record;
		} catch (IOException e) {
			throw new ABISClientException("Truncated minutiae record", ErrorStatusCodes.INVALID_PARAMETER);
		}
	}
}
