/*
 * Serializable volatility surface type on VolatilitySurfaceBase that supplies overrides of the
 * base's row and column removal methods.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

public class ATMSwaptionVolatilitySurfaceModel extends VolatilitySurfaceBase implements Serializable {

    private static final long serialVersionUID = -7987164466322357999L;
    


    @Override
    public void removeRows(int[] selectedRows) {
	
    }

    @Override
    public void removeColumns(int[] selectedColumns) {
	
    }


}
