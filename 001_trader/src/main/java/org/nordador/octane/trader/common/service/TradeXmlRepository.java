/*
 * Imports one trade from an XML file carried in a Spring Integration message. The file is read as
 * UTF-8 text, and three typology elements are pulled out by plain string search. The typology then
 * picks the Trade subclass that JAXB unmarshals the text into. A trade that unmarshals is given
 * fresh trade and contract ids from octaneTraderRepository, reset to the default validation status
 * and saved through the same repository, which must be set before processTrade runs. The incoming
 * message is returned unchanged whether or not a trade was saved.
 */
package org.nordador.octane.trader.common.service;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.IdGenerator;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.springframework.integration.Message;

public class TradeXmlRepository
{
    private static final Log LOG = LogFactory.getLog(TradeXmlRepository.class);

    private String outputDir;
    private OctaneTraderRepository octaneTraderRepository;

    /**
     * Reads the whole payload file into memory. An IOException, including one for an unsupported
     * charset, is logged and swallowed, and the input message is returned either way.
     */
    public Message<File> processTrade(Message<File> xml)
    {
        try
        {
            byte[] fileData = Files.readAllBytes(xml.getPayload().toPath());
            String str = new String(fileData, "UTF-8");

            String tradeFamily = getElementWithStringSearch(str, "tradeFamily");
            String tradeGroup = getElementWithStringSearch(str, "tradeGroup");
            String tradeType = getElementWithStringSearch(str, "tradeType");

            // Group and type default to the empty string, so a file with only a tradeFamily
            // element of FX looks up (FX, "", ""). tradeFamily itself is passed on even when it is
            // null.
            tradeGroup = tradeGroup == null ? "" : tradeGroup;
            tradeType = tradeType == null ? "" : tradeType;

            Class<? extends Trade> tradeClass = TradeTypologyHelper.getTradeClass(tradeFamily, tradeGroup, tradeType);
            Trade trade = tradeClass == null ? null : tradeFromXml(str, tradeClass);
            // Null means the typology is unknown or unmarshalling failed, so nothing is saved.
            if (trade != null)
            {
                // Each saved trade draws a new id pair, replacing any trade or contract id the XML
                // carried, and the entity id is cleared so it is not taken from the file.
                IdGenerator id = octaneTraderRepository.getNextID();
                trade.setId(null);
                trade.setTradeId("" + id.getTradeID());
                trade.setContractId("" + id.getContractID());
                trade.setValidationStatus(Trade.DEFAULT_VALIDATION_STATUS);

                LOG.debug(String.format("About to import trade:[Typology=%s%s%s,ContractId=%s,TradeId=%s]", tradeFamily, tradeGroup, tradeType, trade.getContractId(), trade.getTradeId()));
                octaneTraderRepository.saveTrade(trade);
                LOG.info(String.format("Trade Imported: [Typology=\"%s%s%s\",ContractId=%s,TradeId=%s]", tradeFamily, tradeGroup, tradeType, trade.getContractId(), trade.getTradeId()));

            }
        }
        catch (IOException e)
        {
            LOG.error("Error processing trade xml", e);
        }
        return xml;
    }

    /**
     * Returns the trimmed text between the first <name> and the first </name>, or null if either
     * tag is missing; a tag with attributes or a namespace prefix is not found. For "<tradeType>
     * FWD </tradeType>" it returns "FWD". If the first close tag comes before the first open tag,
     * substring throws StringIndexOutOfBoundsException, which processTrade does not catch.
     */
    private String getElementWithStringSearch(String xmlData, String elementName)
    {
        String openElement = "<" + elementName + ">";
        String closeElement = "</" + elementName + ">";
        int beginIndex = xmlData.indexOf(openElement);
        int endIndex = xmlData.indexOf(closeElement);
        if (beginIndex >= 0 && endIndex >= 0)
        {
            String val = xmlData.substring(beginIndex+openElement.length(),endIndex);
            if (val != null)
            {
                val = val.trim();
            }
            return val;
        }
        return null;
    }

    /**
     * Builds a JAXBContext for the chosen class on each call and unmarshals from a StAX reader
     * over the in-memory string. JAXB and stream errors are logged and turned into null, which
     * processTrade treats as nothing to save.
     */
    private <T extends Trade> T tradeFromXml(String tradeXml, Class<T> tradeClass)
    {
        try
        {
            JAXBContext ctx = JAXBContext.newInstance(tradeClass);
            Unmarshaller unmarshaller = ctx.createUnmarshaller();
            // external entities are not resolved when reading trade files
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = inputFactory.createXMLStreamReader(new StringReader(tradeXml));
            return (T)unmarshaller.unmarshal(reader);
        }
        catch (JAXBException e)
        {
            LOG.error("Error deserializing trade from xml", e);
        }
        catch (XMLStreamException e)
        {
            LOG.error("Error deserializing trade from xml", e);
        }
        return null;
    }


    public String getOutputDir()
    {
        return outputDir;
    }

    public void setOutputDir(String outputDir)
    {
        this.outputDir = outputDir;
    }

    public OctaneTraderRepository getOctaneTraderRepository()
    {
        return octaneTraderRepository;
    }

    public void setOctaneTraderRepository(OctaneTraderRepository octaneTraderRepository)
    {
        this.octaneTraderRepository = octaneTraderRepository;
    }
}
