package org.nordador.octane.trader.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.joda.time.LocalDate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.Counterpart;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.messages.repository.FlowModel;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.messages.repository.ScheduleDefinitionModel;
import org.nordador.octane.trader.common.messages.repository.SimpleOptionTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.messages.repository.UserDefSimOnFlyDataModel;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.service.SimulationService;
import org.nordador.octane.trader.common.service.TradeXmlRepository;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.server.service.helper.DummyData;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.integration.Message;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * Runs the server's own context (spring/context.xml) the way OctaneTraderServer.main does, on free
 * ports and a temporary import directory.
 */
class OctaneTraderServerTest {

    private static final String DUMMY_LIBRARY = "Dummy Implementation";

    @TempDir
    static Path importDir;

    private static ClassPathXmlApplicationContext context;
    private static OctaneTraderServerInfo serverInfo;
    private static OctaneTraderRepository repository;
    private static FlexRequestHelper flexRequestHelper;
    private static FlexServiceRunner flexServiceRunner;

    @BeforeAll
    static void startServer() throws IOException {
        System.setProperty("trader.registry.port", String.valueOf(freePort()));
        System.setProperty("trader.rmi.port", String.valueOf(freePort()));
        System.setProperty("trader.import.dir", importDir.toString());
        System.setProperty("trader.import.poll.ms", "100");
        context = new ClassPathXmlApplicationContext("spring/context.xml");
        context.getBean(DummyData.class).loadStaticData();
        serverInfo = context.getBean(OctaneTraderServerInfo.class);
        repository = context.getBean("repository", OctaneTraderRepository.class);
        flexRequestHelper = context.getBean(FlexRequestHelper.class);
        flexServiceRunner = context.getBean(FlexServiceRunner.class);
    }

