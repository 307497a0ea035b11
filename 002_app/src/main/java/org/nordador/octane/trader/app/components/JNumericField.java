package org.nordador.octane.trader.app.components;

import javax.swing.JTextField;

/**
 * Text field whose document accepts only a number, with limited digits on each side of the decimal
 * point.
 */
public class JNumericField extends JTextField
{
//
// constructors

   public JNumericField(int maxIntegerSpace, int maxDecimalSpace, int fieldLength)
   {
      this(maxIntegerSpace, maxDecimalSpace, fieldLength, "0.0");
   }

   public JNumericField(int maxIntegerSpace, int maxDecimalSpace, int fieldLength, String initialValue)
   {
      // The document is installed before the initial value is set, so initialValue must also pass
      // the digit limits.
      super(new NumericDocument(maxIntegerSpace, maxDecimalSpace), initialValue, fieldLength);
   }

   public JNumericField()
   {
      // 26 integer places, 8 decimal places, 34 columns wide, starting at "0.0".
      this(26, 8, 34, "0.0");     
   }

//
// routine to change the text of this field

   public void setText(String text) {
      super.setText(text);
   }

//
// routine to get the text of this field

   public String getText()
   {
       return super.getText();
   }
}
