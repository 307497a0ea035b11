/*
 * Parts of a yield basis, 30, 360, 366, 365, 364 or ACT; the underscores let names start with
 * digits.
 */
package org.nordador.octane.trader.common.types;

public enum YieldBasisPartType {
    _30,
    _360,
    ACT,
    _366,
    _365,
    _364
    
}
