package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An additional flow of a trade.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AdditionalFlow implements Serializable {

	private static final long serialVersionUID = 1L;
}
