package org.nordador.orqa.pdf;

import org.junit.jupiter.api.Test;

public class PDFMappingDetectorTest {

	/**
	 * Passes whenever initCMapFields returns without throwing. No values are asserted.
	 */
	@Test
	public void testConfigLocationChange() throws Exception {
		
		// Only checks that CMap field initialisation does not throw.
		
		PDFUnicodeMappingDetector.initCMapFields();
	}

}
