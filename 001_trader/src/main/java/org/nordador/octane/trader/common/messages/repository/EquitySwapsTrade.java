/*
 * Serializable SwapsTrade subtype that adds no fields or behaviour.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

public class EquitySwapsTrade extends SwapsTrade implements Serializable{

    private static final long serialVersionUID = -1367556949442151150L;
}
