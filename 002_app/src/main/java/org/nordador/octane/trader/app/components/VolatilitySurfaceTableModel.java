/*
 * Shows a volatility surface's flat list of cells as a Swing table. Each cell carries an x
 * (column) and y (row) coordinate and a string value. Cells with y 0 act as column headers, and
 * data row r maps to y r+1. Table sizes come from the largest coordinates, and every lookup scans
 * the whole list. After replacing the surface, call tableChanged so the table re-reads its
 * structure.
 */
package org.nordador.octane.trader.app.components;

import javax.swing.table.AbstractTableModel;

import org.nordador.octane.trader.common.messages.repository.IRVolatilitySurfaceMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.VolatilitySurfaceBase;

public class VolatilitySurfaceTableModel extends AbstractTableModel
{
   VolatilitySurfaceBase volatilitySurfaceBase;

   private static final long serialVersionUID = 1L;

   public VolatilitySurfaceTableModel(VolatilitySurfaceBase volatilitySurfaceBase)
   {
      super();
      this.volatilitySurfaceBase = volatilitySurfaceBase;
   }

   /**
    * @return the volatilitySurfaceBase
    */
   public VolatilitySurfaceBase getVolatilitySurfaceBase() {
      return volatilitySurfaceBase;
   }

   /**
    * @param volatilitySurfaceBase the volatilitySurfaceBase to set
    */
   public void setVolatilitySurfaceBase(VolatilitySurfaceBase volatilitySurfaceBase) {
      this.volatilitySurfaceBase = volatilitySurfaceBase;
   }

   @Override
   public int getColumnCount()
   {
      int columnCount = 0;
      int max = 0;
      
      if (volatilitySurfaceBase != null)
      {
         for(IRVolatilitySurfaceMarketDataModel v : volatilitySurfaceBase.getModelData()) {
            // The column count is the largest x plus one. For example, cells at x 0, 2 and 5 give
            // 6 columns, and positions with no cell read as null.
            columnCount = v.getX() + 1;
            if(columnCount > max) {
               max = columnCount;
            }
         }
         return max;
      }
      else
         return 0;
   }

   @Override
   public int getRowCount()
   {
      int rowCount = 0;
      int max = 0;

      if (volatilitySurfaceBase != null)
      {
         for(IRVolatilitySurfaceMarketDataModel v : volatilitySurfaceBase.getModelData()) {
            rowCount = v.getY() + 1;
            if(rowCount > max) {
               max = rowCount;
            }
         }
         // Subtracting one drops the header row, so y values 0..3 give 3 data rows. With no cells
         // this returns 0.
         return Math.max(max - 1, 0);
      }
      else
         return 0;
   }

   @Override
   public String getColumnName(int columnIndex)
   {
      String columnName = null;

      // If several header cells share this x, the last one in the list wins. With no matching
      // header cell, the name is null.
      for(IRVolatilitySurfaceMarketDataModel v : volatilitySurfaceBase.getModelData()) {
         if(v.getY() == 0) {
            if(v.getX() == columnIndex ) {
               columnName = v.getValue();
            }
         }
      }
      return columnName;
   }

   @Override
   public Object getValueAt(int rowIndex, int colIndex) {

      if (volatilitySurfaceBase != null) {
         Object object = null;
         //Y=0 holds the column headers, not data
         for (IRVolatilitySurfaceMarketDataModel v: volatilitySurfaceBase.getModelData()) {
            // The offset of one skips the header row, so table row 0 reads the cells with y 1.
            if (v.getY() == rowIndex + 1) {
               if (v.getX() == colIndex) {
                  object = v.getValue(); 
               }
            }
         }          
         return object;
      }
      else
         return 0;
   }

   @Override
   public Class<? extends Object> getColumnClass(int columnIndex)
   {
      return String.class;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      //all cells are editable
      return true;
   }
   
   @Override public void setValueAt(Object value, int rowIndex, int colIndex){       
      for(IRVolatilitySurfaceMarketDataModel v : volatilitySurfaceBase.getModelData()) {
         if(v.getY() == rowIndex + 1) {
            if(v.getX() == colIndex) {
               // Updates every cell at that position. A position with no cell is ignored, and this
               // method fires no change event.
               v.setValue((String) value);
            }
         }
      }       
   }

   public void tableChanged() {
      // Fires a structure change so the table re-reads its column count and names, not just the
      // cell values.
      fireTableStructureChanged();
   }
}
