package org.nordador.octane.trader.app.components;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Rejects any insert that would leave the text non-numeric or over its digit limits, and any
 * removal that would leave it over its integer limit. A rejected change beeps and changes nothing.
 */
public class NumericDocument extends PlainDocument
{
   private int maxIntegerSpace;
   private int maxDecimalSpace;
   
//
// constructor
   public NumericDocument(int maxIntegerSpace, int maxDecimalSpace)
   {
      // Zero is accepted. Only negative limits are refused.
      if ((maxIntegerSpace < 0) || (maxDecimalSpace < 0)) throw new IllegalArgumentException("ERROR creating a NumericDocument:  integer and decimal places must be greater than zero");
      
      this.maxIntegerSpace = maxIntegerSpace;
      this.maxDecimalSpace = maxDecimalSpace;
   }
   
   /*
    * This is overriden here to test for input that is not numeric
    */
   public void insertString(int offset, String string, AttributeSet attrib) throws BadLocationException
   {
      // Validates the whole text as it would look after the insert, not just the inserted piece.
      StringBuffer actualValue = new StringBuffer(getText(0, getLength()));   
      actualValue.insert(offset, string);
      
      // Commas are ignored, so "1,234.5" counts as 4 integer places and 1 decimal place.
      String formattedValue = actualValue.toString().replaceAll(",", "");
      
      try {
         //test for numeric value
         if (actualValue.length() > 0) {
            // Double parsing accepts a trailing F or D suffix, so a typed F or D would otherwise pass.
            if(string.equalsIgnoreCase("F") || string.equalsIgnoreCase("D")) {
               Toolkit.getDefaultToolkit().beep();
               return;
            }
            else {
               // The value is parsed only to test it and is then discarded.
               Double d = new Double(formattedValue);
            }
         }
      } catch (NumberFormatException nfe) {
         //beep and return
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      
      //get the decimal point position in the string
      int decimalPointPosition = formattedValue.indexOf('.');
      
      //no decimal point allowed when there are no decimal places
      if ((maxDecimalSpace == 0) && (decimalPointPosition != -1)) {
         //beep and return
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      
      //work out the space used either side of the decimal point
      int integerSpace = (decimalPointPosition == -1) ? formattedValue.length() : decimalPointPosition;
      // For "123.45", integerSpace is 3 and decimalSpace is 2. A leading minus sign counts as an
      // integer place.
      int decimalSpace = (decimalPointPosition == -1) ? 0 : formattedValue.length() - decimalPointPosition - 1;
   
      //now test against maximum values
      if ((integerSpace > maxIntegerSpace) || (decimalSpace > maxDecimalSpace))
         Toolkit.getDefaultToolkit().beep();
      else
         super.insertString(offset, string, attrib);
   }
   
   /*
    * This is overriden here so that removing the decimal point cannot join the decimal places to
    * the integer part past its limit, e.g. "12345.678" becoming "12345678" with 5 integer places
    */
   public void remove(int offset, int length) throws BadLocationException
   {
      StringBuffer actualValue = new StringBuffer(getText(0, getLength()));
      actualValue.delete(offset, offset + length);
      String formattedValue = actualValue.toString().replaceAll(",", "");
      int decimalPointPosition = formattedValue.indexOf('.');
      int integerSpace = (decimalPointPosition == -1) ? formattedValue.length() : decimalPointPosition;
      if (integerSpace > maxIntegerSpace)
         Toolkit.getDefaultToolkit().beep();
      else
         super.remove(offset, length);
   }
}
