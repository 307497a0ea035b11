package org.nordador.orqa.debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.execution.summaries.ILazySummary;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.core.execution.summaries.SummaryFactory;
import org.nordador.orqa.core.ui.SiteUtils;
import org.nordador.orqa.core.ui.TableControl;

/**
 * Shows runtime variables and auto-updates
 * as you jump through breakpoints
 */
public class DebugVariablesView extends ViewPart implements PropertyChangeListener, ISelectionChangedListener {
	
	/**
	 * The fully qualified class name also serves as the focus-tracker id.
	 */
	public static final String ID = DebugVariablesView.class.getName();
	
	/**
	 * The manager is static so setContext can be called without a view instance. Every open view
	 * listens to the same list.
	 */
	private static VariableManager variableManager = new VariableManager();
	private TableControl<Map.Entry<String, ?>> variablesTable;
	private Control variableSummary;
	private Composite variableSummaryContainer;

	@Override
	public void createPartControl(Composite parent) {
		final SashForm sf = new SashForm(parent, SWT.HORIZONTAL);
		sf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		variablesTable = new TableControl<Map.Entry<String,?>>(sf, SWT.BORDER);
		
		//Variable names
        variablesTable.new Column("Name", SWT.LEFT, 1, 100){
		
            @Override
			protected StyledString getStyledText(Map.Entry<String, ?> element) {
				//Does it need formatting as a header?
            	if (element instanceof VariableHeader){
            		return ((VariableHeader)element).getStyledString();
            	}
				// Eight spaces indent variables so they read as nested under the bold headers.
				return new StyledString("        " + element.getKey());
			}
        };
		
        variablesTable.new Column("Value", SWT.LEFT, 2, 100){
            
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			protected String getText(Map.Entry<String, ?> element) {
				
				//Format the map as a reparsable string
				Object value = element.getValue();
				if (value instanceof Map){
					return MapUtils.mapToReparsableString((Map)value, 30, true);
				}else{
					
					//Simple value
					String stringValue = String.valueOf(value);
					
					//Is a password?
					//Then replace with stars
					if (PasswordUtils.isPasswordParameter(element.getKey())){
						// Masking depends only on the key name and applies only to non-map values.
						return PasswordUtils.replaceWithStars(stringValue);
					}
					
					return stringValue;
				}
			}
        };
		
        //Variables are either headers, or properties
        variablesTable.getViewer().setComparer(new IElementComparer() {

			@Override
			public boolean equals(Object a, Object b) {
				if (a instanceof Map.Entry && b instanceof Map.Entry){
					return ((Map.Entry<?, ?>)a).getKey().equals(((Map.Entry<?, ?>)b).getKey());
				}
				return a.equals(b);
			}

			@Override
			public int hashCode(Object object) {
				if (object instanceof Map.Entry){
					return ((Map.Entry<?, ?>)object).getKey().hashCode();
				}
				return object.hashCode();
			}
		});
        variablesTable.setHeaderVisible(false);
        
        //Variables view is read-only, so use manager as a datasource
        variablesTable.setInput(variableManager.variables);
        variablesTable.addFocusTracker(ID);
        variablesTable.addSelectionChangedListener(this);
        
		variableSummaryContainer = new Composite(sf, SWT.BORDER);
		variableSummaryContainer.setLayout(new FillLayout());
		sf.setWeights(new int[]{1, 1});
		
		variableManager.addPropertyChangeListener(this);
	}
	
	@Override
    public void dispose(){
		variableManager.removePropertyChangeListener(this);
    	super.dispose();
    }

