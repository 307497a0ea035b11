package org.nordador.octane.trader.app.components;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 *  This can be used to insert a MouseEvent handler
 *  into the applications EventQueue.
 */
public class OctaneEventQueue extends EventQueue 
{
    /**
     *  Override the event dispatcher to display a popup menu if a
     *  popup trigger occurred on one of the supported component types
     */
    protected void dispatchEvent(AWTEvent event)
    {
        //  Any errors raised while dispatching are reported to the thread's handler.

        try
        {
            // Normal dispatch runs first. Exceptions from listeners are reported, and popup
            // detection still runs afterwards.
            super.dispatchEvent( event );
        }
        catch (Exception e)
        {
            Thread t = Thread.currentThread();
            t.getUncaughtExceptionHandler().uncaughtException( t, e );
        }

        //  Detect popup triggers

        if (!(event instanceof MouseEvent))
            return;

        MouseEvent me = (MouseEvent)event;
        // Platforms signal the popup trigger on either press or release. Whichever event reports
        // it is handled.
        if (!me.isPopupTrigger())
            return;

        // Finds the innermost component under the click, because the event source may be a
        // container.
        Component comp =
            SwingUtilities.getDeepestComponentAt(
                me.getComponent(), me.getX(), me.getY() );

        //  Only handle the supported component types

        if (!(comp instanceof javax.swing.text.JTextComponent)
        &&  !(comp instanceof JLabel)
        &&  !(comp instanceof JPanel)
        &&  !(comp instanceof JTabbedPane)
        &&  !(comp instanceof JComboBox)
        &&  !(comp instanceof JRadioButton)
        &&  !(comp instanceof JCheckBox) )
            return;

        //  If there is an active popup menu, do nothing

        if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0)
        {
            // When a menu or popup is already open, no second one is shown.
            return;
        }

        // Create the popup menu.

        JPopupMenu menu = new JPopupMenu();
        // A new menu is built for every trigger. Its position is then converted into comp's
        // coordinates for show().
        menu.add("Show component hierarchical nature");
        menu.addSeparator();

        //  Convert the click to the underlying component

        Point pt = SwingUtilities.convertPoint(
            me.getComponent(), me.getPoint(), comp );

        //  Display the popup

        menu.show( comp, pt.x, pt.y );
    }
}
