/*
 * Carries the results of a batch as a list of ResponseBase objects, starting empty so responses
 * can be appended directly, while setResponses swaps in a different list reference.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchPricingResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<ResponseBase> responses = new ArrayList<ResponseBase>();

	public List<ResponseBase> getResponses() {
		return responses;
	}

	public void setResponses(List<ResponseBase> responses) {
		this.responses = responses;
	}

}