    @AfterAll
    static void stopServer() {
        context.close();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void staticDataIsReadableThroughTheExportedRepository() throws Exception {
        int registryPort = Integer.parseInt(serverInfo.getRegistPort());
        assertEquals(new HashSet<>(Arrays.asList("repository", "flexServiceRunner", "flexRequestHelper", "simulationService")),
                new HashSet<>(Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", registryPort).list())));

        RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
        proxy.setServiceUrl("rmi://127.0.0.1:" + registryPort + "/repository");
        proxy.setServiceInterface(OctaneTraderRepository.class);
        proxy.afterPropertiesSet();
        OctaneTraderRepository remote = (OctaneTraderRepository) proxy.getObject();

        assertEquals(4, remote.loadFxMarketData().size());
        assertEquals(13, remote.getIRSMarketDataByRateCurve("USDEUR DF").size());
        assertEquals(4, remote.getVolatilitySurfaces().size());
        assertEquals(96, remote.getVolatilitySurfaceByName("FX Volatility Surface").getModelData().size());
        List<Counterpart> counterparts = remote.loadCounterparts();
        assertEquals(Arrays.asList("BARCLAYS", "JPMORGAN"), Arrays.asList(counterparts.get(0).getName(), counterparts.get(1).getName()));
    }

    @Test
    void tradeIsSavedAndReadBackWithItsFields() {
        InterestRateSwapsTrade trade = new InterestRateSwapsTrade();
        trade.setTradeId("IRS-1");
        trade.setBuySell(BuySell.SELL);
        trade.setTradeDateTime(Timestamp.valueOf("2013-01-10 00:00:00"));
        trade.setValidationStatus(Trade.DEFAULT_VALIDATION_STATUS);
        trade.setNominal("1,000,000");
        trade.setMaturityDesc("5y");
        trade.setMaturityDate(new LocalDate(2018, 1, 10));
        trade.setSettlementCurrency("EUR");
        trade.setVolatility(new BigDecimal("0.1525"));
        LegDetails leg = new LegDetails();
        leg.setFixedRate(true);
        leg.setFrequency("6M");
        leg.setNumerator("ACT");
        leg.setDenominator("360");
        leg.setStartDate(new LocalDate(2013, 1, 12));
        leg.setRate(new BigDecimal("2.125"));
        leg.setFlows(Arrays.asList(new FlowModel()));
        ScheduleDefinitionModel definition = new ScheduleDefinitionModel();
        definition.setScheduleGenerator("EUR 6M");
        leg.setDefinitionModel(definition);
        trade.addLegs(leg);
        repository.saveTrade(trade);

        InterestRateSwapsTrade read = null;
        for (InterestRateSwapsTrade t : repository.loadIRSTrades()) {
            if ("IRS-1".equals(t.getTradeId())) read = t;
        }
        assertNotNull(read.getId());
        assertEquals(BuySell.SELL, read.getBuySell());
        assertEquals(trade.getTradeDateTime(), read.getTradeDateTime());
        assertEquals(new LocalDate(2018, 1, 10), read.getMaturityDate());
        assertEquals(0, new BigDecimal("0.1525").compareTo(read.getVolatility()));
        LegDetails readLeg = read.getLegs().get(0);
        assertEquals(new LocalDate(2013, 1, 12), readLeg.getStartDate());
        assertEquals(0, new BigDecimal("2.125").compareTo(readLeg.getRate()));
        assertEquals(1, readLeg.getFlows().size());
        assertEquals("EUR 6M", readLeg.getDefinitionModel().getScheduleGenerator());
        assertTrue(repository.getTradesInStatus(Trade.DEFAULT_VALIDATION_STATUS).stream()
                .anyMatch(t -> "IRS-1".equals(t.getTradeId())));
    }

    @Test
    void demoVanillaOptionIsPricedWithTheDemoFigures() throws Exception {
        SimpleOptionTrade trade = demoVanillaTrade(0);
        FXOptionResponse response = flexServiceRunner.priceFxVanillaOption(trade.getPricingLibrary(),
                flexRequestHelper.getFXOptionRequest(trade),
                flexRequestHelper.getRateCurveMessage(trade.getRateCurve()),
                flexRequestHelper.getRateCurveMessage(trade.getRateCurve()),
                flexRequestHelper.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve()));

        assertEquals(213064.8273346507, response.getPrice());
        assertEquals(-852376.661379769, response.getDelta());
        assertEquals(-83.4708428908568, response.getTheta());
    }

    @Test
    void simulationListsTheStoredTrades() {
        SimpleOptionTrade trade = demoVanillaTrade(2);
        trade.setTradeId("SIM-1");
        trade.setPortfolio("FX OPTIONS");
        repository.saveTrade(trade);

        List<UserDefSimOnFlyDataModel> rows = context.getBean(SimulationService.class).loadSimulation();

        UserDefSimOnFlyDataModel row = rows.stream().filter(r -> "SIM-1".equals(r.getTradeId())).findFirst().get();
        assertEquals("FX OPTIONS", row.getPortfolio());
        // The demo library has no batch pricing, so every row of its batch carries the error.
        assertNotNull(row.getError());
    }

    @Test
    void tradeXmlDroppedInTheImportDirectoryIsSavedWithNewIds() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<trade>\n"
                + "  <id>7</id>\n  <tradeFamily>FXD</tradeFamily>\n  <tradeGroup>FXD</tradeGroup>\n  <tradeType>SWAP</tradeType>\n"
                + "  <tradeId>T-OLD</tradeId>\n  <contractId>C-OLD</contractId>\n"
                + "  <contract>EUR/USD</contract>\n  <firstMaturityDate>20130115</firstMaturityDate>\n"
                + "  <spot>1.3055</spot>\n</trade>\n";
        FXSwapTrade imported = imported("C-OLD.xml", xml, repository::loadFXSwapTrades, t -> "EUR/USD".equals(t.getContract()));
        assertNotNull(imported);
        assertNotEquals(Long.valueOf(7), imported.getId());
        assertNotEquals("T-OLD", imported.getTradeId());
        assertNotEquals("C-OLD", imported.getContractId());
        Long.parseLong(imported.getTradeId());
        assertEquals("Default", imported.getValidationStatus());
        assertEquals(new LocalDate(2013, 1, 15), imported.getFirstMaturityDate());
        assertEquals(0, new BigDecimal("1.3055").compareTo(imported.getSpot()));
    }

    @Test
    void interestRateSwapXmlDroppedInTheImportDirectoryKeepsItsDates() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<trade>\n"
                + "  <tradeFamily>IRD</tradeFamily>\n  <tradeGroup>IRS</tradeGroup>\n  <generator>IRS-XML</generator>\n"
                + "  <nominal>1,000,000</nominal>\n  <maturityDesc>5y</maturityDesc>\n"
                + "  <startDate>20130305</startDate>\n  <maturityDate>20180305</maturityDate>\n</trade>\n";
        InterestRateSwapsTrade imported = imported("IRS-XML.xml", xml, repository::loadIRSTrades, t -> "IRS-XML".equals(t.getGenerator()));
        assertNotNull(imported);
        assertEquals(new LocalDate(2013, 3, 5), imported.getStartDate());
        assertEquals(new LocalDate(2018, 3, 5), imported.getMaturityDate());
    }

