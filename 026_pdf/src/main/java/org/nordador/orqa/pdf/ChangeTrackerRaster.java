package org.nordador.orqa.pdf;

import java.awt.Point;
import java.awt.image.WritableRaster;
import java.util.Arrays;

/**
 * Tracks whether the data of the underlying Raster has changed since starting.
 */
 public class ChangeTrackerRaster extends WritableRaster {
        
		private boolean locked = false;
    	private boolean trackingStarted = false;
    	
        private boolean changed = false;
        private boolean[][] changeMap;
        
        private boolean storePixelChanges;
    	
        public ChangeTrackerRaster(WritableRaster parentRaster, boolean storePixelChanges) {
            // Always 0,0 even if the parent raster has an offset.
            super(parentRaster.getSampleModel(), parentRaster.getDataBuffer(), new Point(0,0));
            this.storePixelChanges = storePixelChanges;
        }
        
        /**
         * While locked, writes through setDataElements are ignored.
         */
        public void setLocked(boolean locked) {
        	this.locked = locked;
        }
        
        /**
         * Resets the changed flag and, when pixel changes are stored, allocates a fresh
         * width-by-height map. Writes made before this call are never compared.
         */
        public void startChangeTracking() {
            changed = false;
            
            if (storePixelChanges) {
            	changeMap = new boolean[getWidth()][getHeight()];
            }
            
            trackingStarted = true;
        }

        public boolean hasChanged() {
            return changed;
        }

        /**
         * Picks the 2x2 block of pixels nearest the point. For x = 3.4 the remainder 0.4 is at
         * most .5, so columns 2 and 3 are checked. For x = 3.7, columns 3 and 4 are checked.
         */
        public boolean pointChanged(float x, float y) {
            float xRemainder = x - (int)x;
            int xStart = xRemainder <= .5 ? (int)x - 1 : (int)x;
            float yRemainder = y - (int)y;
            int yStart = yRemainder <= .5 ? (int)y - 1 : (int)y;

            // Check the 2x2 block of pixels nearest to the point.
            for (int xOffset=xStart; xOffset<=xStart+1; ++xOffset) {
                for (int yOffset=yStart; yOffset<=yStart+1; ++yOffset) {
                    if (pixelChanged(xOffset, yOffset)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Always false when no change map is stored, either because tracking has not started or
         * because storePixelChanges is false.
         */
        public boolean pixelChanged(int x, int y) {
            // Out-of-range coordinates would otherwise index outside the change map.
            if (changeMap != null && x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
                return changeMap[x][y];
            } else {
                return false;
            }
        }
        
        /**
         * Called after a pixel's value has changed; subclasses may override.
         */
        protected void pixelChanged(int x, int y, int[] newValue) {
        	
        }
        
        @Override
        public void setDataElements(int x, int y, Object inData) {
        	
        	// Locking overrides tracking: the write is dropped, so the shared data buffer never
        	// changes.
        	if (locked) {
        		return;
        	}
        	
        	if (!trackingStarted) {
        		super.setDataElements(x, y, inData);
        	} else {
            	
        		// Compare the pixel before and after the write.
	        	int[] oldValue = getPixel(x, y, new int[4]);
	        	
	        	super.setDataElements(x, y, inData);
	        	
	        	if (oldValue != null) {
		            int[] newValue = getPixel(x, y, new int[4]);
		            // Only a write that alters the pixel's samples counts, so rewriting the same
		            // value leaves changed false.
		            if (!Arrays.equals(newValue, oldValue)) {
		                if (changeMap != null) {
		                    changeMap[x][y] = true;
		                }
		                changed = true;
		                pixelChanged(x, y, newValue);
		            }
	        	}	
        	}
        }
    }
