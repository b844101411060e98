package com.eltenix.platform.utils;

import com.eltenix.platform.imageutils.ImageDataStruct;
import com.eltenix.platform.imageutils.ImageTools;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p><hr/>
 * 
 * Utility methods.
 * <p>
 * 
 */
public class ImageUtils
  {
  static  Logger logger = LoggerFactory.getLogger(ImageUtils.class);
  
  public static final String FORMAT_JPEG = "jpeg";
  public static final String FORMAT_JPG = "jpg";
  public static final String FORMAT_BMP = "bmp";
  public static final String FORMAT_PNG = "png";
  public static final String FORMAT_PGM = "pgm";
  
  public static final String FORMAT_WSQ = "wsq";
  public static final String FORMAT_J2K = "j2k";
  public static final String FORMAT_JP2 = "jp2";
  public static final String FORMAT_JPEG2000 = "jpeg2000";

  public static final String EXT_JPEG = "jpg";
  public static final String EXT_JPEG2 = "jpeg";
  public static final String EXT_PGM = "pgm";
  public static final String EXT_BMP = "bmp";
  public static final String EXT_PNG = "png";
  public static final String EXT_JP2 = "jp2";
  public static final String EXT_JP2_INSPECT = "jp_2";
  public static final String EXT_J2K = "j2k";


  public static final String FORMAT_RAW = "raw";
  public static final String FORMAT_JAVA = "java";
  
  /**
   * Keys are lowercase extensions. Values are the canonical format names that decoderMap and
   * sizeDecoderMap are keyed by.
   */
  static Map<String, String> formatAliasMap = CollectionUtils.newMap();
  static Map<String, ImageDecoder> decoderMap = CollectionUtils.newMap();
  static Map<String, ImageSizeDecoder> sizeDecoderMap = CollectionUtils.newMap();
  
  /**
   * Aliases go in before any decoder. PGMDecoder is registered last, so it replaces any "pgm"
   * entry the ImageTools decoder may have claimed.
   */
  static
    {
    registerFormatAlias("j2k", "jp2");
    registerFormatAlias("jp_2", "jp2");
    registerFormatAlias("jpeg2000", "jp2");
    registerFormatAlias("jpeg", "jpg");

    registerImageToolsDecoder();

    registerDecoder(new PGMDecoder());
    }
  
  /**
   * Implemented by methods capable of encoding and decoding
   * a bufferedImage to and from a byte array.
   */
  public static interface ImageDecoder  
    {
    /**
     * Return the image format extension this decoder supports
     * this is typically the file extension suffix, eg. wsq, jp2, jpg
     * where the image is in that format.
     * @return The list of extensions
     */
    public List<String> getSupportedExtensions();

    /**
     * Decode a binary image encoding in the supported format to
     * a buffered image.
     * @param encoding The encoding of the image in one of the supported formats.
     * @param extension The file extension that indicates the encoding format.
     * @return The buffered image encoding.
     */
    public BufferedImage decodeImage(byte [] encoding, String extension);

    /**
     * Encode a buffered image to a binary image encoding in the
     * supported format.
     * @param image The buffered image to encode.
     * @param extension The file extension that indicates the encoding format.
     * @return The binary image encoding.
     */
    public byte [] encodeImage(BufferedImage image, String extension);
    }
  
  /**
   * Implemented by methods capable of sizing decoding
   * a bufferedImage to and from a byte array.
   */
  public static interface ImageSizeDecoder  
    {
    /**
     * Return the size of the image encoding in the supported format.
     * @param encoding The encoding of the image in one of the supported formats.
     * @param extension The file extension that indicates the encoding format.
     * @return The image size.
     */
    public ImageVector getImageDimension(byte [] encoding, String extension);
    }
  
  /**
   * Default decoder for image decoding 
   */
  public static class DefaultImageSizeDecoder implements ImageSizeDecoder  
    {
    /**
     * Default method for detecting image dimensions if
     * decoders not available. 
     * @param imageData The in memory encoding of the image file
     * @param extension The format indicating image extension
     * @return The image dimensions.
     */
    public ImageVector getImageDimensionSlow(byte [] imageData, String extension) 
      {
      // Fully decodes the image just to read its size. Any exception, including one from data no
      // reader understands, is rethrown unchecked.
      try
        {
        BufferedImage image = ImageUtils.bufferedImageFromData(imageData, extension);
        return new ImageVector(image.getWidth(), image.getHeight());
        }
      catch(Exception ex)
        {
        throw new GKRuntimeException(ex);
        }
      }

    public ImageVector getImageDimension(byte [] imageData, String extension) 
      {
      // The extension is lowercased but not alias-resolved here, so ImageTools sees "jpeg" or
      // "j2k" as given.
      ImageDataStruct imageStruct = ImageTools.getInstance().decodeImageSize(imageData, extension.toLowerCase());
      ImageVector result = new ImageVector(imageStruct.getWidth(), imageStruct.getHeight());
      return result;
      }
    }
  
  /**
   * Register the decoder to handle a particurlar file format extension.
   * @param extension These are the supported abbreviated format names, 
   * typically expected to be the file extension suffix such as jpg for jpeg.
   * @param decoder  The decoder that handles that extension.
   */
  public static void registerDecoder(String extension, ImageDecoder decoder )
    {
    // Lookups first map an extension through formatAliasMap, so a decoder is reached only under an
    // alias target. One registered under "jpeg" or "j2k" is never found; one under "jpg" or "jp2"
    // is. A later registration for the same extension replaces the earlier one.
    decoderMap.put(extension.toLowerCase(), decoder );
    }

  /**
   * Register the size decoder to handle a particurlar file format extension.
   * @param extension These are the supported abbreviated format names, 
   * typically expected to be the file extension suffix such as jpg for jpeg.
   * @param decoder  The decoder that handles that extension.
   */
  public static void registerSizeDecoder(String extension, ImageSizeDecoder decoder )
    {
    logger.info("Registering decoder " + decoder.getClass().getName() + " for " + extension);
    sizeDecoderMap.put(extension.toLowerCase(), decoder );
    }
  
  /**
   * Return an image size vector with the image size in pixels 
   * @param  encoding The encoding of the image.
   * @param  extension The file extension that indicates the encoding format.
   * @return The image size vector. 
   */ 
  public static ImageVector getImageSize(byte [] encoding, String extension)  
    {
    // The size decoder is chosen by alias-resolved format, but it receives the raw extension.
    ImageSizeDecoder decoder = getImageSizeDecoder(extension);
    return decoder.getImageDimension(encoding, extension);
    }
  
  /**
   * Register the decoder to handle each of its supported extensions.
   * @param decoder  The decoder that handles that extension.
   */
  public static void registerDecoder( ImageDecoder decoder )
    {
    for(String extension: decoder.getSupportedExtensions() )
      {
      registerDecoder( extension, decoder );
      }
    }
  
  /**
   * Get a size decoder for the specified image format.
   * If the size decoder is unregistered a default one is returned.
   */ 
  public static  ImageSizeDecoder getImageSizeDecoder(String extension)
    {
    String format = formatFromExtension(extension);
    ImageSizeDecoder result = sizeDecoderMap.get(format);
    // Never returns null: a new DefaultImageSizeDecoder is created on each miss.
    if(result == null)
      {
      result = new DefaultImageSizeDecoder();
      }
    return result;
    }
  
  /**
   * Get a decoder for the specified image format.
   */ 
  public static  ImageDecoder getImageDecoder(String extension)
    {
    String format = formatFromExtension(extension);
    // Returns null when no decoder is registered; callers then fall back to ImageIO.
    return decoderMap.get(format);
    }
  
  /**
   * Convert an extension to a format.
   * @param extension The extension.
   */
  public static String formatFromExtension(String extension)
    {
    String format = formatAliasMap.get(extension.toLowerCase());
    // Unknown extensions pass through lowercased; a null extension throws. Examples: "JPEG" gives
    // "jpg", "J2K" gives "jp2", "PNG" gives "png".
    return format == null ? extension.toLowerCase() : format;
    }
  
  /**
   * Register an extension to format alias.
   * @param extension The extension.
   * @param format The format.
   */
  public static void registerFormatAlias(String extension, String format)
    {
    // Keys are stored as given, but lookups lowercase the extension. Alias keys must therefore be
    // registered in lower case to ever match.
    formatAliasMap.put(extension, format);
    }

  /**
   * Handles only "pgm" and ignores the extension argument in both directions.
   */
  static class PGMDecoder implements ImageDecoder
    {
    public List<String> getSupportedExtensions() 
      {
      return CollectionUtils.singleValueList("pgm");
      }
    
    public BufferedImage decodeImage(byte [] encoding, String extension)
      {
      return PGM_Utils.decodePGM(encoding);
      }

    public byte [] encodeImage(BufferedImage image, String extension)
      {
      return PGM_Utils.encodePGM(image);
      }
    }
  
  /**
   * Read an image file to a buffered image with a format decoder.
   * @return The buffered image object.
   */
  public static BufferedImage bufferedImageFromFile(String fileName, ImageDecoder decoder)
    throws IOException
    {
    // The whole file is read into memory. The decoder gets the file's extension even though the
    // caller chose the decoder.
    byte [] imageData = FileUtils.byteArrayFromFile(fileName);
    String extension = FileUtils.extension(fileName);
    return decoder.decodeImage(imageData, extension);
    }

  /**
   * Write a buffered image to a file with a format encoder.
   */
  public static void bufferedImageToFile(BufferedImage image, String fileName, ImageDecoder decoder)
    throws IOException
    {
    String extension = FileUtils.extension(fileName);
    // Encoding happens before the file is touched, so an encoding failure leaves any existing file
    // unchanged.
    byte [] imageData = decoder.encodeImage(image, extension);
    FileUtils.byteArrayToFile(imageData, fileName);
    }


  /**
   * Create a buffered image from an image file.
   * @param fileName The file containing the image.
   * @return The BufferedImage encoding of the file.
   */
  public static BufferedImage bufferedImageFromFile(String fileName) throws IOException
    {
    BufferedImage bImage = null;

    String ext = FileUtils.extension(fileName);
    ImageDecoder decoder = getImageDecoder(ext);
    if(decoder != null)
      {
      return bufferedImageFromFile(fileName, decoder);
      }
    /* No registered decoder so use the java readers */
    bImage = ImageIO.read(new File(fileName));
    return bImage;
    }
  
  /**
  * Write a buffered image to a file with the format determined 
  * by ths file name.
  * The format, by default jpeg, is deteremined from the file being written,
  * @param image The buffered image to write
  * @param fileName The file to which to write the image.
  */
  public static void bufferedImageToFile(BufferedImage image, String fileName)
    throws IOException
    {
    String extension = FileUtils.extension(fileName);
    String format = extension == null ? FORMAT_JPEG : extension;
    bufferedImageToFile(image, fileName, format);
    }

 

  /**
   * Write a buffered image to a file.
   * @param image The buffered image to write
   * @param fileName The file to which to write the image.
   * @param format, should be one of jpeg, png or bmp.
   */
  public static void bufferedImageToFile(BufferedImage image, String fileName, String format)
    throws IOException
    {
    // use interceptor for imageTools 
    String ext = FileUtils.extension(fileName);
    // The decoder is chosen from the file name's extension, not from format; format matters only
    // on the ImageIO path.
    ImageDecoder decoder = getImageDecoder(ext);
    if(decoder != null)
      {
      bufferedImageToFile(image, fileName, decoder);
      }
    else
      {
      // With no decoder the file's extension is forced to match format, so the file written may
      // not be fileName as passed: format jpeg writes a .jpg file.
      String ext2 = getFormatExtension(format);
      /* Make sure the file we write matchs the intended format */
      fileName = FileUtils.forceExtension(fileName, ext2);
      ImageIO.write(image, format,new File(fileName));
      }
    }
  

  /**
   * Rescale the image to the new resolution.
   * @param image
   * @param sourceResolution
   * @param targetResolution
   * @return The rescaled image.
   */
  public static BufferedImage rescaleImage(BufferedImage image, int sourceResolution, int targetResolution)
    {
    ImageDataStruct imageData = asImageDataStruct(image, sourceResolution);
    // The output is built from imageData after the call; any value the call returns is not used.
    ImageTools.getInstance().rescaleImage(imageData, targetResolution);
    return asBufferedImage(imageData);
    }

  /**
   * Compare two images with width and height matching.
   * Depending on the implemntation available scoring may be more accurate to 
   * reflect structural similarity that just basic matching as used by algorithm below.
   * @param image1
   * @param image2
   * @return -1 If the images cannot be compared else a smallar score indicates closer images.
   */
  public static double compareImages( BufferedImage image1, BufferedImage image2 )
    {
    ImageDataStruct imageData1 = asImageDataStruct(image1);
    ImageDataStruct imageData2 = asImageDataStruct(image2);
    // Only same-sized images are passed on; -1 flags a size mismatch.
    if(!imageData1.isSameSize(imageData2))
      {
      logger.warn("Cannot compareImages of different size");
      return -1;
      }
    
    return ImageTools.getInstance().getImageDistance(imageData1, imageData2);
    }
  
  /**
   * Determine the difference between two images.
   * @param image1
   * @param image2
   * @param ratio The scaling ratio used during comparison.
   * @param sampleRate A samping rate
   * @return The difference score.
   */
  public static double compareImages( BufferedImage image1, BufferedImage image2, double ratio, int sampleRate )
    {
    ImageDataStruct imageData1 = asImageDataStruct(image1);
    ImageDataStruct imageData2 = asImageDataStruct(image2);
    return ImageTools.getInstance().getImageDistance(imageData1, imageData2, ratio, sampleRate);
    }
  
  public static ImageDataStruct asImageDataStruct( BufferedImage srcImage )
    {
    // Callers without a resolution get a fixed 500.
    return asImageDataStruct(srcImage, 500);
    }

  /**
   * Represent an iamge buffer as an image data struct which would include
   * the raw pixel data and resolution.
   * @param srcImage The source image buffered, this should be a grey scale byte encoding.
   * @param resolution The resolution at which the image is scanned and rendered.
   * @return The ImageDataStruct representation of the image. 
   */
  public static ImageDataStruct asImageDataStruct( BufferedImage srcImage, int resolution)
    {
    // For a grey image the struct shares srcImage's pixel array; for other types it holds a grey
    // copy.
    byte [] pixelData = getImageData(srcImage);
    return new ImageDataStruct(srcImage.getWidth(), srcImage.getHeight(), pixelData, resolution);
    }

  /**
   * Represent an image data struct as an padded buffered image.
   * @param imageData The image data object.
   * @return The padded 8 bit grey scale image.
   */
  public static BufferedImage asBufferedImage( ImageDataStruct imageData )
    {
    // Exactly width*height bytes are copied into a new grey image, so the result does not share
    // the struct's pixels.
    return createBufferedImage(imageData.getWidth(), imageData.getHeight(), imageData.getPixels());
    }

  /**
   * Convert an image encoding to an image data struct which would represent
   * the image as an 8 bit padded array.
   * @param encoding The image encoding of an image.
   * @param resolution The resolution at which the image is scanned and rendered.
   * @return The ImageDataStruct representation of the image.
   */
  public static ImageDataStruct asImageDataStruct(byte [] encoding, int resolution) throws IOException
    {
    // The format comes from the bytes' signature, not from a name; null means no known signature
    // matched.
    String format =  getImageformat( encoding );
    return asImageDataStruct(encoding, format, resolution);
    }

    /**
   * Convert an image encoding to an image data struct which would represent
   * the image as an 8 bit padded array.
   * @param encoding The image encoding of an image.
   * @param format The image format as an extension.
   * @param resolution The resolution at which the image is scanned and rendered.
   * @return The ImageDataStruct representation of the image.
   */
  public static ImageDataStruct asImageDataStruct(byte [] encoding, String format, int resolution) throws IOException
    {
    BufferedImage image = bufferedImageFromData(encoding, format);
    return asImageDataStruct(image, resolution);
    }

  public static String getFormatExtension(String format) 
    {
    String extension = null;
    // The comparison is case-sensitive: "jpeg" gives "jpg" and "bmp" gives "bmp", while "JPEG"
    // falls through to "jpeg" and "PNG" to "png". A null format throws.
    if(format.equals(FORMAT_JPEG)) 
      {
      extension = EXT_JPEG;
      }
    else if(format.equals(FORMAT_BMP)) 
      {
      extension = EXT_BMP;
      }
     else 
       {
       extension = format.toLowerCase();
       }
    return extension;
    }


 
  /**
   * Read a pgm encoding in to a buffered image.
   * @param stream the input stream that contains the pgm file.
   * @return The buffered image.
   * @throws IOException
   */
  public static BufferedImage bufferedImageFromPGM(InputStream stream) throws IOException
    {
    return PGM_Utils.readPGM(stream);
    }

  /**
   * Convert an encoding to a BufferedImage.
   * @param imageData The byte array containing the image file.
   * @param extension  The extension indicating the format of the image.
   */
  public static BufferedImage bufferedImageFromData(byte [] imageData, String extension)
    throws IOException
    {
    // Timings are grouped by the raw extension, so "JPG" and "jpg" are logged under different
    // names.
    Profiler.TimeStamp ts = Profiler.getTimeStamp("ImageDecoder." + extension);
    BufferedImage image = null;
    
    String format = formatFromExtension(extension);
    
    // Null or empty data is rejected with an unchecked exception before any decoder is tried.
    if(imageData == null || imageData.length == 0)
      {
      throw new GKRuntimeException("Invalid empty data passed for image decoding ");
      }
    
    // The decoder is found by resolved format but called with the raw extension.
    ImageDecoder decoder = getImageDecoder(format);
    if(decoder != null)
      {
      image = decoder.decodeImage(imageData, extension );
      }
    else
      {
      // ImageIO.read returns null when no reader recognises the bytes, so this method can return
      // null.
      ByteArrayInputStream stream = new ByteArrayInputStream(imageData);

      /* No registered decoder so use the java readers */
      image = ImageIO.read(stream);
      }
    // Timing is logged only when decoding returns; a thrown exception skips it.
    ts.log();
    return image;
    }
  
  public static byte [] bufferedImageToData(BufferedImage image, String extension)
    {
    String format = formatFromExtension(extension);
    // The lookup uses the alias-resolved format, but the decoder receives the caller's extension
    // so it can tell which variant was asked for.
    ImageDecoder decoder = getImageDecoder(format);
    byte [] imageData = null;
    if(decoder != null)
      {
      imageData = decoder.encodeImage(image, extension);
      }
    else
      {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      /* No registered encoder so use the java writers */
      try
        {
        // If ImageIO has no writer for format, write returns false rather than throwing, and an
        // empty array is returned. I/O errors are rethrown unchecked.
        ImageIO.write(image, format, stream );
        }
      catch(Exception ex)
        {
        throw new GKRuntimeException(ex);
        }
      imageData = stream.toByteArray();
      }
    return imageData;
    }

  
  
  public static byte [] bufferedImageToPNG(BufferedImage image) throws IOException
    {
    // Unlike bufferedImageToData, I/O errors here stay checked.
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    ImageIO.write(image, "png", stream );
    return stream.toByteArray();
    }

  /**
   * Uniform scaling of an image.
   * @param srcImage Original image.
   * @param scaleFactor The scaling factor for both axes.
   * @return The scaled image. 
   */
  public static BufferedImage scaleImage(BufferedImage srcImage, double scaleFactor)
    {
    return scaleImage(srcImage, scaleFactor, scaleFactor);
    }
  
  
  /**
   * Simple operation to create a viewable down sized image, preferable for display.
   * @param srcImage Original image.
   * @param scaleX X scaling factor.
   * @param scaleY Y scaling factor.
   * @return The scaled image, or the original image if scaling fails. 
   */
  public static BufferedImage scaleImage(BufferedImage srcImage, double scaleX, double scaleY)
    {
    if(srcImage == null) return null;
    AffineTransform txy;
    AffineTransformOp op;
    BufferedImage newImage;
    try
      {
      // With null hints AffineTransformOp samples nearest-neighbour, which gives the blocky result
      // downSampleImage relies on.
      txy = AffineTransform.getScaleInstance(scaleX, scaleY);
      op = new AffineTransformOp(txy,null);

      newImage = op.filter(srcImage, null);
      }
    catch(Exception ex)
      {
      // On any failure, for example a zero factor that makes the transform non-invertible, the
      // source image itself is returned, not a copy. Callers must not assume a new image.
      return srcImage;
      }
    
    return newImage;
    }

  /**
   * Replication of signal processing convolution reverse method. eqivalent
   * to flipping the matrices to multiply.
   * @param srcImage The source image to reverse.
   * @return The reversed image. 
   */
  public static BufferedImage reverseImage( BufferedImage srcImage )
    {
    AffineTransform txy = AffineTransform.getScaleInstance(1.0, -1.0);
    // The flip alone maps rows to negative y, outside the destination. This shift brings them back
    // so y becomes h - y and row 0 ends at the bottom.
    txy.translate(0, -srcImage.getHeight());
    return new AffineTransformOp(txy, null).filter(srcImage, null);
    }
  
  /**
   * Perform a Yaxis flip of an image.
   * @param srcImage
   * @return
   */
  public static BufferedImage invertImage( BufferedImage srcImage )
    {
    int ht      = srcImage.getHeight();
    int wd      = srcImage.getWidth();
    
    /* Create the end result buffered image */
    BufferedImage tgtImage  = new BufferedImage( srcImage.getWidth(), 
                                                 srcImage.getHeight(), 
                                                 srcImage.getType());
    
    // For TYPE_BYTE_GRAY this is the live backing array; for other types it is a converted grey
    // copy. Either way it holds one byte per pixel with stride wd.
    byte [] srcData= getImageData(srcImage);
    byte [] tgtData= getImageData(tgtImage);
    
    /* Get the image pixels rows to be rotated */
    int offset;
    int srcIx;
    int tgtIx;
    for(int ix = 0; ix < ht; ix++)
      {
      offset  = wd * ix;
      for(int iy = 0; iy < wd; iy++)
        {
        // Each row is reversed, a left-right mirror: a row 1 2 3 becomes 3 2 1. Here ix counts
        // rows and iy counts columns.
        srcIx = offset + wd - 1- iy;
        tgtIx = offset + iy;
        tgtData[tgtIx] = srcData[srcIx];
        }
      }
    // For a grey source tgtData is tgtImage's own buffer and the loop has already filled it. For
    // any other type getImageData returned a separate grey array, so the pixels are rebuilt as a
    // grey image and drawn back into the source type. Only grey levels survive.
    if(srcImage.getType() != BufferedImage.TYPE_BYTE_GRAY)
      {
      return createBufferedImage(createBufferedImage(wd, ht, tgtData), srcImage.getType());
      }
    return tgtImage;
    }
  
  
  /**
   * Perform a mirror  of an image.
   * @param srcImage
   * @return
   */
  public static BufferedImage mirrorInvert( BufferedImage srcImage )
    {
    int ht      = srcImage.getHeight();
    int wd      = srcImage.getWidth();
    
    /* Create the end result buffered image */
    BufferedImage tgtImage  = new BufferedImage( srcImage.getWidth(), 
                                                 srcImage.getHeight(), 
                                                 srcImage.getType());
    
    byte [] srcData= getImageData(srcImage);
    byte [] tgtData= getImageData(tgtImage);
    
    /* Get the image pixels rows to be rotated */
    int srcOffset;
    int tgtOffset;
    int srcIx;
    int tgtIx;
    int tgtRow;
    for(int row = 0; row < ht; row++)
      {
      // Row r goes to row ht-1-r, a top-bottom flip: with ht 4, row 0 lands in row 3 and row 3 in
      // row 0.
      tgtRow    = (ht -row -1);
      srcOffset = wd * row;
      tgtOffset = wd * tgtRow;
      for(int col = 0; col < wd; col++)
        {
        srcIx = srcOffset + col;
        tgtIx = tgtOffset + col;
        tgtData[tgtIx] = srcData[srcIx];
        }
      }
    // For a grey source tgtData is tgtImage's own buffer and already holds the result. Other types
    // wrote into a separate grey array, so it is rebuilt as grey and drawn back into the source
    // type, keeping only grey levels.
    if(srcImage.getType() != BufferedImage.TYPE_BYTE_GRAY)
      {
      return createBufferedImage(createBufferedImage(wd, ht, tgtData), srcImage.getType());
      }
    return tgtImage;
    }
  
  public static BufferedImage downSampleImage(BufferedImage srcImage, double downSampleFactor)
    {
    return downSampleImage(srcImage, downSampleFactor, 1.0);
    }
  
  
  /**
   * Essentially a down sizing mechanism with any interploation done on the scale up
   * so as to produce a more blocked image. This is preferable to the simple bi-linear
   * interpolation used to scale images like icons and thumbnails.
   * @param srcImage The source image.
   * @param downSampleFactor This is a downsizing scale factor.
   * @param scaleFactor This is an interpolation scale factor.
   * @return The resulting image. 
   */
  public static BufferedImage downSampleImage(BufferedImage srcImage, double downSampleFactor, double scaleFactor )

  {
  BufferedImage sampleImage;
  BufferedImage resultImage;
  
  /* Scale up factor required */
  double scaleDownFactor = 1.0/downSampleFactor;
  // Scaling up multiplies by downSampleFactor times scaleFactor. A factor of 4 shrinks by 0.25 and
  // then enlarges by 4, so scaleFactor 1.0 gives about the source size and 0.5 gives half of it.
  // Rounding of the small image can leave the result a few pixels off when the size is not a
  // multiple of the factor.
  double scaleUpFactor   = scaleFactor/scaleDownFactor;
    
  /* Down-size the source image */
  sampleImage = scaleImage( srcImage, scaleDownFactor);
  
  /* Interpolate it back to it's orignal size. Note this is a percentage
   * increase as required ie 40 & 100 would be a 2.5 /1.0 scale factor.
   */      
  resultImage    = scaleImage(sampleImage,scaleUpFactor);
  
  return resultImage;
  }

  /**
   * Get an  gray scale image pixel data as bytes.
   * @param srcImage The buffered image.
   * @return image bytes.
   */
  public static byte[] getImageData(BufferedImage srcImage)
    {
    if(srcImage == null) return null;
    
    /* Extract the image pixel data */
    byte[] pixels = null;
    BufferedImage image = null;
    
    if(srcImage.getType() == BufferedImage.TYPE_BYTE_GRAY)
      {
      image   = srcImage;
      }
    else
      {
      // Non-grey images are drawn into a new grey image, so the array returned is a converted
      // copy. Changes to it never reach srcImage.
      image   = createBufferedImage(srcImage, BufferedImage.TYPE_BYTE_GRAY);
      }
            
    // getData returns the raster's backing array, not a copy, so for a grey source, writes into
    // the result change srcImage.
    DataBufferByte buffer = (DataBufferByte) image.getRaster().getDataBuffer();
    pixels = buffer.getData();    
    return pixels;
    }
  
  /**
   * Extract a byte value from a multibyte integer value
   * @param value
   * @param index
   * @return
   */
  public static byte getByte(long value, int index)
    {
    long mask = 0xFF;
    int shift = index*8;
    // Index 0 is the least significant byte: value 0x1234 with index 1 gives 0x12. Java takes long
    // shift counts modulo 64, so index 8 returns the same byte as index 0.
    return (byte) ((value >> shift) & mask);
    }

  public static byte[] getImageData(BufferedImage image, int x, int y, int width, int height)
    {
    byte [] data = new byte[width*height];
    // The byte array holds one element per pixel. The raster must therefore be single-band bytes,
    // such as TYPE_BYTE_GRAY, and the window must lie within it.
    image.getRaster().getDataElements( x, y, width, height, data );
    return data;
    }

  /**
   * Create a white image of the specified dimensions.
   * @param wd
   * @param ht
   * @return
   */
  public static BufferedImage createBufferedImage( int wd, int ht)
    {
    // (byte)-1 is 0xFF, the brightest value of an 8-bit grey pixel.
    return createBufferedImage(wd, ht, (byte)-1);
    }
  
  /**
   * Create an image of the specified dimensions and fill it with
   * then fill it with the specified background value.
   * @param wd Image width.
   * @param ht Image height.
   * @param background The background pixel value to fill the image with.
   * @return The created image.
   */
  public static BufferedImage createBufferedImage( int wd, int ht, byte background)
    {
    byte[] pixels = new byte[wd*ht];
    for(int ix = 0; ix < pixels.length; ix++)
      {
      pixels[ix] = background;
      }

    return createBufferedImage(wd, ht, pixels);
    }

  /**
   * Create an RGB image with the specified color value.
   * @param wd The image width.
   * @param ht The image height.
   * @param rgbValue The rgb color value as a HTML hex number.
   * @return The RGB image.
   */
  public static BufferedImage createRGBImage(int wd, int ht, int rgbValue)
    {
    // Color(int) ignores the top byte, so rgbValue is 0xRRGGBB: 0xFF0000 gives red.
    return createRGBImage(wd, ht, new Color(rgbValue));
    }

  /**
   * Create an RGB image with the specified color value.
   * @param wd The image width.
   * @param ht The image height.
   * @param color The color.
   * @return The RGB image.
   */
  public static BufferedImage createRGBImage(int wd, int ht, Color color)
    {
    BufferedImage image = new BufferedImage( wd, ht, BufferedImage.TYPE_3BYTE_BGR );
    Graphics2D graphics = (Graphics2D) image.getGraphics();
    graphics.setColor(color);
    Rectangle2D.Float rectangle = new Rectangle2D.Float( 0.0f, 0.0f, wd, ht );
    graphics.fill( rectangle );
    return image;
    }
  
  /**
   * Create a new image of the specified dimensions and then
   * set the backgroand to the specified value.
   * @param wd Image width.
   * @param ht Image height.
   * @param pixels The pixels to set the image with.
   * @return The created image.
   */
  public static BufferedImage createBufferedImage( int wd, int ht, byte[] pixels)
    {
    BufferedImage result = new BufferedImage(wd, ht, BufferedImage.TYPE_BYTE_GRAY);
    byte[] resultPixels = ((DataBufferByte) result.getRaster().getDataBuffer()).getData();
    int imageSize = wd * ht;
    // Exactly wd*ht bytes are copied, row-major with stride wd. A shorter array throws, extra
    // bytes are ignored, and the caller's array is not kept.
    System.arraycopy(pixels, 0, resultPixels, 0, imageSize);
    return result;
    }

  /**
   * Create a buffered image replicating the image.
   * @param srcImage The source image.
   * @param type The buffered image type as Java constants.
   * @return The new replica buffered image.
   */
  public static BufferedImage createBufferedImage( BufferedImage srcImage, int type )
    {
    /* Create the return buffered image */
    BufferedImage tgtImage  = new BufferedImage( srcImage.getWidth(), 
                                                 srcImage.getHeight(), 
                                                 type);

    Graphics2D g2d =(Graphics2D)tgtImage.getGraphics();
    AffineTransform xform = AffineTransform.getScaleInstance(1.0, 1.0);
    // Drawing through Graphics2D converts the colour model, for example colour to grey. The
    // identity transform keeps size and position.
    g2d.drawImage(srcImage, xform, null);

    return tgtImage;
    }
  
  /**
   * Draw the image segmentation regions on a buffered image.
   * @param image The buffered image to draw the regions on.
   * @param regions The regions to draw.
   * @param color The region color.
   * @return The annotated buffered image.
   */
  public static BufferedImage drawSegmentationRegions( BufferedImage image, 
                                                 List<ImageRegion> regions,
                                                 Color color )
    {
    // Annotations go on a BGR copy, so the caller's image is left unchanged.
    BufferedImage colorImage = cloneRGBImage(image);
    Graphics2D graphics = (Graphics2D) colorImage.getGraphics();
    
    for(ImageRegion region: regions)
      {
      GraphicsUtils.drawImageRegion(graphics, region, Color.RED);
      }
      
    /* Draw in the average dominant orientation */
    ImagePoint midPoint = new ImagePoint(colorImage.getWidth()/2, image.getHeight()/2);
    // With an empty region list the average is NaN.
    float alignment = getAverageAlignment(regions);
    GraphicsUtils.drawAlignment(graphics, midPoint, alignment, image.getHeight()/2, Color.BLUE, 10);
 
    return colorImage;
    }
  
  
  /**
   * Draw the aligned image regions on a buffered image.
   * @param image The buffered image to draw the regions on.
   * @param regions The regions to draw.
   * @param color The region color.
   * @param useAverageAlignment Flag indicating if every region is drawn with the average alignment.
   * @return The annotated buffered image.
   */
  public static BufferedImage drawAlignedRegions( BufferedImage image, 
                                           List<ImageRegion> regions,
                                           Color color, boolean useAverageAlignment )
    {
    BufferedImage colorImage = cloneRGBImage(image);
    Graphics2D graphics = (Graphics2D) colorImage.getGraphics();
    
    // The average is taken before any region's alignment is overridden.
    float alignment = getAverageAlignment(regions);
    float current;
    for(ImageRegion region: regions)
      {
      current = region.getAlignment();
      if(useAverageAlignment)
        {
        region.setAlignment(alignment);
        }
      GraphicsUtils.drawAlignedRegion(graphics, region, Color.RED, GraphicsUtils.DefaultLineWidth);
      // Each region's own alignment is restored after drawing, so the list comes back unchanged
      // unless a draw throws mid-loop.
      region.setAlignment(current);
      }
      
    if(!useAverageAlignment)
      {
      /* Draw in the average dominant orientation */
      ImagePoint midPoint = new ImagePoint(colorImage.getWidth()/2, image.getHeight()/2);
      GraphicsUtils.drawAlignment(graphics, midPoint, alignment, image.getHeight()/2, Color.BLUE, 10);
      }
    return colorImage;
    }
  
  public static float getAverageAlignment( List<ImageRegion> regions)
    {
    float sum = 0;
    for(ImageRegion region: regions)
      {
      sum += region.getAlignment();
      }
    // Float division: an empty list gives 0/0 = NaN instead of throwing; a null list throws.
    return sum/regions.size();
    }

  /**
   * This is a simple diagnostic function which dispalys an image
   * unscaled in a dialog with a default title.
   * @param image The image to view.
   */
  public static void showImage(BufferedImage image)
    {
    showImage(image, "Lumora Image Display");
    }
  
  /**
   * For diagnosticc purposes this function displays an image
   * in a dialog.
   * @param image The image to view.
   * @param message The message to display with the image.
   */
  public static void showImage(BufferedImage image, String message)
    {
    showImage(image, message, image.getWidth() + 18, image.getHeight() + 46); 
    }
  
  /**
   * For diagnosticc purposes this function displays an image
   * in a dialog.
   * @param image The image to view.
   * @param message Optional message to display with the image.
   * @param scale The image scaling factor.
   */
  public static void showImage(BufferedImage image, String message, double scale )
    {
    // scaleImage returns the original image when scaling fails, so the dialog then shows it
    // unscaled.
    BufferedImage scaleImage = scaleImage(image, scale);
    showImage(scaleImage, message);
    }

  /**
   * For diagnostic purposes show an image in a dialog box.
   */
  public static void showImage(BufferedImage image, String message, int width, int height )
    {
    JDialog frame = new JDialog();
    
    /* Provide the image with a title 
     * Otherwise the application hangs at the end returning
     * to the command line 
     * */
    if(message != null)
      {
      frame.setTitle(message);
      // Dispose-on-close is set only when there is a title. A null message keeps JDialog's
      // default, which just hides the dialog when closed.
      frame.setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
      }
    JPanel panel = getImagePanel(image);
    frame.setContentPane(panel);
    frame.setSize (width, height);
    frame.setVisible (true);
    }
  
  /**
   * For diagnostic purposes show an image in a dialog box.
   */
  public static void showImage2(BufferedImage image, String message )
    {
    JPanel panel = getImagePanel(image);
    displayComponent(panel, message);
    }
  
  /**
   * For diagnostic purposes show an image list in a dialog box.
   * @param imageList The list of images to be displayed
   * @param message A title message indicating the display list
   */
  public static void showImageList(List<BufferedImage> imageList, String message, double scaleFactor )
    {
    // Zero columns and zero rows make createImageGrid lay the images in a single row.
    showImageList(imageList, message, 0, 0, scaleFactor);
    }
  
  
  /**
   * Show a grid of images with the specified image dimensions.
   * @param imageList
   * @param title
   * @param nColumns
   * @param nRows
   * @param scaleFactor
   */
  public static void showImageList(List<BufferedImage> imageList, String title, int nColumns, int nRows, double scaleFactor)
    {
    BufferedImage bigImage = ImageUtils.createImageGrid(imageList, nColumns, nRows, scaleFactor);
    showImage(bigImage, title, 800, 400);
    }
  
  /**
   * Show a list of images in a horizontal panel.
   * @param imageList
   * @param message
   */
  public static void showImageList(List<BufferedImage> imageList, String message )
    {
    showImageList(imageList, message, 800, 400);
    }

  /**
   * For diagnostic purposes show an image in a dialog box.
   * @param imageList A list of images to display in a horizontal panels.
   * @param width The panel width.
   * @param height The panel height.
   */
  public static void showImageList(List<BufferedImage> imageList, String message, int width, int height)
    {
    // A null or empty list shows nothing.
    if(imageList == null || imageList.size() == 0)
      {
      return;
      }
    
    JDialog   frame = new JDialog ();
    JPanel    panel = new JPanel();
    ImageIcon icon;
    JScrollPane pane;
    JLabel    label;
    
    /* Provide the image with a title 
     * Otherwise the application hangs at the end returning
     * to the command line 
     * */
    if(message != null)
      {
      frame.setTitle(message);
      }

    for(int ix = 0; ix < imageList.size(); ix++)
      {
      icon  = new ImageIcon(imageList.get(ix));
      label = new JLabel(icon);
      panel.add(label);
      }

    pane    = new JScrollPane(panel);
    frame.setContentPane(pane);
    frame.setSize (width, height);
    // pack follows setSize, so the dialog ends at the content's preferred size.
    frame.pack();
    frame.setVisible (true);    
    }

  public static void compareImages( BufferedImage image1, BufferedImage image2, String title )
    {
    List<BufferedImage> imageList = new ArrayList<BufferedImage>();
    imageList.add(image1);
    imageList.add(image2);
    showImageList(imageList, title);
    }
 
  
  /**
   * Return a panel containing the image.
   * @param image BufferredImage holding the image.
   * @return panel The resulting panel containing the image.
   */
  public static JPanel getImagePanel(BufferedImage image)
    {
    JPanel    panel = new JPanel();
    ImageIcon icon  = new ImageIcon(image); 
    JLabel    label = new JLabel(icon);
    
    panel.add(label);
    return panel;
    }

  public static JDialog displayComponent(Container component, String  message)
    {
    return ImageUtils.createComponent(component, message, true);
    }
  
  public static JDialog createComponent(Container  component, String  message, boolean isVisible)
    {
    JDialog   frame = new JDialog ();
    
    /* Provide the image with a title 
     * Otherwise the application hangs at the end returning
     * to the command line 
     * */
    if(message != null)
      {
      frame.setTitle(message);
      }

    frame.setContentPane(component);
    frame.setSize (component.getPreferredSize());
    // Passing false lets the caller adjust the dialog before showing it.
    frame.setVisible(isVisible);
    return frame;
    }

  
  public static JFrame displayComponent2(Container component, String message)
    {
    return ImageUtils.createComponent2(component, message, true);
    }
  
  public static JFrame createComponent2(Container  component, String  message, boolean isVisible)
    {
    JFrame   frame = new JFrame ();
    
    /* Provide the image with a title 
     * Otherwise the application hangs at the end returning
     * to the command line 
     * */
    if(message != null)
      {
      frame.setTitle(message);
      }
    frame.setContentPane(component);
    frame.setSize (component.getPreferredSize());
    frame.setVisible(isVisible);
    return frame;
    }

  /**
   * Screen dump a JDialog box as an image.
   * @param frame The frame to clone.
   * @return The image snapshot. 
   */
  public static BufferedImage exportFrameImage(JDialog frame)
    {
    // createVolatileImage may return null for a component that is not displayable, so the dialog
    // must be showing. getSnapshot gives a BufferedImage copy.
    BufferedImage screenImage = frame.createVolatileImage(frame.getWidth(), frame.getHeight()).getSnapshot(); 
    Graphics2D graphics = screenImage.createGraphics();
    frame.invalidate();
    // paintComponents paints only the children, not the dialog's own frame.
    frame.paintComponents(graphics);
    return screenImage;
    }

  /**
   * Calculate the mean grey value from a buffered image object.
   * @param image An BufferedImage data encoding.
   * @return A mean grey value integer. 
   */
  public static int getSampledGreyValue( BufferedImage image, int sampleRate )
    {
    // Assumes a byte-backed image with one byte per pixel. Other rasters fail the cast or mix
    // channels while width is used as the stride.
    byte []data= ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
    return (int) calculateSampledMean( data, image.getWidth(), sampleRate, sampleRate);
    }
  
   /**
   * Calculate the mean grey value from a buffered image object.
   * @param image An BufferedImage data encoding.
   * @return A mean grey value integer. 
   */
  public static int getAverageGreyValue( BufferedImage image, int sampleRate )
    {
    byte []data= ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
    return calculateMean( data );
    }
  
/**
 * Calculate the sampled mean grey value from a byte array.
 * @param data A byte array of the iamge data.
 * @param stride The image wideth or stride.
 * @param sampleRateX The sample rate in x direction
 * @param sampleRateY The sample rate in y direction
 * @return The mean grey value.
 */
  public static double calculateSampledMean( byte []data, int stride, int sampleRateX, int sampleRateY )
    {
    // A partial last row is ignored: 10 bytes at stride 4 give 2 rows.
    int nStrides = data.length/stride;
    long sum = 0;
    int nPixels = 0;
    int ix= 0; 
    int rowStart;
    int index;
    for(int strideIx = 0; strideIx < nStrides; strideIx += sampleRateY)
      {
      rowStart = strideIx * stride;
      for(ix = 0; ix < stride; ix += sampleRateX)
        {
        index = rowStart + ix;
        sum += data[index] & 0xFF;
        nPixels++;
        }
      }
    // sum/nPixels is integer division, truncated before widening: a sum of 1000 over 3 pixels
    // gives 333. Data shorter than one row leaves nPixels at 0 and throws ArithmeticException.
    // Sample rates must be at least 1, or the loops never advance.
    return sum/nPixels;
    }
  
  /**
   * Calculate the mean grey value from a byte array.
   * 
   * @param data
   * @return Integer mean grey value.
   */
  public static int calculateMean( byte []data )
    {
    double sum = 0;
    for(byte pixel: data)
      {
      // Masking reads bytes as unsigned 0..255; without it, values above 127 would count as
      // negative.
      sum += pixel & 0xFF;
      }
    // An empty array gives 0.0/0 = NaN, which the int cast turns into 0.
    return (int) (sum/data.length);
    }

  /**
   * Determine if two byte images are very similar where 
   * result of < 1 indicates a significat match. > 1 and < 4 indicates it may be since it is easy
   * to translate images by up to 1.5 pixels. Greater 1 up to to 5 is likely
   * to be further translates < 5 is possible and indicates a shift or close but below the thresholds.
   * usually indicate that the images are of a completely different scan.
   * @param image1 Image 1 to compare.
   * @param image2 Image 2 to compare.
   * @return Score, the root mean square error of the comparison.
   */
  public static double compare( BufferedImage image1, BufferedImage image2 )
    {
    byte []data1= ((DataBufferByte) image1.getRaster().getDataBuffer()).getData();
    byte []data2= ((DataBufferByte) image2.getRaster().getDataBuffer()).getData();

    // Only total buffer length is checked, so images of different shape or type but equal byte
    // count are still compared.
    if(data1.length != data2.length)
      {
      logger.warn("Cannot compare images of different sizes");
      return -1;
      }

    return compare(data1, data2);
    }
  
   /**
   * Determine if two images are very similar by comparing a sampling of pixels,
   * taking every sampleRate pixel in each direction.
   *
   * @param image1 Image 1 to compare.
   * @param image2 Image 2 to compare.
   * @param sampleRate The sample rate in both directions.
   * @return Score, the mean distance error of the comparison.
   */
  public static double compare( BufferedImage image1, BufferedImage image2, int sampleRate )
    {
    byte []data1= ((DataBufferByte) image1.getRaster().getDataBuffer()).getData();
    byte []data2= ((DataBufferByte) image2.getRaster().getDataBuffer()).getData();
    
    // Width serves as the stride, so both buffers must hold one byte per pixel.
    return compareDistance(data1, data2, image1.getWidth(), sampleRate, sampleRate);
    }
  
  

 /**
  * Compare two images with root mean mean square error.
  * These tests need to be done with an unscaled image. 
  * @param data1 Image data 1 to compare.
  * @param data2 Image data 2 to compare.
  * @return Score, the root mean square error of the comparison.
  */
  public static double compare( byte[] data1, byte[] data2 )
    {
    double sum = 0;
    double err;
    // Only the shorter length is compared, and two empty arrays give NaN. Example: {0,10} against
    // {3,6} gives errors -3 and 4, so sqrt(25/2) is about 3.54.
    long n = Math.min(data1.length, data2.length);
    
    for(int i = 0; i < n; i++)
      {
      err = ((data1[i] & 0xFF) - (data2[i] & 0xFF));
      sum += err * err;
      }
    double rmse = Math.sqrt(sum / n);
    return rmse;
    }
  
  /**
   * Compare two images with mean mean distance error. This is equivalent to 
   * the Mean Average Error. This is faster to compute than the root mean square
   * error as it does not require a squaring operation and a square root.
   * The distance is sampled as determined by sampleRateX & sampleRateY.
   * @param data1 Image data 1 to compare.
   * @param data2 Image data 2 to compare.
   * @return Score, the mean distance error of the comparison, or -1 for different sizes.
   */
  public static double compareDistance(byte[] data1, byte[] data2, int stride, int sampleRateX, int sampleRateY )
    {
    long   sum = 0;
    if(data1.length != data2.length) return -1;

    int nStrides = data1.length/stride;
    int nPixels = 0;
    int ix= 0; 
    int rowStart;
    int index;
    for(int strideIx = 0; strideIx < nStrides; strideIx += sampleRateY)
      {
      rowStart = strideIx * stride;
      for(ix = 0; ix < stride; ix += sampleRateX)
        {
        index = rowStart + ix;
        if(index < data1.length && index < data2.length)
          {
          sum += Math.abs((data1[index] & 0xFF) - (data2[index] & 0xFF));
          }
        nPixels++;
        }
      }
      // Integer division truncates the mean to a whole number before widening. Rows are sampled at
      // 0, sampleRateY, 2*sampleRateY and so on, and columns likewise with sampleRateX.
      return sum/nPixels;
    }
    
  /**
   * Create a horizontal row of images as aligned top in a blank white background.
   * This function is repretave on no padding and does not yet handle different height
   * images intgerstively.
   * @param scaleFactor
   * @param images
   * @return image grid.
   */
  public static BufferedImage createImageRow(double scaleFactor, BufferedImage ... images)
    {
    List<BufferedImage> imageList = CollectionUtils.newList();
    for(BufferedImage image: images)
      {
      imageList.add(image);
      }
    return createImageGrid(imageList, imageList.size(), 1, scaleFactor);
    }
  
  /**
   * Create a vertical  column of images as aligned left in a blank white background.
   * This function is repretave on no padding and does not yet handle different height
   * images intgerstively.
   * @param scaleFactor
   * @param images
   * @return image grid.
   */
  public static BufferedImage createImageColumn(double scaleFactor, BufferedImage ... images)
    {
    List<BufferedImage> imageList = CollectionUtils.newList();
    for(BufferedImage image: images)
      {
      imageList.add(image);
      }
    return createImageGrid(imageList, 1, imageList.size(), scaleFactor);
    }

  /**
   * Create a grid of images as subimage in a blank white background.
   * @param imageList The list of images to create a composite image grid from.
   * @param nColumns The number of columns defining the width.
   * @param nRows The number of rows defining the height.
   * @param scaleFactor The image scaling for rendering the image.
   * @return The resulting grid image.
   */
  public static BufferedImage createImageGrid(List<BufferedImage> imageList, int nColumns, int nRows, double scaleFactor  )
    {
    int  maxWd = 0;
    int  maxHt = 0;
    for(BufferedImage image: imageList)
      {
      if(image.getWidth() > maxWd)
        {
        maxWd = image.getWidth();
        }
      if(image.getHeight() > maxHt)
        {
        maxHt = image.getHeight();
        }
      }
    // Compound assignment truncates: a widest image of 101 at scale 0.5 gives cells 50 wide.
    maxWd *= scaleFactor;
    maxHt *= scaleFactor;
    int nImages = imageList.size();
    
    /* Base number of rows off the number of columns.
     * Setting the number of rows to one results in a
     * single hgorizontal row.
     */
    if(nColumns == 0 && nRows == 0)
      {
      // With neither count given, all images go in one row.
      nRows = 1;
      }
    // A nonzero nColumns wins and nRows is recomputed; nRows is used only when nColumns is 0.
    // Example: 7 images in 3 columns need 3 rows.
    if(nColumns != 0)
      {
      nRows = (int) Math.ceil((double)nImages/nColumns);
      }
    else
      {
      nColumns  = (int) Math.ceil((double)nImages/nRows);
      }
    
    /* Add some trim around the edges of the pictures */
    int trim  = 5;
    // Cells are separated and bordered by a 5-pixel trim: 3 columns of width 100 give 3*100 + 4*5
    // = 320.
    int wd    = (nColumns * maxWd) + (nColumns + 1) * trim;
    int ht    = (nRows * maxHt) + (nRows + 1) * trim;
    BufferedImage superImage = new BufferedImage(wd, ht, BufferedImage.TYPE_3BYTE_BGR); 
    GraphicsUtils.setBackground(superImage, Color.white);
    int row;
    int col;
    BufferedImage image;
    for(int ix = 0; ix < nImages; ix++)
      {
      image   = imageList.get(ix);
        
      /* Determine the interted slot number if >grid breadth */
      row = ix/nColumns;
      // Cells fill row by row: with 3 columns, image 4 lands in row 1, column 1, at x = 100 + 2*5
      // = 110 for 100-wide cells.
      col = ix%nColumns;
      
      /* Determine the pixel starting point of the panel */
      int x = col * maxWd + (col + 1) * trim;
      int y = row * maxHt + (row + 1) * trim;
      // Each image is drawn at its cell's top-left, so smaller ones leave white to the right and
      // below.
      BufferedImage scaleImage = scaleFactor  == 1.0 ? image : scaleImage(image, scaleFactor, scaleFactor);
      setSubImage(superImage, scaleImage, x, y);
      } // end for each image
    return superImage;
    }

  /**
   * Split an image grid in to a list of images.
   * @param image The image grid.
   * @param nRows The number of rows to split the image into.
   * @param nColumns The number of columns to split the image into.
   * @return The resulting list of images.
   */
  public static List<BufferedImage> splitImageGrid(BufferedImage image, int nRows, int nColumns)
    {
    /* Get the size of the panels */
    int panelWidth  = image.getWidth() / nColumns;
    // Panel size is truncated, so remainder pixels on the right and bottom are dropped. Panels
    // keep the source image type.
    int panelHeight = image.getHeight() / nRows;
    BufferedImage panelImage;
    List<BufferedImage> result = CollectionUtils.newList();
    
    for(int row = 0; row < nRows; row++)
      {
      for(int col = 0; col < nColumns; col++)
        {
        int startRow = row * panelHeight;
        int startCol = col * panelWidth;
        panelImage    = createSubImageRGB(image, startCol, startRow, panelWidth, panelHeight);
        result.add(panelImage);
        }
      }
    return result;
    }
  
  /**
   * Import the image as a sub image of a larger image at the
   * location x,y.
   * @param image
   * @param subImage
   * @param x
   * @param y
   */
  public static void setSubImage(BufferedImage image, BufferedImage subImage, int x, int y)
    {
    Graphics2D graphics = (Graphics2D) image.getGraphics(); 
    // drawImage clips to the target and converts colour, so the sub-image may run past the edge
    // and may be of any type.
    graphics.drawImage( subImage, x, y, null );
    }
  
  /**
   * Copy part of a 2 dimensional byte array to a taret area.
   * @param srcPixels
   * @param srcX
   * @param srcY
   * @param nCols
   * @param nRows
   * @param srcStride
   * @param tgtPixels
   * @param tgtX
   * @param tgtY
   * @param tgtStride
   */
    
  public static void copyPixelData(  byte[] srcPixels, int srcX, int srcY, int nCols, int nRows, int srcStride, 
                                    byte[] tgtPixels, int tgtX, int tgtY, int tgtStride)
    {
    int srcIx;
    int srcRow;
    int srcCol;
    
    int tgtIx;
    int tgtRow;
    int tgtCol;
    
    for(int row = 0; row < nRows; row++)
      {
      /* Copy the entire row */
      srcCol  = srcX;
      srcRow  = row + srcY;
      // Indices are row-major: column 2 of row 1 with stride 10 gives index 12. No clipping is
      // done; each row must lie inside both arrays or arraycopy throws.
      srcIx   = getPixelIndex(srcCol, srcRow, srcStride);
            
      tgtCol  = tgtX;
      tgtRow  = tgtY + row;
      tgtIx   = getPixelIndex(tgtCol, tgtRow, tgtStride);
      System.arraycopy(srcPixels, srcIx, tgtPixels, tgtIx, nCols);
      }
    }
  
  /**
   * For stride index determination. Assumes stride to be as
   * typically produced a single array width. 
   * @param x
   * @param y
   * @param stride
   * @return
   */
  static int getPixelIndex(int x, int y, int stride)
    {
    // Example: (3, 2) with stride 10 gives 23.
    return (y * stride + x);
    }

  /**
   * This method accepts a ratio in the range 0 -> 1.0 
   * and returns a value to be used as a java color 
   * component. This allows this method to be used in a level map
   * to return color values. 
   * @param ratio a ratio which will be used as the basis for color
   * defaulted at full saturation and brightness.
   * @return The color value.
   */
  public static int getRainbowColor(double ratio)
    { 
    return getRainbowColor(ratio, DefaultSaturation  , DefaultBrightness);
    }
  
  /**
   * This method accepts a ratio in the range 0 -> 1.0 
   * and returns a value to be used as a java color 
   * component. This allows this method to be used in a level map
   * to return color values. 
   * @param ratio a ratio which will be used as the basis for color
   * defaulted at full saturation and brightness.
   * @return The color value.
   */
  public static int getTrafficLightColor(double ratio)
    { 
    return getTrafficLightColor(ratio, DefaultSaturation  , DefaultBrightness);
    }
  
  public static int getSpectralColor(double ratio, double spectralFloor, double spectralRange)
    { 
    return getSpectralColor(ratio, spectralFloor, spectralRange, DefaultSaturation, DefaultBrightness);
    }
  
  /**
   * This method accepts a ratio in the range 0 -> 1.0 
   * and returns a value to be used as a java color 
   * component. This allows this method to be used in a level map
   * to return color values. 
   * @param ratio a ratio which will be used as the basis for color
   * @param saturation the saturation (range 0 -> 1)
   * @param brightness the brightness (range 0 -> 1)
   * @return The color value.
   */
  public static int getRainbowColor(double ratio, double saturation, double brightness)
    { 
    return getSpectralColor(ratio, SpectralFloorRB, SpectralRangeRB, saturation, brightness);
    }
  
  /**
   * This method accepts a ratio in the range 0 -> 1.0 
   * and returns a value to be used as a java color 
   * component. This allows this method to be used in a level map
   * to return color values. 
   * @param ratio a ratio which will be used as the basis for color
   * @param saturation the saturation (range 0 -> 1)
   * @param brightness the brightness (range 0 -> 1)
   * @return The color value.
   */
  public static int getTrafficLightColor(double ratio, double saturation, double brightness)
    { 
    return getSpectralColor(ratio, SpectralFloorTL, SpectralRangeTL, saturation, brightness);
    }
  
  public static int getSpectralColor(double ratio, double spectralFloor, double spectralRange, double saturation, double brightness) 
    { 
    // The packed result carries an opaque alpha byte above the RGB bits.
    return Color.HSBtoRGB(getSpectralHue(ratio, spectralFloor, spectralRange), (float)saturation, (float)brightness);
    }
  
  public static float getSpectralHue(double ratio, double spectralFloor, double spectralRange)
    { 
    float Hue;
    // Hue is ratio*range + floor: the rainbow map spans 0 to 0.85 and the traffic-light map 0.06
    // to 0.26. HSBtoRGB uses only the fractional part, so ratios outside 0..1 wrap around the
    // colour wheel.
    Hue = (float)(ratio*spectralRange + spectralFloor);
    return Hue;
    }
  
  /**
   * These are mutable statics; changing one alters the colours of every later call in the JVM.
   */
  public static float DefaultSaturation = 1.0f; 
  public static float DefaultBrightness   = 1.0f;
  
  
  /* Color frequencies for displayed image color maps */
  public static float SpectralRangeRB  = 0.85f;
  public static float SpectralFloorRB  = 0.0f;
  
  public static float SpectralRangeTL  = 0.20f;
  public static float SpectralFloorTL  = 0.06f;
  
  /**
   * Create an exact copy of a greyscale image.
   * @param srcImage
   * @return
   */
  public static BufferedImage cloneImage(BufferedImage srcImage)
    {
    int wd      = srcImage.getWidth();
    int ht      = srcImage.getHeight();
    
    /* Create the end result buffered image */
    BufferedImage tgtImage  = new BufferedImage( wd, ht, srcImage.getType());
    // Expects a TYPE_BYTE_GRAY source: only then is tgtData tgtImage's own buffer, so the copy
    // lands in the returned image.
    byte [] srcData= getImageData(srcImage);
    byte [] tgtData= getImageData(tgtImage);
    System.arraycopy(srcData, 0, tgtData, 0, wd*ht);
    return tgtImage;
    }

  /**
   * Create an exact copy of a color image.
   * @param srcImage
   * @return
   */
  public static BufferedImage cloneRGBImage(BufferedImage srcImage)
    {
    int wd      = srcImage.getWidth();
    int ht      = srcImage.getHeight();
    
    /* Create the end result buffered image */
    BufferedImage tgtImage  = new BufferedImage(wd, ht, BufferedImage.TYPE_3BYTE_BGR);
    // Pixels pass through default ARGB and the BGR target drops alpha. The copy is always
    // TYPE_3BYTE_BGR, whatever the source type.
    int [] pixels = srcImage.getRGB(0, 0, wd, ht, null, 0, wd);
    tgtImage.setRGB(0, 0, wd, ht, pixels, 0, wd);
    return tgtImage;
    }

  /**
   * Create a sub image from the current image within the specified rectangular window.
   * @param image The source image.
   * @param x The start column of the sub image.
   * @param y The start row of the sub image.
   * @param w The width of the sub image.
   * @param h The height of the sub image.
   * @return The resulting sub image.
   */
  public static BufferedImage createSubImage(BufferedImage image, int x, int y, int w, int h)
    {
    BufferedImage subImage  = new BufferedImage(w, h, image.getType());
    // Same grey-only precondition as cloneImage: rows reach subImage only when its getImageData is
    // its live buffer. The window must lie inside the source, as copyPixelData does no clipping.
    byte [] srcData= getImageData(image);
    byte [] tgtData= getImageData(subImage);
    int srcStride = image.getWidth();
    copyPixelData(srcData, x, y, w, h, srcStride, tgtData, 0, 0, w);
    return subImage;
    }
    
  /**
   * Create a sub image from the current image within the specified rectangular window.
   * @param srcImage The source image.
   * @param x The start column of the sub image.
   * @param y The start row of the sub image.
   * @param w The width of the sub image.
   * @param h The height of the sub image.
   * @return The resulting sub image.
   */
  public static BufferedImage createSubImageRGB(BufferedImage srcImage, int x, int y, int w, int h)
    {
    // The window must lie inside the source or getRGB throws; the result keeps the source image
    // type.
    int [] pixels = srcImage.getRGB(x, y, w, h, null, 0, w);
    BufferedImage subImage  = new BufferedImage(w, h, srcImage.getType());
    subImage.setRGB(0, 0, w, h, pixels, 0, w);
    return subImage;
    }

  /**
   * Return if the specified compression format is lossy with the potential
   * to produce artifacts.
   * @param format
   * @return boolean indicating if it is a lossy format.
   */
  public static boolean isLossyCompressionFormat(String format)
    {
    // Format names are compared as given; no alias is resolved here.
    return Commons.isOneOf(format, FORMAT_WSQ, LossyFormatSet);
    }
  
  static String[] CompactLossyFormats = {FORMAT_WSQ, FORMAT_J2K, FORMAT_JP2}; 
  static String[] LossyFormatSet = {FORMAT_WSQ, FORMAT_J2K, FORMAT_JP2, FORMAT_JPEG}; 
  
  /**
   * Return if the specified compression format is a compact lossy format
   * with the potential to produce artifacts.
   * @param format
   * @return boolean indicating if it is a compact lossy format.
   */
  public static boolean isCompactLossyFormat(String format)
    {
    return Commons.isOneOf(format, FORMAT_WSQ, FORMAT_J2K, FORMAT_JP2);
    }
  
 
  static public void registerImageToolsDecoder()
    {
    // Registers one decoder under each extension it reports. It runs from the static initialiser
    // before PGMDecoder.
    FingerprintImageDecoder decoder = new FingerprintImageDecoder();
    registerDecoder(decoder);
    }


  /**
   * Determine the distance between the provided images.
   * @param image1 The first image.
   * @param image2 The second image. 
   */
  public static double getImageDistance( BufferedImage image1, BufferedImage image2 )
    {
    return getImageDistance( image1, image2, .50, 4, 250); 
    }


  /**
   * Determine the distance between the provided images.
   * @param image1 The first image.
   * @param image2 The second image. 
   * @param ratio The scaling ratio used during comparison.. Default: 0.5.
   * @param sampleRate A sample rate for comparison ie 4 means every fourth column is used. Default: 4
   */
  public static double getImageDistance( BufferedImage image1, BufferedImage image2, double ratio, int sampleRate, int whiteFilter)
    {
    // The same ratio and sample rate are applied to both axes.
    return getImageDistance(image1, image2, ratio, sampleRate, whiteFilter, ratio, sampleRate); 
    }

  /**
   * Determine the distance between the provided images.
   * @param bimage1 The first image.
   * @param bimage2 The second image. 
   * @param ratioX The scaling ratio on the X axis.. Default: 0.5.
   * @param sampleRateX A sample rate for comparison ie 4 means every fourth column is used. Default: 4.
   * @param ratioY The scaling ratio on the Y axis.. Default: 0.5.
   * @param sampleRateY A sample rate for comparison ie 4 means every fourth row is used. Default: 4.
   * @return The comparison score.
   */
  public static double getImageDistance( BufferedImage bimage1, BufferedImage bimage2,  double ratioX, int sampleRateX, int whiteFilter, double ratioY, int sampleRateY)
    {
    ImageDataStruct imageStruct1 = ImageUtils.asImageDataStruct(bimage1);
    ImageDataStruct imageStruct2 = ImageUtils.asImageDataStruct(bimage2);
    return ImageTools.getInstance().getImageDistance( imageStruct1, imageStruct2, ratioX, sampleRateX, whiteFilter, ratioY, sampleRateY );
    }
  
  /**
   * Check that an image matches the required format, if not then this function translates
   * it to match the required format and returns the result.
   * @param encoding An image encoding in the source format.
   * @param format The desired image format.
   * @return The migrated image encoding, or null if the source format is unknown.
   */
  public static byte [] checkMigrateImage( byte[] encoding, String format ) throws IOException
    {
    byte [] result;
    if(checkImageFormat(encoding, format))
      {
      // A matching encoding is returned as the same array, not a copy.
      result = encoding;
      }
    else
      {
      /* Opposite check so we can see if the encoding is still in known format */
      String srcFormat = getImageformat( encoding );
      if(srcFormat != null)
        {
        result = migrateImageFormat(encoding, srcFormat, format );
        }
      else
        {
        // Unrecognised source bytes give null rather than an exception.
        result = null;
        }
      }
    return result;
    }

  /**
   * Check an image to see if it matches the specified format.
   * @param encoding The image encoding.
   * @param format The required format as an extension.
   * @return boolean indicating if the image matches the specified format.
   */
  public static boolean checkImageFormat(byte [] encoding, String format)
    {
    // The format is alias-resolved first, so "jpeg", "JPG" and "j2k" are accepted. Any other name
    // returns false, which makes checkMigrateImage try a migration.
    String imageFormat = formatFromExtension(format);
    boolean result = false;
    if(imageFormat.equalsIgnoreCase(EXT_JPEG))
      {
      result = isJPEGImage(encoding);
      }
    else if(imageFormat.equalsIgnoreCase(EXT_PNG))
      {
      result = isPNGImage(encoding);
      }
    else if(imageFormat.equalsIgnoreCase(EXT_PGM))
      {
      result = isPGMImage(encoding);
      }
    else if(imageFormat.equalsIgnoreCase(EXT_BMP))
      {
      result = isBMPImage(encoding);
      }
    else if(imageFormat.equalsIgnoreCase(FORMAT_WSQ))
      {
      result = isWSQImage(encoding);
      }
    else if(imageFormat.equalsIgnoreCase(EXT_JP2))
      {
      result = isJ2KImage(encoding);
      }
    return result;
    }
  
  /**
   * Detect the image format from the image signature.
   * @param encoding The image in memory encoding.
   * @return The format extension.
   */
  public static String getImageformat( byte [] encoding )
    {
    String format = null;
    if(isJPEGImage(encoding))
      {
      format = FORMAT_JPEG;
      }
    else if(isPNGImage(encoding))
      {
      format = FORMAT_PNG;
      }
    else if(isBMPImage(encoding))
      {
      format = FORMAT_BMP;
      }
    else if(isWSQImage(encoding))
      {
      format = FORMAT_WSQ;
      }
    else if(isJ2KImage(encoding))
      {
      format = FORMAT_JP2;
      }
    else if(isPGMImage(encoding))
      {
      format = FORMAT_PGM;
      }
    // Returns null when no signature matches. The names are format names such as jpeg, which
    // formatFromExtension maps back to jpg.
    return format;
    }

  static public byte[] pngSignature= 
    {
    (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a
    };

  static public byte[] JpegSignature= 
    {
    (byte) 0xFF, (byte) 0xD8
    };

  static public byte[] JpegSignature2= 
    {
    (byte) 0xFF, (byte) 0xD9
    };

  static public byte[] WSQSignature= 
    {
    (byte) 0xFF, (byte) 0xA0
    };

  static public byte[] WSQSignature2= 
    {
    (byte) 0xFF, (byte) 0xA1
    };
  
  static public byte[] BMPSignature= 
    {
    (byte) 'B', (byte) 'M' 
    };

  static public byte[] PGMSignature= 
    {
    (byte) 'P', (byte) '5' 
    };
  
  static public byte[] JP2Signature= 
    {
    0x0, 0x0, 0x0, 0x0C,
    0x6A, 0x50, 0x20, 0x20, 0x0D, 0x0A, (byte)0x87, 0x0A
    };

  static public boolean isBMPImage( byte[] pData )
    {
    return Commons.arrayStartsWith(pData, BMPSignature); 
    }
  
  static public boolean isPGMImage( byte[] pData )
    {
    return Commons.arrayStartsWith(pData, PGMSignature); 
    }
  
  static public boolean isJ2KImage( byte[] pData )
    {
    return Commons.arrayStartsWith(pData, JP2Signature); 
    }

  static public boolean isWSQImage( byte[] pData )
    {
    // Like JPEG, both the start and end signatures must be present.
    return imageBoundCheck(pData, WSQSignature, WSQSignature2);
    }

  static public boolean imageBoundCheck( byte[] pData, byte[] start, byte[] end )
    {
    return Commons.arrayStartsWith(pData, start) && Commons.arrayEndsWith(pData, end);
    }

  static public boolean isJPEGImage( byte[] pData )
    {
    // A JPEG is recognised only when both the leading and trailing signatures are present, so a
    // truncated file is not detected.
    return imageBoundCheck(pData, JpegSignature, JpegSignature2);
    }

  static public boolean isPNGImage( byte[] pData )
    {
    return Commons.arrayStartsWith(pData, pngSignature);
    }

  /**
   * Validate an image by atempting to decode it and that the dimensions are greater than the
   * minimim provdied.
   * @param encoding The image encoding.
   * @param extension The extension indicating the encoding format.
   * @param minSize The minimum required dimension.
   * @return boolean indicating validity.
   */
  public static boolean validateImage(byte[] encoding, String extension, int minSize)
    {
    boolean result;
    try 
      {
      BufferedImage image = ImageUtils.bufferedImageFromData(encoding, extension);
      // Both sides must strictly exceed minSize: with minSize 100 a 100x200 image is rejected.
      result = image.getWidth() > minSize && image.getHeight() > minSize;
      } 
    catch (Exception ex) 
      {
      // Any failure, including a null image when no reader knows the data, is logged and reported
      // as invalid.
      logger.warn("Rejecting ill formed image", ex);
      result = false;
      }
    return result;
    }
 
  /**
   * Migrate all the images within the source fodler from fomrat to format
   * and place the orignal folder in the target folder with the files placed
   * with the specified extension.
   * @param sourceFolder The folder containing images to be migrated.
   * @param sourceFormat The original image fomrat.
   * @param tgtFormat The target format for the images to migrated to.
   * @param targetFolder Optional target folder, by default a sub foder of 
   * the source folder named according to the target format. 
   */
  public static void migrateImageFolder(String sourceFolder, String sourceFormat, String tgtFormat, String targetFolder) throws IOException
    {
    if(targetFolder == null)
      {
      targetFolder = FileUtils.mkFilePath(true, sourceFolder, tgtFormat);
      }
    
    // sourceFormat only selects files; each file's own extension decides how it is decoded.
    String [] files = FileUtils.getFilenames(sourceFolder, sourceFormat, true);
    String targetFile;
    String baseName;
    for(String file: files)
      {
      baseName = FileUtils.baseName(file);
      targetFile = FileUtils.expandConfigFile(targetFolder, baseName, tgtFormat );
      // A failure stops the loop, and files migrated so far stay in place.
      migrateImageFile(file, targetFile);
      }
    }
  
  
  /**
   * Migrate a single image file from a format to a given format.
   * @param sourceFile The source file in src format. 
   * @param targetFile The target file in target format. 
   */
  public static void migrateImageFile(String sourceFile, String targetFile) throws IOException
    {
    byte []imageData = FileUtils.byteArrayFromFile(sourceFile);
    String srcFormat = FileUtils.extension(sourceFile);
    String tgtFormat = FileUtils.extension(targetFile);
    // Conversion completes before anything is written, so a failed conversion creates no target
    // file.
    byte [] tgtImageData = migrateImageFormat(imageData, srcFormat, tgtFormat);
    FileUtils.checkPathExistsFor(targetFile);
    FileUtils.byteArrayToFile(tgtImageData, targetFile);
    }
  
  
  /**
   * Convert an image from one format to another passing through 
   * a buffered image encoding as an intermediate.
   * PNG images are first flattened on to an opaque background since
   * the image encoding functions are not able to handle a transparent
   * alpha channel.
   * @param encoding The source image encoding
   * @param srcFormat The source image format
   * @param tgtFormat The target format to migrate to
   * @return A migrated image encoding expressed in the target format.
   */
  public static byte [] migrateImageFormat( byte[] encoding, String srcFormat, String tgtFormat)
    throws IOException
    {
    // Only a source named png, in upper or lower case, is flattened first. Every other format goes
    // straight through a buffered image.
    if(srcFormat.equalsIgnoreCase(FORMAT_PNG))
      {
      return convertPNG(encoding, srcFormat, tgtFormat);
      }
    BufferedImage image = bufferedImageFromData(encoding, srcFormat);
    return bufferedImageToData(image, tgtFormat);
    }
  

  /**
   * Convert a PNG form transparent to opaque ensuring that
   * we have a valie image with a solid background.
   * @param pngEncoding The PNG image as bytes.
   * @param sourceFormat THe PNG format extension.
   * @param tgtFormat The target format.
   * @return The transformed image encoding in the target format.
   */
  public static byte [] convertPNG( byte[] pngEncoding, String sourceFormat, String tgtFormat) throws IOException
    {
    BufferedImage image = bufferedImageFromData(pngEncoding, sourceFormat);
    BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
    // TYPE_INT_RGB has no alpha and starts black. Drawing with a white background colour fills
    // transparent pixels white; without it they would come out black.
    result.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
    return bufferedImageToData(result, tgtFormat);
    }
  }
