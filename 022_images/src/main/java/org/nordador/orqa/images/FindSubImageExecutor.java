/*
 * Locates a smaller image inside a larger one with OpenCV normalized correlation template matching
 * and reports where the best match lies. The executor entry reads two files and a percent
 * threshold, the file overload decodes them, and the Mat overload does the matching. A sub image
 * that does not fit, or a best score below the threshold, is raised as an exception rather than
 * returned. The result is a map keyed by x, y, width, height and confidence, so callers can use it
 * as plain data or through typed getters.
 */
package org.nordador.orqa.images;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.images.tools.ImageTools;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class FindSubImageExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		IFileStore image = (IFileStore) arguments.get("image");
		IFileStore subimage = (IFileStore) arguments.get("subimage");
		Double threshold = (Double) arguments.get("threshold");
		return findSubImage(image, subimage, threshold, image.getName(),
				subimage.getName());
	}

	/**
	 * Decodes both files, then delegates to the Mat overload.
	 */
	public static SubImageLocation findSubImage(IFileStore image, IFileStore subimage, Double threshold,
			String imageDisplayName, String subimageDisplayName) throws Exception {
		Mat imageMat = ImageTools.loadImage(image, imageDisplayName);
		Mat subimageMat = ImageTools.loadImage(subimage, subimageDisplayName);
		return findSubImage(imageMat, subimageMat, threshold, imageDisplayName, subimageDisplayName);
	}

	public static SubImageLocation findSubImage(Mat imageMat, Mat subimageMat, Double threshold,
			String imageDisplayName, String subimageDisplayName) throws Exception {
		ImageTools.loadLibraries();
		// Clamps the percent threshold to 0..100 and rescales it to the 0..1 range of
		// TM_CCOEFF_NORMED scores, e.g. 85 becomes 0.85 and 150 becomes 1.0.
		threshold = Math.min(100.0, Math.max(0.0, threshold)) / 100;
		// One result cell per possible top-left position of the sub image: a 100x50 image and a
		// 30x20 sub image give 71 columns and 31 rows.
		int result_cols = imageMat.cols() - subimageMat.cols() + 1;
		int result_rows = imageMat.rows() - subimageMat.rows() + 1;
		if (result_cols < 1 || result_rows < 1) {
			throw new Exception(
					String.format("The sub image '%s' is larger than the image '%s'", subimageDisplayName,
							imageDisplayName));
		}
		Mat matchResultArray = new Mat(result_rows, result_cols, CvType.CV_32FC1);
		Imgproc.matchTemplate(imageMat, subimageMat, matchResultArray, Imgproc.TM_CCOEFF_NORMED);
		// maxLoc is the top-left corner of the best match and maxVal its score.
		Core.MinMaxLocResult minMax = Core.minMaxLoc(matchResultArray);
		if (minMax.maxVal < threshold) {
			throw new Exception(
					String.format("The sub image '%s' could not be found in the image '%s'", subimageDisplayName,
							imageDisplayName));
		}
		// Confidence is returned as a percent, on the same scale as the threshold argument.
		return new SubImageLocation((int) minMax.maxLoc.x, (int) minMax.maxLoc.y, subimageMat.cols(),
				subimageMat.rows(), minMax.maxVal * 100);
	}

	/**
	 * Kept as an ordered map so the result can be handed back as plain key/value data; the getters
	 * cast the boxed values the constructor put.
	 */
	public static class SubImageLocation extends LinkedHashMap<String, Object> {

		private static final long serialVersionUID = -1569826358678904767L;

		private static final String SUBIMAGE_X = "x";
		private static final String SUBIMAGE_Y = "y";
		private static final String SUBIMAGE_WIDTH = "width";
		private static final String SUBIMAGE_HEIGHT = "height";
		private static final String MATCH_CONFIDENCE = "confidence";

		public SubImageLocation(int x, int y, int width, int height, double confidence) {
			super();
			put(SUBIMAGE_X, x);
			put(SUBIMAGE_Y, y);
			put(SUBIMAGE_WIDTH, width);
			put(SUBIMAGE_HEIGHT, height);
			put(MATCH_CONFIDENCE, confidence);
		}

		public int getX() {
			return (int) get(SUBIMAGE_X);
		}

		public int getY() {
			return (int) get(SUBIMAGE_Y);
		}

		public int getWidth() {
			return (int) get(SUBIMAGE_WIDTH);
		}

		public int getHeight() {
			return (int) get(SUBIMAGE_HEIGHT);
		}

		public double getConfidence() {
			return (double) get(MATCH_CONFIDENCE);
		}

	}

}
