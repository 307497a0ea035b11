package org.nordador.orqa.installation.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;
import static org.nordador.orqa.installation.Orqac.step;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * The image operations through orqac, on images drawn here.
 */
class ImageJobsTest {
	@TempDir
	Path workspace;

	Path model;

	@BeforeEach
	void images() throws Exception {
		model = Orqac.model(workspace);
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 200, 120);
		graphics.setColor(Color.RED);
		graphics.fillOval(20, 20, 50, 50);
		graphics.setColor(Color.BLUE);
		graphics.fillRect(110, 40, 60, 50);
		ImageIO.write(image, "png", model.resolve("base.png").toFile());
		ImageIO.write(image.getSubimage(100, 30, 80, 70), "png", model.resolve("part.png").toFile());
		ImageIO.write(image.getSubimage(2, 2, 196, 116), "png", model.resolve("cropped.png").toFile());
		graphics.setColor(Color.GREEN);
		graphics.fillRect(0, 0, 80, 80);
		ImageIO.write(image.getSubimage(0, 0, 90, 90), "png", model.resolve("absent.png").toFile());
	}

	@Test
	void findSubImageAndCompareImages() throws Exception {
		Files.writeString(model.resolve("images.task"), Orqac.task("",
				assigned("where", op("image.find", "image", "base.png", "subimage", "part.png")),
				print("'FOUND ' + where"),
				assigned("same", op("image.compare", "base", "base.png", "target", "cropped.png", "cropTolerance", "5")),
				assigned("strict", op("image.compare", "base", "base.png", "target", "cropped.png")),
				assigned("part", op("image.compare", "base", "base.png", "target", "part.png", "cropTolerance", "5")),
				print("'COMPARED ' + same + ' ' + strict + ' ' + part")));

		Orqac.Result result = Orqac.run(workspace, "images.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("FOUND [x:100, y:30, width:80, height:70, confidence:100.0]"), result.output());
		assertTrue(result.output().contains("COMPARED true false false"), result.output());
	}

	@Test
	void subImageThatIsNotThereFails() throws Exception {
		Files.writeString(model.resolve("absent.task"), Orqac.task("",
				assigned("where", op("image.find", "image", "base.png", "subimage", "absent.png"))));

		Orqac.Result result = Orqac.run(workspace, "absent.task");

		assertNotEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("could not be found in the image 'base.png'"), result.output());
	}

	/** Needs an X display (CI runs the build under xvfb-run). */
	@Test
	void screenshot() throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no X display");
		Files.writeString(model.resolve("screenshot.task"), Orqac.task("",
				step(op("image.screenshot", "filePath", "shot.png"))));

		Orqac.Result result = Orqac.run(workspace, "screenshot.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(ImageIO.read(model.resolve("shot.png").toFile()).getWidth() > 0);
	}
}
