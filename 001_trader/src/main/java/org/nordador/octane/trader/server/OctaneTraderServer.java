/*
 * Boots the server from the spring/context.xml classpath configuration, seeds it through
 * DummyData, and prints the ports held by the OctaneTraderServerInfo bean. The main thread then
 * blocks on standard input until it shuts the context down.
 */
package org.nordador.octane.trader.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.server.service.helper.DummyData;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the Spring context, loads static data, then waits for console input before closing it.
 */
public class OctaneTraderServer {
	
	private static Log log = LogFactory.getLog(OctaneTraderServer.class);

	public static void main(String[] args) throws IOException{
		log.info("Initiating OctaneTrader Server Services...");
		ClassPathXmlApplicationContext serverContext = new ClassPathXmlApplicationContext("spring/context.xml");	
		log.info("Loading dummy data");
		DummyData dummyData = serverContext.getBean(DummyData.class);
		dummyData.loadStaticData();
		OctaneTraderServerInfo octaneTraderServerInfo = serverContext.getBean(OctaneTraderServerInfo.class);		
		System.out.println(String.format("OctaneTrader Server Running.\nRegistryPort:\t%s\nRMIPort:\t%s\nPress any key to exit...",
				octaneTraderServerInfo.getRegistPort(),
				octaneTraderServerInfo.getRmiPort()
		));		
		BufferedReader consoleReader = new BufferedReader(new InputStreamReader(System.in));
		// read() blocks until one character or end of input arrives; because console input is
		// usually line-buffered, this often means pressing Enter.
		consoleReader.read();
		// Closing the context destroys its singleton beans, which lets their shutdown callbacks
		// run before main returns.
		serverContext.close();
	
	}

}
