/*
 * Deprecated lazy singleton holding one shared Swing JFrame, created through the nested holder
 * class.
 */
package org.nordador.octane.trader.server.repository;

import javax.swing.JFrame;

@Deprecated
public class FrameRepository {

	JFrame frame;
	
	private FrameRepository(){	
	}
	
	private static class SingletonHolder{
		private final static FrameRepository INSTANCE = new FrameRepository();
	}
	
	public static FrameRepository getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Replaces the frame for every caller; getFrame returns null until this is called.
	 */
	public void setFrame(JFrame frame){
		SingletonHolder.INSTANCE.frame = frame;
	}
	
	public JFrame getFrame(){
		return SingletonHolder.INSTANCE.frame;
	}		
}
