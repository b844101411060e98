/*
 * Static test helpers for converting, scaling, loading and combining image files through FileUtils
 * and ImageUtils, for console prompts on standard input, and for environment variables,
 * reflection, sequence rotation and base64 data. Names of relative image files are resolved
 * through TestFile before reading. The batch methods expand a configured directory path, list its
 * files and hand each one to a per-file method. They print any exception and continue with the
 * next file. The migrate and scale batches return the average milliseconds per file. Read, write
 * and instantiate failures go to GKTestCase.handleTestException, and null is returned if that call
 * returns.
 */
package com.eltenix.platform.test.framework;

import com.eltenix.platform.utils.ArrayCollection;
import com.eltenix.platform.utils.ArrayIterator;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GraphicsUtils;
import com.eltenix.platform.utils.ImageUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class TestUtils
{
	/**
	 * Runs a jpg migration over a fixed sample directory and leaves the source files in place.
	 */
	public static void main(String[] args)
	{
		String path = "e:/sampleScan";
		migrateImages(path, "jpg");
	}

	public static void writeImageFile(BufferedImage image, String fileName, String ext)
	{
		try
		{
			// The target name always gets a png extension, while ext is passed separately to
			// ImageUtils as the output format.
			String tgtFileName	= FileUtils.forceExtension(fileName, "png");
			ImageUtils.bufferedImageToFile(image, tgtFileName, ext);
		}
		catch (Exception e)
		{
      GKTestCase.handleTestException(e);
		}
	}

	public static BufferedImage readImageFile(String fileName)
	{
		// A name that is not absolute is treated as a test image name and resolved through
		// TestFile.
		if (!FileUtils.isAbsolutePath(fileName))
			fileName	= TestFile.getImageTestFile(fileName);
		try
		{
			return ImageUtils.bufferedImageFromFile(fileName);
		}
		catch (Exception e)
		{
      GKTestCase.handleTestException(e);
		}
		// Reached only when reading failed and handleTestException returned.
		return null;
	}

	public static List<BufferedImage> loadImageFiles(String[] imageFiles)
	{
		List<BufferedImage> images	= new ArrayList<BufferedImage>();
		// A failed read adds a null entry, so the list keeps one entry per name in input order.
		for (String fileName : imageFiles)
		{
			BufferedImage image	= readImageFile(fileName);
			images.add(image);
		}
		return images;
	}

	/**
	 * Same as migrateImages, but each source file is deleted after a successful conversion.
	 */
	public static long compressImages(String imagePath, String ext)
	{
		return migrateImages(imagePath, ext, true);
	}

	public static long migrateImages(String imagePath, String ext)
	{
		return migrateImages(imagePath, ext, false);
	}
	/**
	 * Returns the average milliseconds per listed file, e.g. 10 files in 2500 ms gives 250, and 0
	 * for an unlisted or empty directory.
	 */
	public static long migrateImages(String imagePath, String ext, boolean flgDelete)
	{
		String dirName	= FileUtils.expandConfigPath(imagePath);
		String[] fileNames	= FileUtils.getFilenames(dirName);
		if (fileNames == null)
			return 0;
		long start	= System.currentTimeMillis();
		int count	= 0;
		for (String fileName : fileNames)
		{
			// count++ is a post-increment, so the first file prints as 0.
			GKTestCase.println("Migrating " + fileName + " " + (count++) + ":" + fileNames.length);
			String sourceFile	= FileUtils.mkFilePath(dirName, fileName);
			// A failing file is printed and skipped so the rest of the batch still runs.
			try
			{
				migrateImageFile(sourceFile, ext, flgDelete);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		long duration	= System.currentTimeMillis() - start;
		return fileNames.length == 0? 0: duration/fileNames.length;
	}

	public static void migrateImageFile(String sourceFile, String ext, boolean flgDelete)
	{
		String srcType	= FileUtils.extension(sourceFile);
		// Files already in the target format are left untouched; String.equals is case-sensitive,
		// so JPG and jpg count as different formats.
		if (srcType.equals(ext))
			return;

		String tgtFile	= FileUtils.forceExtension(sourceFile, ext);
		// An existing target is never overwritten, so a rerun skips files already converted.
		if (FileUtils.existsFile(tgtFile))
			return;
		try
		{
			BufferedImage srcImage	= ImageUtils.bufferedImageFromFile(sourceFile);
			ImageUtils.bufferedImageToFile(srcImage, tgtFile);
			// The source is deleted only after the write returned without an IOException.
			if (flgDelete)
				FileUtils.deleteFile(sourceFile);
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}
	}

	public static long scaleImages(String imagePath, double scale)
	{
		String dirName	= FileUtils.expandConfigPath(imagePath);
		String[] fileNames	= FileUtils.getFilenames(dirName);
		// The timing and the per-file error handling follow migrateImages.
		long start	= System.currentTimeMillis();
		for (String fileName : fileNames)
		{
			GKTestCase.println("Scaling " + fileName);
			String sourceFile	= FileUtils.mkFilePath(dirName, fileName);
			try
			{
				scaleImageFile(sourceFile, scale);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		long duration	= System.currentTimeMillis() - start;
		return fileNames.length == 0? 0: duration/fileNames.length;
	}

	public static void scaleImageFile(String sourceFile, double scale)
	{
		// The suffix is the scale as a percentage truncated to an int, e.g. 0.5 gives S50 and
		// 0.333 gives S33.
		String suffix	= "S" + (int)(scale * 100);
		String tgtFile	= FileUtils.extendBaseName(sourceFile, suffix);
		// An existing scaled file is kept, so a rerun does no repeated work.
		if (FileUtils.existsFile(tgtFile))
			return;
		try
		{
			BufferedImage srcImage	= ImageUtils.bufferedImageFromFile(sourceFile);
			BufferedImage scaleImage	= ImageUtils.scaleImage(srcImage, scale);
			ImageUtils.bufferedImageToFile(scaleImage, tgtFile);
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}
	}

	public static void migratePNGImages(String imagePath, String suffix)
	{
		String dirName	= FileUtils.expandConfigPath(imagePath);
		// Only png files are listed here, and migratePNGImageFile checks the extension again.
		String[] fileNames	= FileUtils.getFilenames(dirName, "png", true);
		for (String fileName : fileNames)
		{
			GKTestCase.println("Migrating " + fileName);
			String sourceFile	= FileUtils.mkFilePath(dirName, fileName);
			try
			{
				migratePNGImageFile(sourceFile, suffix);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void migratePNGImageFile(String sourceFile, String suffix)
			throws IOException
	{
		String srcType	= FileUtils.extension(sourceFile);
		if (!srcType.equals("png"))
			return;

		String tgtFile	= FileUtils.extendBaseName(sourceFile, suffix);
		if (FileUtils.existsFile(tgtFile))
			return;
		BufferedImage srcImage	= ImageUtils.bufferedImageFromFile(sourceFile);
		// The image is rebuilt from its raw pixel bytes at the same width and height, then written
		// as png under the suffixed name.
		byte[] imageData	= ImageUtils.getImageData(srcImage);
		BufferedImage tgtImage	= ImageUtils.createBufferedImage(
				srcImage.getWidth(), srcImage.getHeight(), imageData);
		ImageUtils.bufferedImageToFile(tgtImage, tgtFile, "png");
	}

	public static List<BufferedImage> loadImageFiles(Iterable<String> imageFiles)
	{
		List<BufferedImage> images	= new ArrayList<BufferedImage>();
		for (String fileName : imageFiles)
		{
			BufferedImage image	= readImageFile(fileName);
			images.add(image);
		}
		return images;
	}

	public static BufferedImage createSplitImage(int subject, int[] fingers, int sampleIx)
	{
		String[] files	= getSubjectSplitFiles(subject, fingers, sampleIx);
		Iterable<String>	iterator = new ArrayIterator<String>(files);
		// Each finger's image is scaled to 0.75 before it is placed in the grid.
		return createMultiSplit(iterator, .75);
	}

	public static String[] getSubjectSplitFiles(int subject, int[] fingers, int sampleIx)
	{
		String[] splitFiles	= new String[fingers.length];
		for (int ix = 0; ix < fingers.length; ix++)
		{
			int finger	= fingers[ix];
			String[] files	= TestFile.getSubjectImageFiles(subject, finger);
			// Clamps the sample index to the last file, e.g. 3 files and sampleIx 5 picks index 2.
			int index	= Math.min(sampleIx, files.length - 1);
			splitFiles[ix]	= files[index];
		}
		return splitFiles;
	}

	public static BufferedImage createMultiSplit(Iterable<String> fileNames)
	{
		return createMultiSplit(fileNames, 1.0);
	}

	public static BufferedImage createMultiSplit(Iterable<String> fileNames,
			double scaleFactor)
	{
		List<BufferedImage> imageList	= new ArrayList<BufferedImage>();
		for (String fileName : fileNames)
		{
			BufferedImage image	= TestUtils.readImageFile(fileName);
			BufferedImage scaleImage	= downSampleImage(image, scaleFactor);
			imageList.add(scaleImage);
		}
		// The scaled images are assembled in list order by ImageUtils.createImageGrid.
		return ImageUtils.createImageGrid(imageList, 0, 1, 1.0);		
	}

	public static BufferedImage downSampleImage(BufferedImage image, double scaleFactor)
	{
		// At scale 1.0 the same image object is returned with no scaling.
		return scaleFactor == 1.0? image:
			ImageUtils.scaleImage(image, scaleFactor, scaleFactor);
	}

	public static BufferedImage createMultiSplit(String[] fileNames)
	{
		// Wraps the array for the Iterable overload at full scale.
		return createMultiSplit(new ArrayCollection(fileNames));
	}

	public static void convertToPGM(String fileName)
			throws IOException
	{
		BufferedImage bufImage	= ImageUtils.bufferedImageFromFile(fileName);
		// The output keeps the source name with a pgm extension.
		String pgmFile	= FileUtils.forceExtension(fileName, "pgm");
		ImageUtils.bufferedImageToFile(bufImage, pgmFile);
	}

	public static BufferedImage createSplitImage(BufferedImage imageLeft, BufferedImage imageRight)
	{
		int wd1	= imageLeft.getWidth();
		int ht1	= imageLeft.getHeight();
		int wd2	= imageRight.getWidth();
		int ht2	= imageRight.getHeight();
		// Widths add and the height is the taller of the two, e.g. 100x80 and 120x90 give 220x90;
		// the pixel type comes from the left image.
		int ht	= Math.max(ht1, ht2);
		int wd	= wd1 + wd2;
		int type	= imageLeft.getType();
		BufferedImage image	= new BufferedImage(wd, ht, type);
		// The white fill stays visible below the shorter image, where no pixels are copied.
		GraphicsUtils.setBackground(image, Color.white);
		byte[] pixels1	= ImageUtils.getImageData(imageLeft);
		byte[] pixels2	= ImageUtils.getImageData(imageRight);
		byte[] pixels		= ImageUtils.getImageData(image);
		ImageUtils.copyPixelData(pixels1, 0, 0, wd1, ht1, wd1, pixels, 0    , 0, wd);
		ImageUtils.copyPixelData(pixels2, 0, 0, wd2, ht2, wd2, pixels, wd1, 0, wd);
		return image;
	}



	/**
	 * PauseMessage.
	 * @param 	message	prompt
	 */
	public static void pauseMessage(String message)
	{
		// Shows a modal Swing message dialog instead of a console prompt.
		displayMessage(message, "Pause Break");
	}

	/**
	 * Prompt and display message
	 * @param 	message	prompt
	 */
	public static void traceMessage(String message)
	{
		promptContinue(message);
	}

	public static void promptContinue(String message)
	{
		// Prints a prompt such as message>> [Enter], then blocks until one line is read from
		// standard input.
		promptContinue(message, "Enter");
	}
	public static void promptContinue(String message, String keyPrompt)
	{
		promptTextResponse(promptTextDefaultMessage(message, keyPrompt));
	}

	public static String promptString(String prompt)
	{
		return promptTextResponse(promptTextMessage(prompt));
	}
	public static int promptInteger(String prompt)
	{
		String intValue	= promptString(prompt);
		// Integer.valueOf throws NumberFormatException for text that is not a whole number.
		return Integer.valueOf(intValue);
	}
	public static boolean promptYN(String prompt)
	{
		String boolValue	= promptString(prompt);
		// Empty input counts as no; otherwise only the first character decides, where n, N or 0
		// means false, so yes gives true and no gives false.
		char chVal	= boolValue.length() == 0? 'n': boolValue.charAt(0);
		boolean result	= !Commons.isOneOf(chVal, 'n', 'N', '0');
		return result;
	}

	private static String promptTextDefaultMessage(String message, String defaultValue)
	{
		return promptTextMessage(message) + "[" + defaultValue + "]";
	}

	private static String promptTextMessage(String message)
	{
		return message + ">> ";
	}
	private static String promptTextResponse(String prompt)
	{
		GKTestCase.print(prompt);
		return readInput();
	}

	public static String readInput()
	{
		String response	= null;
		try
		{
			// A new reader is wrapped around System.in on each call; the result is null at end of
			// input or when reading fails.
			InputStreamReader reader	= new InputStreamReader(System.in);
			BufferedReader bufferedReader	= new BufferedReader(reader);
			response	= bufferedReader.readLine();
		}
		catch (Exception e)
		{
			//suppress exception
		}
		return response;
	}

	public static void displayMessage(String message, String title)
	{
		JOptionPane.showMessageDialog(null, message, title,
				JOptionPane.PLAIN_MESSAGE);
	}

	public static Object newInstance(Object object)
	{
		try
		{
			// Uses the object's runtime class, so that class needs an accessible no-argument
			// constructor.
			return object.getClass().newInstance();
		}
		catch (Exception e)
		{
      GKTestCase.handleTestException(e);
		}
		return null;
	}

	public static String fetchCriticalEnv(String env)
	{
		String	value	= System.getenv(env);
		// An unset variable throws GKTestException instead of returning null.
		if (value == null)
			throw new GKTestException("Environment variable " + env + " needs to be defined");
		return value;
	}

	/**
	 * Generate a new sequence from a source sequence and a shift, using modulo arithmetic.
	 *
	 * @param sequence source sequence
	 * @param shift shift value
	 * @return new sequence
	 */
	public static int[] cycleSequence(int[] sequence, int shift)
	{
		int extent	= sequence.length;
		int[] newSequence	= new int[extent];
		for (int ix = 0; ix < extent; ix++)
		{
			// Rotates left by shift, e.g. [1,2,3,4] with shift 1 gives [2,3,4,1]; an empty array
			// returns empty because the loop never divides by zero.
			int srcIndex	= (ix + shift) % extent;
			newSequence[ix]	= sequence[srcIndex];
		}
		return newSequence;
	}

	/**
	 * Convert base 64 encoded image files to images.
	 *
	 * @param subjectPath1 directory with base 64 encoding
	 * @throws IOException
	 */
	public static void convertBase64Images(String subjectPath1, String srcFormat, String tgtFormat)
			throws IOException
	{
		String[] files	= FileUtils.getFilenames(subjectPath1, "b64", true);
		for (String srcFile : files)
		{
			String tgtFile	= FileUtils.forceExtension(srcFile, tgtFormat);
			String b64Encoding	= FileUtils.stringFromFile(srcFile);
			// Each b64 file is decoded, read as an image in srcFormat, and written under the same
			// name with tgtFormat as its extension.
			byte[] encoding	= Commons.base64Decode(b64Encoding);
			BufferedImage image	= ImageUtils.bufferedImageFromData(encoding, srcFormat);
			ImageUtils.bufferedImageToFile(image, tgtFile);
		}
	}

	/**
	 * Extract data from a base 64 encoded data file.
	 *
	 * @param fileName base 64 encoded data file
	 * @return extracted data
	 * @throws IOException
	 */
	public static byte[] dataFromBase64File(String fileName)
			throws IOException
	{
		String b64Encoding	= FileUtils.stringFromFile(fileName);
		// The whole file is read as one string and then decoded.
		return Commons.base64Decode(b64Encoding);
	}

}
