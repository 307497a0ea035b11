package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A broker flow of a trade.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BrokerFlow implements Serializable {

	private static final long serialVersionUID = 1L;
}