    @Test
    void tradeXmlOfAnUnknownTypologyIsSkipped() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<trade>\n"
                + "  <tradeFamily>FXD</tradeFamily>\n  <tradeGroup>FXD</tradeGroup>\n  <tradeType>NONE</tradeType>\n</trade>\n";
        // not *.xml, so the import's poller leaves it to this call
        Path file = Files.write(importDir.resolve("unknown.txt"), xml.getBytes(StandardCharsets.UTF_8));
        Message<File> message = MessageBuilder.withPayload(file.toFile()).build();
        assertSame(message, context.getBean(TradeXmlRepository.class).processTrade(message));
    }

    /** Drops the XML in the import directory; the trade the server's import saved from it, or null after 10 s. */
    private static <T> T imported(String file, String xml, Callable<List<T>> trades, Predicate<T> picked) throws Exception {
        Files.write(importDir.resolve(file), xml.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (T t : trades.call()) {
                if (picked.test(t)) return t;
            }
        }
        return null;
    }

    @Test
    void interestRateSwapOnALibraryWithoutImplementationIsRefused() {
        Exception e = assertThrows(Exception.class, () -> flexServiceRunner.priceInterestRateSwap("Numerix CAS",
                new InterestRateSwapRequest(), flexRequestHelper.getRateCurveMessage("EURIBOR 3M")));
        assertEquals("No Implementation found for library : NUMERIX_CAS", e.getMessage());
    }

    /** A vanilla option trade filled from a demo row the way the client's vanilla screen fills it. */
    private static SimpleOptionTrade demoVanillaTrade(int row) {
        HashMap<String, String> demo = StaticDemoDataInputHelper.getSimpleVanillaInsertDemoValues().get(row);
        SimpleOptionTrade trade = new SimpleOptionTrade();
        trade.setTradeDateTime(Timestamp.valueOf(demo.get("todaysDate") + " 00:00:00"));
        trade.setQuantity(decimal(demo.get("txtFldWarrantQty")));
        trade.setStrike(decimal(demo.get("txtFldStrike")));
        trade.setSpot(decimal(demo.get("txtSpot")));
        trade.setAtmVol(decimal(demo.get("txtAtmVol")));
        trade.setCallPut(demo.get("comboBoxCallPut").startsWith("Call") ? CallPut.CALL : CallPut.PUT);
        trade.setOptionStyle(OptionStyle.AMERICAN);
        trade.setMaturityDate(LocalDate.parse(demo.get("maturityDate")));
        trade.setSettlementDate(LocalDate.parse(demo.get("settlementDate")));
        trade.setBaseCurrency(demo.get("comboBoxContract").substring(0, 3));
        trade.setTargetCurrency(demo.get("comboBoxContract").substring(4, 7));
        trade.setCalendar(demo.get("comboBoxCalendar"));
        trade.setRateCurve(demo.get("comboBoxRateCurve"));
        trade.setVolsSurfaceCurve(demo.get("fxVolsCurve"));
        trade.setPricingLibrary(demo.get("library"));
        assertEquals(DUMMY_LIBRARY, trade.getPricingLibrary());
        return trade;
    }

    private static BigDecimal decimal(String text) {
        return new BigDecimal(text.replaceAll(",", ""));
    }
}
