package org.nordador.orqa.reconciliation;

/**
 * Colours (0xRRGGBB) of the preview grid cells.
 */
public class CellColours {

	/** Foreground of a cell whose base and target values differ. */
	public static final Integer CELL_MISMATCH = 0xD00000;

	/** Foreground of the key cells of a row whose key is duplicated. */
	public static final Integer DUPLICATE_KEY = 0x8000C0;

	private static final int HEADER = 0xE0E0E0;
	private static final int KEY = 0xDCE6F2;
	private static final int IGNORED = 0xF2F2F2;
	private static final int UNMAPPED = 0xFFF2CC;
	private static final int MISMATCH_ROW = 0xFCE4D6;
	private static final int BASE_ONLY = 0xE2EFDA;
	private static final int TARGET_ONLY = 0xDDEBF7;
	private static final int DUPLICATE = 0xEDE2F6;

	/**
	 * Gets the background of a cell, or null for the default one. The column state (ignored, not
	 * mapped) wins over the row state, and the header row has a colour of its own.
	 */
	public static Integer getBackground(boolean header, boolean key, boolean ignored, boolean mapped,
			boolean mismatchRow, boolean baseOnly, boolean targetOnly, boolean duplicate) {
		if (header) {
			return HEADER;
		}
		if (ignored) {
			return IGNORED;
		}
		if (!mapped) {
			return UNMAPPED;
		}
		if (baseOnly) {
			return BASE_ONLY;
		}
		if (targetOnly) {
			return TARGET_ONLY;
		}
		if (duplicate) {
			return DUPLICATE;
		}
		if (mismatchRow) {
			return MISMATCH_ROW;
		}
		if (key) {
			return KEY;
		}
		return null;
	}
}
