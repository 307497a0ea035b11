/*
 * Volatility surface model whose row and column removal delete points from the base's model data
 * by matching each point's X or Y against the selected indices.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.util.Iterator;

public class CapletVolatilitySurfaceModel extends  VolatilitySurfaceBase  implements Serializable{

    IRVolatilitySurfaceMarketDataModel model;
  
    private static final long serialVersionUID = -5344164563304160737L;

    
    @Override
    public void removeRows(int[] selectedRows) {
	// Example: rows {2, 5} remove every point with X of 2 or 5, and the remaining points keep
	// their X. Deleting through Iterator.remove keeps the traversal valid.
	for(int i=0;i<selectedRows.length;i++){
	    for(Iterator<IRVolatilitySurfaceMarketDataModel> it=getModelData().iterator();it.hasNext();){
		IRVolatilitySurfaceMarketDataModel model=it.next();
		if(model.getX() == selectedRows[i]){
		    it.remove();
		}
	    }
	}
    }

    @Override
    public void removeColumns(int[] selectedColumns) {
	for(int i=0;i<selectedColumns.length;i++){
	    for(Iterator<IRVolatilitySurfaceMarketDataModel> it=getModelData().iterator();it.hasNext();){
		IRVolatilitySurfaceMarketDataModel model=it.next();
		if(model.getY() == selectedColumns[i]){
		    it.remove();
		}
	    }
	}
    }
    
    
    
    

}
