/*
 * Turns an image into dark marks on a white background and then strengthens faint marks. Marks are
 * found as 8-connected regions of pixels no brighter than a darkness threshold, grown by a
 * breadth-first flood fill that shares a scanned-pixel map with the row-by-row seed search and
 * uses PixelsToScanList so each pixel is queued at most once at a time. A region whose mean
 * brightness is above a maximum has all its pixels scaled by one factor so the mean drops to that
 * maximum.
 */
package org.nordador.orqa.images.tools;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class SegmentationTools {

	// Subtracts a median-blurred background from the greyscale image and inverts it,
	// then darkens faint artifacts so they stand out against the white background
	public static Mat convertToBlackOnWhite(Mat image) {
		ImageTools.loadLibraries();
		Mat grey = new Mat();
		Imgproc.cvtColor(image, grey, Imgproc.COLOR_BGR2GRAY);
		Mat blured = new Mat();
		Imgproc.medianBlur(grey, blured, 51);
		Mat whiteOnBlack = new Mat();
		Core.absdiff(blured, grey, whiteOnBlack);
		Mat blackOnWhite = new Mat();
		Core.bitwise_not(whiteOnBlack, blackOnWhite);
		// Pixels at or below 245 are grouped into marks, and any mark whose mean is above 180 is
		// scaled down to that mean.
		return darkenImageArtifacts(blackOnWhite, 180, 245);
	}

	public static BufferedImage convertToBlackOnWhite(BufferedImage image) {
		return ImageTools.matToBufferedImage(convertToBlackOnWhite(ImageTools.bufferedImageToMat(image)));
	}

	/**
	 * Queues the in-bounds, not yet scanned pixels of the 3x3 block around a pixel; the address is
	 * only used after the bounds checks pass, and the centre pixel is still queued so it is
	 * skipped.
	 */
	private static void findAdjacentPixelsToScan(int startX, int startY, int width, int height,
			boolean[] scannedPixelMap, PixelsToScanList pixelsToScan) {
		for (int xOffset = -1; xOffset <= 1; xOffset++) {
			for (int yOffset = -1; yOffset <= 1; yOffset++) {
				int x = startX + xOffset;
				int y = startY + yOffset;
				int pixelAddress = y * width + x;
				if (x >= 0 && y >= 0 && x < width && y < height && !scannedPixelMap[pixelAddress]) {
					pixelsToScan.addPixelToScan(x, y);
				}
			}
		}
	}

	/**
	 * Takes pixels from the front of the queue; dark ones join the mark and queue their
	 * neighbours, while each taken pixel, dark or light, is marked scanned so neither this fill
	 * nor the outer search visits it again.
	 */
	private static List<Point> getArtifactPixels(int darknessThreshold, byte[] pixels, int width, int height,
			boolean[] scannedPixelMap, PixelsToScanList pixelsToScan) {
		List<Point> artifactPixels = new LinkedList<>();
		while (!pixelsToScan.isEmpty()) {
			Point pixelToScan = pixelsToScan.peekNext();
			int pixelAddress = pixelToScan.y * width + pixelToScan.x;
			int pixelValue = pixels[pixelAddress] & 0xFF;
			if (pixelValue <= darknessThreshold) {
				artifactPixels.add(pixelToScan);
				findAdjacentPixelsToScan(pixelToScan.x, pixelToScan.y, width, height, scannedPixelMap, pixelsToScan);
			}
			scannedPixelMap[pixelAddress] = true;
			pixelsToScan.removeNext();
		}
		return artifactPixels;
	}

	private static List<List<Point>> getImageArtifacts(byte[] pixels, int width, int height, int darknessThreshold) {
		boolean[] scannedPixelMap = new boolean[width * height];
		PixelsToScanList pixelsToScan = new PixelsToScanList(width, height);
		List<List<Point>> result = new ArrayList<>();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixelAddress = y * width + x;
				// Each unscanned dark pixel seeds a new mark, which the flood fill completes
				// before the search moves on.
				if (!scannedPixelMap[pixelAddress]) {
					scannedPixelMap[pixelAddress] = true;
					int pixelValue = pixels[pixelAddress] & 0xFF;
					if (pixelValue <= darknessThreshold) {
						pixelsToScan.addPixelToScan(x, y);
						result.add(getArtifactPixels(darknessThreshold, pixels, width, height, scannedPixelMap,
								pixelsToScan));
					}
				}
			}
		}
		return result;
	}

	private static double getArtifactIntensity(List<Point> artifactPixels, byte[] pixels, int width, int height) {
		long total = 0;
		for (Point p : artifactPixels) {
			int pixelValue = pixels[width * p.y + p.x] & 0xFF;
			total += pixelValue;
		}
		return (double) total / artifactPixels.size();
	}

	private static void darkenArtifact(List<Point> artifactPixels, byte[] pixels, int width, int height,
			int maximumBrightness) {
		double brightness = getArtifactIntensity(artifactPixels, pixels, width, height);
		if (brightness <= maximumBrightness) {
			return;
		}
		// One factor for the whole mark, e.g. mean 200 with maximum 180 gives 0.9, turning a 215
		// pixel into 194 after rounding.
		double scale = maximumBrightness / brightness;
		for (Point p : artifactPixels) {
			int pixelAddress = width * p.y + p.x;
			int pixelValue = pixels[pixelAddress] & 0xFF;
			int newPixelValue = (int) (pixelValue * scale + 0.5);
			if (newPixelValue < 0) {
				newPixelValue = 0;
			}
			if (newPixelValue > 255) {
				newPixelValue = 255;
			}
			pixels[pixelAddress] = (byte) newPixelValue;
		}
	}

	private static Mat darkenImageArtifacts(Mat image, int maximumBrightness, int darknessThreshold) {
		// One byte per pixel, so the image must be single-channel 8-bit, as the inverted greyscale
		// from convertToBlackOnWhite is.
		byte[] pixels = new byte[image.width() * image.height()];
		image.get(0, 0, pixels);
		List<List<Point>> artifacts = getImageArtifacts(pixels, image.cols(), image.rows(), darknessThreshold);
		for (List<Point> artifact : artifacts) {
			darkenArtifact(artifact, pixels, image.cols(), image.rows(), maximumBrightness);
		}
		Mat result = new Mat(image.rows(), image.cols(), CvType.CV_8UC1);
		result.put(0, 0, pixels);
		return result;
	}

	/**
	 * A first-in first-out queue with a membership map indexed [x][y], so a pixel can be in the
	 * queue only once; removing it clears its flag.
	 */
	private static class PixelsToScanList {

		private final boolean[][] pixelsToScanMap;
		private LinkedList<Point> pixelsToScanList = new LinkedList<>();

		public PixelsToScanList(int width, int height) {
			pixelsToScanMap = new boolean[width][height];
		}

		public void addPixelToScan(int x, int y) {
			if (pixelsToScanMap[x][y]) {
				return;
			}
			pixelsToScanMap[x][y] = true;
			pixelsToScanList.add(new Point(x, y));
		}

		public boolean isEmpty() {
			return pixelsToScanList.isEmpty();
		}

		public Point peekNext() {
			if (pixelsToScanList.isEmpty()) {
				return null;
			}
			return pixelsToScanList.getFirst();
		}

		public void removeNext() {
			if (pixelsToScanList.isEmpty()) {
				return;
			}
			Point next = pixelsToScanList.removeFirst();
			pixelsToScanMap[next.x][next.y] = false;
		}

	}
}
