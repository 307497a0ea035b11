/*
 * Deprecated process-wide holder for one OctaneTraderRepository, built as a lazily created
 * singleton through a nested holder class.
 */
package org.nordador.octane.trader.server.repository;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

@Deprecated
public class DBRepository {

	OctaneTraderRepository octaneTraderRepository;
	
	private DBRepository(){
	}
	
	/**
	 * The JVM initialises this class on the first getInstance call, giving lazy, once-only
	 * creation without explicit locking.
	 */
	private static class SingletonHolder{
		private final static DBRepository INSTANCE = new DBRepository();
	}
	
	public static DBRepository getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	public void setOctaneTraderRepository(OctaneTraderRepository traderRepository){
		SingletonHolder.INSTANCE.octaneTraderRepository = traderRepository;
	}
	
	public OctaneTraderRepository getOctaneTraderRepository(){
		return SingletonHolder.INSTANCE.octaneTraderRepository;
	}
	
}
