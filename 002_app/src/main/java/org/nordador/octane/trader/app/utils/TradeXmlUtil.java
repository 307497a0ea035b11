package org.nordador.octane.trader.app.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.Trade;

/**
 * Helper to convert a Trade to xml and save the result to a directory.
 * 
 */
public class TradeXmlUtil {

	private static final Log LOG = LogFactory.getLog(TradeXmlUtil.class);
	
	/** Output directory of all the trade xmls */
	private String outputDir;

	/**
	 * Marshals a trade object into an XML file in the output directory. Object
	 * structure will vary depending on the TradeType
	 */
	public void save(final Trade trade) {
		if (trade == null) {
			LOG.info("Trade is null, not saving xml.");
			return;
		}
		FileOutputStream fos = null;
		try {
			// The context is built from the runtime class, so each Trade subclass is marshalled
			// with its own fields.
			JAXBContext ctx = JAXBContext.newInstance(trade.getClass());
			Marshaller marshaller = ctx.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			File outputDir = new File(this.outputDir);
			// The mkdirs result is not checked. If creation fails, the stream open below throws
			// FileNotFoundException, which is logged.
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}
			// outputDir must be set first. For example, contract "C1" in "out" writes out/C1.xml,
			// overwriting any earlier file for that contract.
			fos = new FileOutputStream(new File(outputDir, trade.getContractId() + ".xml"));
			marshaller.marshal(trade, fos);
		} catch (JAXBException e) {
			LOG.error("Error saving trade", e);
		} catch (FileNotFoundException e) {
			LOG.error("Error saving trade", e);
		} finally {
			// Closing in finally means a marshalling failure does not leave the file open.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LOG.error("Error closing trade file", e);
				}
			}
		}
	}

	public String getOutputDir() {
		return outputDir;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

}
