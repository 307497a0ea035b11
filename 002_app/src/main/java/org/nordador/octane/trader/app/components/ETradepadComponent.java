/*
 * Empty marker interface that declares no methods.
 */
package org.nordador.octane.trader.app.components;

public interface ETradepadComponent {
}
