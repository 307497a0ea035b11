/*
 * Shows the window that holds a DomElement as a captured image in a scrollable canvas and draws a
 * red frame around the element inside it. The capture is kept as ImageData in static fields shared
 * by every instance and keyed by the window object, behind two locks. Each viewer builds its own
 * Image from that data and disposes it together with its canvas. A left click looks up the element
 * under the pointer and selects it in the explorer tree. F5 or the Refresh menu item drops the
 * cache and rebuilds the viewer. When a drawn viewer is disposed it stores its scroll origin, so
 * the next viewer for the same or the clicked element can reopen at that position.
 */
package org.nordador.orqa.uiexplorer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.uiexplorer.nodes.DomElement;

public class DomElementPreviewSource implements ISummary {
	
	
	private static class PreviewPaintListener implements PaintListener {
		
		
		/**
		 * Per-viewer copy made by getWindowImageCache; this listener only reads it, and the canvas
		 * dispose listener frees it.
		 */
		private final Image image;
		
		
		/**
		 * Window-relative bounds of the element; stays null until the asynchronous bounds lookup
		 * in setImage finishes, so the first paints show only the image.
		 */
		private java.awt.Rectangle highlightBounds;
		
		
		public PreviewPaintListener( Image image ) {
			this.image = image;
		}
		
		
		public void setHighlightBounds( java.awt.Rectangle bounds ) {
			highlightBounds = bounds;
		}
		
		
		/**
		 * Draws the image and a red frame around the highlighted bounds.
		 */
		public void paintControl( PaintEvent e ) {
			if( image.isDisposed() ) {
				return;
			}
			
			e.gc.drawImage( image, 0, 0 );
			
			if( highlightBounds != null ) {
				e.gc.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_RED ) );
				// Draws RECTANGLE_WIDTH nested outlines, each one pixel further out than the last,
				// e.g. bounds (10,10,20,20) give (9,9,22,22), (8,8,24,24) and (7,7,26,26). The
				// frame therefore surrounds the element without covering it.
				for( int i = 1; i <= RECTANGLE_WIDTH; i++ ) {
					e.gc.drawRectangle( highlightBounds.x - i, highlightBounds.y - i, highlightBounds.width + i * 2, highlightBounds.height + i * 2 );
				}
			}
		}
		
	}
	
	
	private static final Logger LOG = Logger.getLogger( DomElementPreviewSource.class );
	
	
	/**
	 * The width of the rectangle that indicates the highlighted element.
	 */
	private static final int RECTANGLE_WIDTH = 3;
	
	
	/**
	 * Last captured window image; createViewer treats it as current only while cachedImageWindow
	 * is the same object as the element's window.
	 */
	private static ImageData windowImageCache;
	
	
	/**
	 * Window the cached image belongs to, compared by identity in isWindowImageCacheCurrent.
	 */
	private static DomElement cachedImageWindow;
	
	
	/**
	 * Used to restore the scroll position when the viewer is recreated.
	 */
	private static DomElement clickedDomElement, previousDomElement;
	/**
	 * Origin saved by a drawn viewer on dispose; setImage reapplies it when the cache is reused,
	 * and refresh clears it.
	 */
	private static Point previousScrollPosition;
	
	
	/**
	 * Guards windowImageCache and cachedImageWindow as a pair, so a reader never sees data of one
	 * window paired with another.
	 */
	private static Object imageCacheLock = new Object();
	
	
	/**
	 * Held for the whole of a capture, so only one window capture runs at a time and a waiting
	 * thread can find the work already done.
	 */
	private static Object imageCaptureLock = new Object();
	
	
	/**
	 * Set only after the highlight has been applied; the scroll position is stored on dispose only
	 * then, so a viewer closed before it finished drawing does not overwrite the saved origin.
	 */
	private boolean imageDrawn;
	
	
	private DomElement domElement;
	
	
	/**
	 * Creates a preview for the given {@link DomElement}.
	 * @param domElement DomElement to preview
	 */
	public DomElementPreviewSource( DomElement domElement ) {
		this.domElement = domElement;
		// The clicked marker stays valid only while the element it names is the one being
		// previewed; any other element clears it.
		if( domElement != clickedDomElement && clickedDomElement != null ) {
			clickedDomElement = null;
		}
	}

	
	public Control createViewer( final Composite parent ) {
		// initialize
		final ScrolledComposite scrollPane = new ScrolledComposite( parent, SWT.H_SCROLL | SWT.V_SCROLL );
		scrollPane.setAlwaysShowScrollBars( true );
		scrollPane.setLayout( new FillLayout() );
		scrollPane.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
		
		// Records the origin on dispose so that a viewer recreated for the same element can scroll
		// back to it.
		scrollPane.addDisposeListener( new DisposeListener() {
			public void widgetDisposed( DisposeEvent e ) {
				if( imageDrawn ) {
					previousScrollPosition = scrollPane.getOrigin();
					previousDomElement = domElement;
				}
			}
			
		});
		
		final Canvas canvas = new Canvas( scrollPane, SWT.BORDER );
		
		scrollPane.setContent( canvas );
		
		// Handlers are attached before the image exists, so clicks, F5 and the menu work even
		// while the capture is still running.
		addClickHandler( canvas );
		addKeyHandler( canvas, parent );
		addMenu( canvas, parent );
		
		try {
			final DomElement window = domElement.getWindow();
			
			// When the cache matches this window, the image is set right away and the saved scroll
			// origin is passed on. Otherwise the old cache is dropped and the window is captured
			// in getData, and updateUi builds the image without a saved origin.
			if( isWindowImageCacheCurrent( window ) ) {
				setImage( canvas, parent, scrollPane, previousScrollPosition );
			} else {
				clearWindowImageCache();
				
				new UIThreadTools.NonBlockingUiUpdate<Object>( true ) {

					@Override
					public Object getData() throws Exception {
						setWindowImageCache( window );
						return null;
					}

					@Override
					public void updateUi( Object data ) throws Exception {
						// The viewer may already be disposed when the capture completes, for
						// example after a refresh or a new selection.
						if( !canvas.isDisposed() ) {
							setImage( canvas, parent, scrollPane, null );
						}
					}
					
				}.run();
			}
		} catch( Exception e ) {
			LOG.debug( e.getLocalizedMessage(), e );
		}
		
		return scrollPane;
	}
	
	
	/**
	 * Set the given image to be displayed in the given canvas.
	 */
	private void setImage( final Canvas canvas, final Composite parent, final ScrolledComposite scrollPane, final Point previousScrollPosition ) {
		// Get the image.
		final Image image = getWindowImageCache();
		
		// With no cached data the canvas collapses to zero size and no paint listener is added.
		if( image == null ) {
			canvas.setSize( 0, 0 );
			return;
		}
		
		// Image bounds plus the border on both sides, e.g. an 800x600 capture with a 2-pixel
		// border gives an 804x604 canvas.
		final Rectangle imageSize = image.getBounds();
		
		// canvas size...
		canvas.setSize( imageSize.width + canvas.getBorderWidth() * 2,
						imageSize.height + canvas.getBorderWidth() * 2 );
		
		// and the rest of the viewer...
		parent.layout( true, true );
		
		final PreviewPaintListener paintListener = new PreviewPaintListener( image );
		
		canvas.addPaintListener( paintListener );
		
		// getWindowImageCache returns a new Image on each call, so each canvas owns its copy and
		// frees it here.
		canvas.addDisposeListener( new DisposeListener() {
			public void widgetDisposed( DisposeEvent e ) {
				image.dispose();
			}
			
		});
		
		// Paints the bare image at once, before the slower element bounds lookup below.
		canvas.redraw();
		canvas.getDisplay().update();
		
		new UIThreadTools.NonBlockingUiUpdate<java.awt.Rectangle>( true ) {

			@Override
			public java.awt.Rectangle getData() throws Exception {
				return domElement.getWindowRelativeBounds();
			}

			@Override
			public void updateUi( java.awt.Rectangle bounds ) throws Exception {
				if( !canvas.isDisposed() && bounds != null ) {
					// Applies the stored origin first, so the visibility check that follows
					// measures against the restored view.
					if( previousScrollPosition != null ) {
						scrollPane.setOrigin( previousScrollPosition );
					}
					
					// scroll pane position...
					if( previousScrollPosition == null
							|| ( domElement != clickedDomElement
							&& domElement != previousDomElement ) ) {
						// Runs when there is no saved origin, or when the element is neither the
						// clicked one nor the one last shown; only then does the view move to the
						// element. Each axis scrolls to the element's edge only when the element
						// is not fully visible. Example: origin (0,0), client area 400x300, bounds
						// (500,100,50,20): x gives 550 > 400, so x becomes 500; y fits between 0
						// and 300, so it stays 0, and the origin becomes (500,0).
						Point scrollPaneOrigin = scrollPane.getOrigin();
						Rectangle paneSize = scrollPane.getClientArea();
						java.awt.Rectangle scrollPaneBounds = new java.awt.Rectangle( scrollPaneOrigin.x,
																					  scrollPaneOrigin.y,
																					  paneSize.width,
																					  paneSize.height );
						int scrollPaneOriginX = scrollPaneOrigin.x;
						if( bounds.x < scrollPaneOriginX || bounds.x + bounds.width > scrollPaneOriginX + scrollPaneBounds.width ) {
							scrollPaneOriginX = bounds.x;
						}

						int scrollPaneOriginY = scrollPaneOrigin.y;
						if( bounds.y < scrollPaneOriginY || bounds.y + bounds.height > scrollPaneOriginY + scrollPaneBounds.height ) {
							scrollPaneOriginY = bounds.y;
						}
						
						// An unchanged origin is not set again.
						if( new Point( scrollPaneOriginX, scrollPaneOriginY ).equals( scrollPaneOrigin ) ) {
							// Don't set the origin, to not waste time!
						} else {
							scrollPane.setOrigin( scrollPaneOriginX, scrollPaneOriginY );
						}
					}
					
					// paint rectangle...
					paintListener.setHighlightBounds( bounds );
					
					// Since setting the scroll pane origin and/or setting the Canvas size can take a moment,
					// force a redraw...
					canvas.redraw();
					scrollPane.getDisplay().update();
					
					imageDrawn = true;
				}
			}
			
		}.run();
	}
	
	
	/**
	 * Disposing the children fires the scroll pane's dispose listener, which may store the origin;
	 * the resets that follow must come after it, so the rebuilt viewer starts unscrolled with a
	 * fresh capture.
	 */
	private void refresh( Canvas canvas, Composite parent ) {
		for( Control control : parent.getChildren() ) {
			control.dispose();
		}
		
		clearWindowImageCache();
		
		clickedDomElement = null;
		previousDomElement = null;
		previousScrollPosition = null;
		
		imageDrawn = false;
		
		createViewer( parent );
		
		parent.setFocus();
	}
	
	
	private void addKeyHandler( final Canvas canvas, final Composite parent ) {
		canvas.addListener( SWT.KeyDown, new Listener() {
			public void handleEvent( Event event ) {
				// Only plain F5 refreshes; any modifier key held down prevents it.
				if( event.keyCode == SWT.F5 && event.stateMask == 0 ) {
					// refresh
					refresh( canvas, parent );
				}
			}
			
		});
	}
	
	
	/**
	 * Add a handler that selects the clicked element, if found.
	 */
	private void addClickHandler( final Canvas canvas ) {
		canvas.addListener( SWT.MouseUp, new Listener() {
			public void handleEvent( Event event ) {
				// Only the primary button selects; other buttons are left to the context menu.
				if( event.button != 1 ) {
					return;
				}
				
				final int xOffset = event.x;
				final int yOffset = event.y;
				
				new UIThreadTools.NonBlockingUiUpdate<DomElement[]>( true ) {
				
					/**
					 * Try to find the clicked item.
					 */
					@Override
					public DomElement[] getData() throws Exception {
						// Event coordinates are relative to the canvas and are used directly as
						// window positions. A result whose last element is the previewed element
						// itself counts as no hit.
						DomElement[] subNodePath = domElement.getWindow().findSubNodeByPosition( xOffset, yOffset );
						
						// if the domElement equals the last DomElement in the array...
						if( subNodePath == null
								|| subNodePath.length <= 0
								|| subNodePath[subNodePath.length - 1].equals( domElement ) ) {
							// ...then nothing was found, return null
							return null;
						}
						
						return subNodePath;
					}

					/**
					 * Select the given item, if it is on the tree.
					 */
					@Override
					public void updateUi( DomElement[] subNodePath ) {
						if( subNodePath == null ) {
							return;
						}
						
						UIExplorerView explorerView = UIExplorerView.getExplorerView();
						
						// clickedDomElement is set before the tree selection, so a preview built
						// for that element keeps it in the constructor and setImage keeps the
						// current scroll position instead of jumping.
						if( explorerView != null ) {
							// Assign clicked element.
							clickedDomElement = subNodePath[subNodePath.length - 1];
							
							try {
								// Select on the tree.
								explorerView.selectNode( subNodePath );
								explorerView.setFocus();
							} catch( Exception e ) {
								LOG.debug( e.getLocalizedMessage(), e );
							}
						}
					}
				
				}.run();
			}
			
		});
	}
	
	private void addMenu( final Canvas canvas, final Composite parent ) {
		canvas.addMenuDetectListener( new MenuDetectListener() {
			public void menuDetected( MenuDetectEvent e ) {
				// create menu
				
				// initialize
				Menu oldMenu = canvas.getMenu();
				// A new menu is built on each right click, and the previous one is disposed so
				// menus do not pile up on the canvas.
				if( oldMenu != null ) {
					oldMenu.dispose();
				}
				Menu menu = new Menu( canvas );
				canvas.setMenu( menu );
				
				MenuItem refresh = new MenuItem( menu, SWT.NONE );
				refresh.setText( "Refresh" );
				refresh.addListener( SWT.Selection, new Listener() {
					public void handleEvent( Event event ) {
						refresh( canvas, parent );
					}

				});
			}
			
		});
	}
	
	
	public static void clearWindowImageCache() {
		synchronized( imageCacheLock ) {
			windowImageCache = null;
			cachedImageWindow = null;
		}
	}
	
	
	private static boolean isWindowImageCacheCurrent( final DomElement currentWindow ) {
		synchronized( imageCacheLock ) {
			return windowImageCache != null && cachedImageWindow == currentWindow;
		}
	}
	
	
	private static Image getWindowImageCache() {
		synchronized( imageCacheLock ) {
			if( windowImageCache == null ) {
				return null;
			}
			
			// The caller owns the returned Image and must dispose it; setImage does this through
			// the canvas dispose listener.
			return new Image( Display.getDefault(), windowImageCache );
		}
	}
	
	
	private static void setWindowImageCache( DomElement window ) throws Exception {
		synchronized( imageCaptureLock ) {
			// A thread that waited on imageCaptureLock while another thread captured the same
			// window returns without capturing again.
			if( isWindowImageCacheCurrent( window ) ) {
				// In this case another thread has already finished the capture.
				return;
			}
			
			// Capture the image.
			ImageData capturedImage = window.captureImage();
			
			synchronized( imageCacheLock ) {
				// Keep an existing capture of the same window.
				if( window == cachedImageWindow ) {
					// The capture is stored only if this window is not already cached.
					return;
				}
				
				windowImageCache = capturedImage;
				cachedImageWindow = window;
			}
		}
	}
	
}
