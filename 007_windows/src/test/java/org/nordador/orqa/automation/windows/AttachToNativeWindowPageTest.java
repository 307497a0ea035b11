package org.nordador.orqa.automation.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nordador.orqa.core.URIUtils;

/**
 * The operation URI a chosen window gives (runs off Windows: nothing native is called).
 */
class AttachToNativeWindowPageTest {

	@Test
	void windowGivesAttachOperationUriTheRegistryReads() {
		URI uri = new AttachToNativeWindowPage.NativeWindow("Untitled - Notepad+ & 100%", 42).toOperationUri();

		// ExecutionRegistry.getDescriptorForURI takes the operation id from the authority of an op URI.
		assertEquals("op", uri.getScheme());
		assertEquals("win.attach", uri.getAuthority());
		assertEquals(Map.of("name", "Untitled - Notepad+ & 100%"), URIUtils.mapFromQueryString(uri.getRawQuery()));
	}
}
