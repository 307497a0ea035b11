package org.nordador.orqa.ocr;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Optical character recognition through the Tesseract command line ("tesseract" on the PATH, or
 * the program named by the system property tesseract.command), with its English and orientation
 * data (Debian: tesseract-ocr, tesseract-ocr-eng).
 */
public class TesseractUtils {

	private static final Pattern ORIENTATION_PATTERN = Pattern.compile("Orientation in degrees:\\s*(\\d+)");

	private static final long TIMEOUT_MINUTES = 5;

	/**
	 * Reads the words of the image. A word whose confidence (0 to 100) is below ocrThreshold is
	 * dropped; a null threshold keeps every word.
	 */
	public static List<OCRWord> getWordsFromImage(BufferedImage image, Integer ocrThreshold) throws IOException, InterruptedException {
		// TSV columns: level page block paragraph line word left top width height confidence text;
		// level 5 rows are words.
		String tsv = runTesseract(image, "-l", "eng", "tsv");
		List<OCRWord> words = new ArrayList<>();
		for (String line : tsv.split("\\R")) {
			String[] fields = line.split("\t", -1);
			if (fields.length < 12 || !"5".equals(fields[0]) || fields[11].trim().isEmpty()) {
				continue;
			}
			float confidence = Float.parseFloat(fields[10]);
			if (ocrThreshold != null && confidence < ocrThreshold) {
				continue;
			}
			words.add(new OCRWord(fields[11].trim(), Integer.parseInt(fields[6]), Integer.parseInt(fields[7]),
					Integer.parseInt(fields[8]), Integer.parseInt(fields[9])));
		}
		return words;
	}

	/**
	 * The clockwise rotation in degrees (0, 90, 180 or 270) of the text on the image, found by
	 * Tesseract's orientation detection; 0 when the image has too little text to tell.
	 */
	public static int getOrientation(BufferedImage pageImage) throws IOException, InterruptedException {
		Matcher matcher = ORIENTATION_PATTERN.matcher(runTesseract(pageImage, "--psm", "0"));
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
	}

	/**
	 * Runs tesseract on the image written to a temporary PNG file and returns what it printed,
	 * standard error included.
	 */
	private static String runTesseract(BufferedImage image, String... options) throws IOException, InterruptedException {
		File imageFile = File.createTempFile("ocr", ".png");
		try {
			ImageIO.write(image, "png", imageFile);
			List<String> command = new ArrayList<>();
			command.add(System.getProperty("tesseract.command", "tesseract"));
			command.add(imageFile.getAbsolutePath());
			command.add("stdout");
			command.addAll(Arrays.asList(options));
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			byte[] output = process.getInputStream().readAllBytes();
			if (!process.waitFor(TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
				process.destroyForcibly();
				throw new IOException("tesseract did not finish");
			}
			String text = new String(output, StandardCharsets.UTF_8);
			if (process.exitValue() != 0 && !text.contains("Too few characters")) {
				throw new IOException("tesseract failed: " + text.trim());
			}
			return text;
		}
		finally {
			Files.deleteIfExists(imageFile.toPath());
		}
	}
}
