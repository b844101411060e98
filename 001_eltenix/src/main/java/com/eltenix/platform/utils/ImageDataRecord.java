/*
 * Keeps an encoded image as raw bytes plus a format name without decoding it. Decoding happens
 * only in asRawImageData, which passes both to ImageUtils.asImageDataStruct.
 */
package com.eltenix.platform.utils;

import com.eltenix.platform.imageutils.ImageDataStruct;

import java.io.IOException;

public class ImageDataRecord {

	public ImageDataRecord() {

	}

	public ImageDataRecord(byte[] encoding) {
		// The format is derived from the bytes by ImageUtils.getImageformat.
		this(encoding, ImageUtils.getImageformat(encoding));
	}

	public ImageDataRecord(byte[] encoding, String format) {
		this.imageData = encoding;
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public ImageDataStruct asRawImageData() {
		try {
			ImageDataStruct result = ImageUtils.asImageDataStruct(imageData, format, 0);
			return result;
		} catch (Exception ex) {
			// Any decoding failure, whatever its type, surfaces as GKRuntimeException.
			throw new GKRuntimeException("Invalid image data");
		}
	}

	public void loadFromFile(String fileName) throws IOException {
		byte[] imageData = FileUtils.byteArrayFromFile(fileName);
		// Unlike the single-argument constructor, this takes the format from the file extension,
		// not from the content.
		String format = FileUtils.extension(fileName);
		setFormat(format);
		setImageData(imageData);
	}

	String format;
	byte[] imageData;
}
