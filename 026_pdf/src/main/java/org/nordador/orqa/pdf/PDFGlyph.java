/*
 * Identifies one glyph draw by its rendering matrix, font, code, unicode text and displacement.
 * The glyph-visibility tracker uses it as a map key.
 */
package org.nordador.orqa.pdf;

import java.util.Objects;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

public class PDFGlyph {
	
	public PDFGlyph(Matrix textRenderingMatrix, PDFont font, int code, String unicode, Vector displacement) {
		this.textRenderingMatrix = textRenderingMatrix;
		this.font = font;
		this.code = code;
		this.unicode = unicode;
		this.displacement = displacement;
	}
	
	private Matrix textRenderingMatrix;
	private PDFont font;
	private int code;
	private String unicode;
	private Vector displacement;

    @Override
    public boolean equals(Object other) {
        // Displacement vectors are compared by their X and Y components instead of Vector's own
        // equality.
        if (!(other instanceof PDFGlyph)) return false;
        PDFGlyph otherGlyph = (PDFGlyph) other;
        return code == otherGlyph.code
        		&& Objects.equals(unicode, otherGlyph.unicode) 
                && Objects.equals(textRenderingMatrix, otherGlyph.textRenderingMatrix)
                && Objects.equals(font, otherGlyph.font)
                && vectorsEqual(displacement, otherGlyph.displacement);
    }

    @Override
    public int hashCode() {
        // The displacement is hashed by its components, matching how equals compares it. Glyphs
        // that are equal therefore share a hash and can be found in a HashMap.
        return Objects.hash(
                textRenderingMatrix,
                font,
                code,
                unicode,
                displacement != null ? displacement.getX() : null,
                displacement != null ? displacement.getY() : null
        );
    }

    private static boolean vectorsEqual(Vector v1, Vector v2) {
        if (v1 == null && v2 == null) return true;
        if (v1 == null || v2 == null) return false;
        return v1.getX() == v2.getX() && v1.getY() == v2.getY();
    }
}
