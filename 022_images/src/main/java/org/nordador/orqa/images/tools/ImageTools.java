/*
 * Shared OpenCV helpers: loading the native library once, decoding image files into Mats,
 * converting and scaling between AWT BufferedImage and Mat, and blanking rectangles in byte-backed
 * images. Each method that uses OpenCV calls loadLibraries itself, so callers need no setup step.
 */
package org.nordador.orqa.images.tools;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import nu.pattern.OpenCV;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.FileStoreCache;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.NativeLibUtils;
import org.nordador.orqa.core.OSUtils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class ImageTools {
	
	private static final Logger LOG = Logger.getLogger(ImageTools.class);
	/**
	 * Set only after both native loads succeed, so a load that throws leaves it false and is tried
	 * again on the next call.
	 */
	private static boolean librariesLoaded = false;

	public static void loadLibraries() {
		if (!librariesLoaded) {
			// Locating the bundled library only adds a search directory; any error there is logged
			// and the loading below still runs.
			try {
				String version = "490";
				// aarch64 maps to ARMv8, any other architecture name containing "64" to x86_64,
				// and everything else to x86_32.
				String osArch = System.getProperty("os.arch");
				String arch = osArch.equals("aarch64")?"ARMv8":osArch.contains("64")?"x86_64":"x86_32";
				String extension = OSUtils.isWindows()?".dll":OSUtils.isMacOs()?".dylib":".so";
				String prefix = OSUtils.isWindows()?"":"lib";
				String os = null;
				if (OSUtils.isWindows()) {
					os="windows";
				}
				else if (OSUtils.isLinux()) {
					os="linux";
				}
				else if (OSUtils.isMacOs()) {
					os="osx";
				}
				if (os!=null) {
				// Example: 64-bit Windows gives
				// nu/pattern/opencv/windows/x86_64/opencv_java490.dll, 64-bit Linux
				// nu/pattern/opencv/linux/x86_64/libopencv_java490.so.
				String path =  "nu/pattern/opencv/{OS}/{ARCH}/{PREFIX}opencv_java{VERSION}{EXTENSION}".replace("{OS}", os).replace("{ARCH}", arch).replace("{PREFIX}", prefix).replace("{VERSION}", version).replace("{EXTENSION}", extension);
					// If the platform file is on the class path, it is resolved to a file URL and
					// its folder is added to the native library search directories.
					URL dllBundleURL = ImageTools.class.getClassLoader().getResource(path);
					if (dllBundleURL!=null) {
						URL dllFileURL = FileLocator.toFileURL(dllBundleURL);
						IPath dllPath = Path.fromOSString(dllFileURL.getPath()).removeLastSegments(1);
						File libDir = new File(dllPath.toOSString());
						NativeLibUtils.addLibDirectories(new File[]{libDir});
					}
				}
			}
			catch (Exception e) {
				LOG.error(e.getClass().getSimpleName(), e);
			}
			OpenCV.loadShared();
			System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
			librariesLoaded = true;
		}
	}

	public static Mat loadImage(IFileStore imageFile, String imageDisplayName) throws Exception {
		loadLibraries();
		// The cached copy is released in the finally block whether decoding succeeds or throws.
		FileStoreCache imageCache = FileStoreCache.fromFileStore(imageFile);
		try {
			// imread reports an unreadable file as an empty Mat rather than an exception, hence
			// the size check.
			Mat imageMat = Imgcodecs.imread(imageCache.getAbsolutePath());
			if (imageMat.width()==0 || imageMat.height()==0) {
				throw new IOException(String.format("Failed to load image '%s'", imageDisplayName));
			}
			if (!imageCache.exists()) {
				throw new FileNotFoundException(imageFile.toString());
			}
			return imageMat;
		}
		finally {
			if (imageCache!=null) {
				imageCache.release();
			}
		}
	}

	public static BufferedImage scaleImage(BufferedImage image, double scale) {
		return matToBufferedImage(scaleImage(bufferedImageToMat(image), scale));
	}

	public static Mat scaleImage(Mat image, double scale) {
		loadLibraries();
		Mat scaledImage = new Mat();
		// The target size is the source size times scale, e.g. 200x100 at 0.5 becomes 100x50.
		Imgproc.resize(image, scaledImage, new Size(image.width()*scale, image.height()*scale));
		return scaledImage;
	}

	public static Mat bufferedImageToMat(BufferedImage image) {
		loadLibraries();
		// Redrawing into TYPE_3BYTE_BGR gives one packed byte array in blue, green, red order,
		// matching the CV_8UC3 layout whatever the source image type.
		BufferedImage bgrImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		bgrImage.getGraphics().drawImage(image, 0, 0, null);
        byte[] data = ((DataBufferByte) bgrImage.getRaster().getDataBuffer()).getData();
        Mat result = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC3);
        result.put(0, 0, data);
        return result;
	}
	
	public static BufferedImage matToBufferedImage(Mat image) {
		loadLibraries();
		// Single-channel Mats are copied into three identical channels so the result is always a
		// three-byte BGR image.
		if (image.channels()==1) {
			Mat temp = new Mat();
			Core.merge(Arrays.asList(image, image, image), temp);
			image = temp;
		}
		Mat temp = new Mat();
		// Converting to 8-bit makes each sample one byte, so width*height*3 bytes hold the whole
		// image.
		image.convertTo(temp, CvType.CV_8UC3);
		image = temp;
		byte[] data = new byte[image.width()*image.height()*3];
		image.get(0, 0, data);
		BufferedImage result = new BufferedImage(image.width(), image.height(), BufferedImage.TYPE_3BYTE_BGR);
        byte[] resultData = ((DataBufferByte) result.getRaster().getDataBuffer()).getData();
        System.arraycopy(data, 0, resultData, 0, data.length);
        return result;
	}

	/**
	 * Copies the raw bytes into a new image of the same size and type; the source must be backed
	 * by a byte buffer.
	 */
	public static BufferedImage duplicateBufferedImage(BufferedImage image) {
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
        byte[] data = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        byte[] resultData = ((DataBufferByte) result.getRaster().getDataBuffer()).getData();
        System.arraycopy(data, 0, resultData, 0, data.length);
        return result;
	}

	/**
	 * Clamps the rectangle to the image and returns when nothing is left, e.g. x=-5 with width 10
	 * covers columns 0 to 4. Expects a byte-backed raster with pixels packed row after row.
	 */
	public static void blankImageRegion(BufferedImage image, byte blankValue, int x, int y, int width, int height) {
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int yStart = Math.max(0, Math.min(y, imageHeight-1));
		int yEnd = Math.max(0, Math.min(y + height, imageHeight));
		if (yEnd-yStart<=0) {
			return;
		}
		int xStart = Math.max(0, Math.min(x, imageWidth-1));
		int xEnd = Math.max(0, Math.min(x + width, imageWidth));
		if (xEnd-xStart<=0) {
			return;
		}
		boolean hasAlpha = image.getColorModel().hasAlpha();
		int bytesPerPixel = image.getColorModel().getPixelSize()/8;
        int lineSize = (xEnd-xStart)*bytesPerPixel;
        byte[] data = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        int firstRowStart = (yStart*imageWidth+xStart)*bytesPerPixel;
        // Only the first row is filled byte by byte: the first byte of each pixel gets 255 when
        // the image has alpha, every other byte gets blankValue.
        for (int i=0;i<lineSize;i++) {
        	byte value = hasAlpha&&i%bytesPerPixel==0 ? (byte)255 : blankValue;
        	data[firstRowStart+i]=value;
        }
        // Later rows copy the finished first row.
        for (int row=yStart+1;row<yEnd;row++) {
        	int currentRowStart = (row*imageWidth+xStart)*bytesPerPixel;
        	System.arraycopy(data, firstRowStart, data, currentRowStart, lineSize);
        }
	}
	
}
