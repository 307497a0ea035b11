/*
 * Renders selected pages of a PDF file as PNG images and registers each image as an artifact of
 * the execution. The input map supplies the source and target file stores, a page selection string
 * parsed by PDFUtils.getPages, and the resolution. One image is written per selected page, named
 * after the target file and numbered when more than one page is selected.
 */
package org.nordador.orqa.pdf;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class PDFToImageExecutor implements IExecutor {

	/**
	 * PDF user space has 72 units per inch, so a scale of dpi/72 renders at the requested
	 * resolution; 144 dpi gives scale 2.
	 */
	private static final float SCALE_TO_DPI = 72f;

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> input) throws Exception {
		IFileStore pdfFile = (IFileStore) input.get("pdfFile");
		IFileStore imageFile = (IFileStore) input.get("imageFile");
		String pages = (String) input.get("pages");
		// Unboxing cast, so a missing "dpi" entry throws NullPointerException.
		int dpi = (int) input.get("dpi");
		
		
		float scaleTo72Dpi = dpi / SCALE_TO_DPI;
		
		try(InputStream in = pdfFile.openInputStream(EFS.NONE, null); PDDocument document = PDDocument.load(in)) {
			PDFRenderer pdfRenderer = new PDFRenderer(document);
			
			Set<Integer> selectedPages = PDFUtils.getPages(document, pages);

			// Creates the target folder before any page is written.
			if(imageFile.getParent()!=null) {
				imageFile.getParent().mkdir(EFS.NONE, null);
			}
			
			for (Integer pageNumber : selectedPages) {
				IFileStore resultFile = getOutputFile(pageNumber, imageFile, selectedPages, "png");
				// Selected pages are 1-based, while PDFRenderer counts pages from 0.
				BufferedImage image = pdfRenderer.renderImage(pageNumber - 1, scaleTo72Dpi);
				try(OutputStream os = resultFile.openOutputStream(EFS.NONE, null)) {
					ImageIO.write(image, "PNG", os);
				}
				context.addArtifact(resultFile);
			}
		}

		return null;
	}
	
	/**
	 * With several pages, "out.png" and page 3 give "out_page_3.png", and the extension keeps the
	 * casing it has in the name. With a single page, the given file is used as it is, or with
	 * ".png" appended if it lacks that extension.
	 */
	private static IFileStore getOutputFile(int part, IFileStore f, Set<Integer> parts, String requiredFileExtension) {
		String name = f.getName();
		boolean hasExtension = name.toLowerCase().endsWith("."+requiredFileExtension.toLowerCase());
		if(parts.size()>1) {
			String extension = hasExtension ? name.substring(name.length() - requiredFileExtension.length() - 1) : "."+requiredFileExtension;
			name = hasExtension ? name.substring(0, name.length() - requiredFileExtension.length() - 1) : name;
			return f.getParent().getChild(name+"_page_"+part+extension);
		} else {
			return hasExtension ? f : f.getParent().getChild(name+"."+requiredFileExtension);
		}
	}

}