	@Override public void setFocus() {
		variablesTable.setFocus();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The list is read on the calling thread, which may be the execution thread, and the table
		// is only touched on the UI thread.
		final List<Map.Entry<String, ?>> variables = variableManager.variables;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (variableSummaryContainer.isDisposed()){
					return;
				}
				variablesTable.setInput(variables);
				variablesTable.refresh();
				// Rebuilds the summary because the selected variable's value may have changed. The
				// event is unused, so null is fine.
				selectionChanged(null);
			}});
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
        
		//Drop existing summary viewer
		variableSummaryContainer.setRedraw(false);
		if (variableSummary != null && !variableSummary.isDisposed()){
			variableSummary.dispose();
		}
		
		Object parameter = ((IStructuredSelection)variablesTable.getViewer().getSelection()).getFirstElement();
		if (parameter instanceof Map.Entry){
			Object value = ((Map.Entry<?, ?>)parameter).getValue();
			ISummary summary = SummaryFactory.createSummary(value);
	
			//Is there a summary for this value?
			if (summary != null){
	
				//Do we need to lazy load the summary content?
				if (summary instanceof ILazySummary){
					((ILazySummary)summary).populate();
				}
				
				//Create the summary viewer
				variableSummary = summary.createViewer(variableSummaryContainer);
				// Uses a separate focus id from the table's so the two are tracked apart.
				SiteUtils.addFocusTracker(variableSummary, ID + ".summary");
			}
		}
		
		// Layout is needed so the newly created viewer fills the container.
		variableSummaryContainer.layout();
		variableSummaryContainer.setRedraw(true);
	}

	
	/**
	 * Sets the variables shown by the debug variable view
	 */
	@SuppressWarnings("unchecked")
	public static void setContext(Map<String, String> arguments, Map<String, Object> variables, Object lastReturnValue){
		
		//Gather variables before refreshing
		List<Map.Entry<String, ?>> variablesAsList = new ArrayList<Map.Entry<String, ?>>();
		
		//Package arguments as headed section
		if (arguments != null && !arguments.isEmpty()){
		
			//List section header and arguments
			variablesAsList.add(new VariableHeader("Arguments"));
			// Arguments keep their map order; only the Variables section is sorted.
			variablesAsList.addAll(arguments.entrySet());
		}
		
		//Are there any variables or return value?
		//Package variables as headed section
		boolean gotVariables = variables != null && !variables.isEmpty();
		// The Variables header appears even when only a return value exists.
		if (gotVariables || lastReturnValue != null){
			
			//List section header
			variablesAsList.add(new VariableHeader("Variables"));
			
			//Add variables and record their section index
			int start = variablesAsList.size();
			if (gotVariables){
				variablesAsList.addAll(variables.entrySet());
			}
			
			//Add the pseudo variable and record its state
			if (lastReturnValue != null){
				// Sorted in with the variables. '$' sorts before digits and letters, so this entry
				// usually comes first.
				variablesAsList.add(new AbstractMap.SimpleEntry<String, Object>("$lastReturnValue", lastReturnValue));
			}
			
			//Add sort section
			int end = variablesAsList.size();
			// Sorting the sublist leaves the headers and arguments in place. For example, with the
			// Variables header at index 3, start is 4 and only indices 4 to end-1 move.
			Collections.sort(variablesAsList.subList(start, end), new Comparator<Map.Entry<String, ?>>(){
				@Override
				public int compare(Map.Entry<String, ?> o1, Map.Entry<String, ?> o2) {
					return o1.getKey().compareToIgnoreCase(o2.getKey());
				}});
		}
		
		//Refresh the view
		variableManager.setVariables(variablesAsList);
	}
	
	/**
	 * Subclass to keep this internal to the view.
	 * This is a styled map entry containing a title that is rendered
	 * in the variables list as a variable group header.
	 */
	static class VariableHeader extends AbstractMap.SimpleEntry<String, String>{
		
		/**
		 * SimpleEntry is Serializable, so the subclass declares its own serialVersionUID.
		 */
		private static final long serialVersionUID = -6951650753333828860L;
		
		//Font styler for making section header in the variables list bold
		private static final Font HEADER_FONT = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		private static final StyledString.Styler HEADER_STYLER = new StyledString.Styler() {

			@Override
			public void applyStyles(TextStyle textStyle) {
				textStyle.font = HEADER_FONT;
			}
		};
		

		/**
		 * Creates a new header for the given title string
		 */
		public VariableHeader(String title){
			//Title is the key field, value is empty
			super(title, "");
		}
		
		/**
		 * Returns a styler for rendering the title as a bold header
		 */
		protected StyledString getStyledString(){
			return new StyledString(this.getKey(), HEADER_STYLER);
		}
	}
	
	private static class VariableManager{

	    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	    
	    private List<Map.Entry<String, ?>> variables;

	    public void addPropertyChangeListener(PropertyChangeListener listener) {
	        changeSupport.addPropertyChangeListener(listener);
	    }

	    public void removePropertyChangeListener(PropertyChangeListener listener) {
	        changeSupport.removePropertyChangeListener(listener);
	    }
	    
	    /*This sets the variables to the manager and fires a PropertyChanged*/
	    public void setVariables(List<Map.Entry<String, ?>> variables) {
	        // The list is replaced, never mutated, so listeners each hold a consistent snapshot.
	        this.variables = variables;
	        // With null as the old value, PropertyChangeSupport fires for any non-null list, even
	        // an identical one.
	        this.changeSupport.firePropertyChange("variables", null, variables);
	    }
	}
}
