/*
 * Decides whether two image files show the same picture, allowing either one to be a cropped copy
 * of the other. Both files are decoded once, then each image is searched for inside the other
 * through FindSubImageExecutor, and the result is true as soon as either direction gives an
 * acceptable match.
 */
package org.nordador.orqa.images;

import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.images.tools.ImageTools;
import org.opencv.core.Mat;

public class CompareImagesExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		IFileStore base = (IFileStore) arguments.get("base");
		IFileStore target = (IFileStore) arguments.get("target");
		Double threshold = (Double) arguments.get("threshold");
		Double cropTolerance = (Double) arguments.get("cropTolerance");
		if (cropTolerance < 0 || cropTolerance >= 100) {
			throw new Exception("Border tolerance must be between 0 and 100%");
		}
		String baseImageName = base.getName();
		String targetImageName = target.getName();
		Mat baseImage = ImageTools.loadImage(base, baseImageName);
		Mat targetImage = ImageTools.loadImage(target, targetImageName);
		if (findSubImageWithcropTolerance(baseImage, targetImage, threshold, baseImageName, targetImageName,
				cropTolerance)) {
			return true;
		}
		if (findSubImageWithcropTolerance(targetImage, baseImage, threshold, targetImageName, baseImageName,
				cropTolerance)) {
			return true;
		}
		return false;
	}

	/**
	 * Searches for targetImage inside baseImage and accepts the match only if targetImage keeps at
	 * least (100 - cropTolerance) percent of baseImage's rows and columns, e.g. a 200x100 base
	 * with tolerance 10 needs a target at least 180 wide and 90 high. Any failure to match, such
	 * as a target larger than the base or a score under the threshold, yields false.
	 */
	private boolean findSubImageWithcropTolerance(Mat baseImage, Mat targetImage, Double threshold,
			String baseImageName, String targetImageName, double cropTolerance) {
		try {
			FindSubImageExecutor.SubImageLocation subImageLocation = FindSubImageExecutor.findSubImage(baseImage,
					targetImage, threshold, baseImageName, targetImageName);
			if (subImageLocation.getHeight() < baseImage.rows() * ((100 - cropTolerance) / 100)
					|| subImageLocation.getWidth() < baseImage.cols() * (100 - cropTolerance) / 100) {
				return false;
			}
			return true;
		} catch (Exception e) {
			//Failed to find subimage
			return false;
		}
	}

}
